/*
 * Maps the reader's preferences to the settings table. saveOrUpdateObject writes each field to its
 * column, and create reads them back by column name. A new field therefore needs both a put and a
 * read under the same column name.
 */
package org.brinelia.objects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import org.brinelia.render.SourceRenderer;

/**
 * The one row of settings. The field defaults are those of a first start.
 */
public class Settings extends PersistentObject {

	/**
	 * SourceRenderer.PAGING_MODE_SWIPE (page by page) or PAGING_MODE_FLIP; stored in the column
	 * scrollMode.
	 */
	public int pagingMode = SourceRenderer.PAGING_MODE_SWIPE;

	/**
	 * Copied into ProfileManager.backgroundColor on load and on each save.
	 */
	public int pageColor = Color.WHITE;

	/**
	 * Screen light in percent, 10..100.
	 */
	public int light = 100;

	/**
	 * Milliseconds slept per animation frame.
	 */
	public int animationSpeed = 5;

	public boolean hyphenation = true;

	/**
	 * 1 = high-quality resize, 2 = no images, other = fast resize.
	 */
	public int imageQuality = 1;

	public int rotateMenu = 0;

	public int rotateBook = 0;

	/**
	 * The id of the book LibraryManager reopens; it stays 0 until a book is set.
	 */
	public int lastReadBookId = 0;

	public Settings() {
	}

	@Override
	public int saveOrUpdateObject(SQLiteDatabase db) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("scrollMode", pagingMode);
		cv.put("pageColor", pageColor);
		cv.put("light", light);
		cv.put("animationSpeed", animationSpeed);
		// Stored as 1 or 0; create treats any value but 1 as off.
		cv.put("hyphenation", hyphenation ? 1 : 0);
		cv.put("imageQuality", imageQuality);
		cv.put("rotateMenu", rotateMenu);
		cv.put("rotateBook", rotateBook);
		cv.put("lastReadBookId", lastReadBookId);
		return saveValues(db, cv);
	}

	@Override
	public void create(Cursor cursor) {
		// The id comes from the id column, so later saves update this row.
		setId(cursor.getInt(cursor.getColumnIndex("id")));
		pagingMode = cursor.getInt(cursor.getColumnIndex("scrollMode"));
		pageColor = cursor.getInt(cursor.getColumnIndex("pageColor"));
		light = cursor.getInt(cursor.getColumnIndex("light"));
		animationSpeed = cursor.getInt(cursor.getColumnIndex("animationSpeed"));
		hyphenation = cursor.getInt(cursor.getColumnIndex("hyphenation")) == 1;
		imageQuality = cursor.getInt(cursor.getColumnIndex("imageQuality"));
		rotateMenu = cursor.getInt(cursor.getColumnIndex("rotateMenu"));
		rotateBook = cursor.getInt(cursor.getColumnIndex("rotateBook"));
		lastReadBookId = cursor.getInt(cursor.getColumnIndex("lastReadBookId"));
	}

	@Override
	public String tableName() {
		return "settings";
	}
}
