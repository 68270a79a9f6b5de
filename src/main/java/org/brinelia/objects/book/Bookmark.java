/*
 * One bookmarks row. saveOrUpdateObject copies every public field into ContentValues for the
 * inherited saveValues, and create reads them back from a cursor together with the id.
 */
package org.brinelia.objects.book;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.brinelia.objects.PersistentObject;

/**
 * A place in a book. type: 0 = last read position, 1 = user bookmark, 2 = table-of-contents entry.
 * name and text are never null (BookmarkManager collapses their spaces).
 */
public class Bookmark extends PersistentObject {

	public int bookId;

	public int type;

	public String name = "";

	public String text = "";

	/**
	 * Position in the source; stored in the text column positionData.
	 */
	public int positionData;

	public double percentagePosition;

	/**
	 * NCX depth of a table-of-contents entry, 1 = top.
	 */
	public int chapterLevel;

	public String href;

	public Bookmark() {
	}

	@Override
	public int saveOrUpdateObject(SQLiteDatabase db) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("bookId", bookId);
		cv.put("type", type);
		cv.put("name", name);
		cv.put("text", text);
		// Written as decimal text, so 1234 becomes "1234". create parses it back with
		// Integer.parseInt, so any other text in that column makes create throw
		// NumberFormatException.
		cv.put("positionData", String.valueOf(positionData));
		cv.put("percentagePosition", percentagePosition);
		cv.put("chapterLevel", chapterLevel);
		cv.put("href", href);
		return saveValues(db, cv);
	}

	@Override
	public void create(Cursor cursor) {
		setId(cursor.getInt(cursor.getColumnIndex("id")));
		bookId = cursor.getInt(cursor.getColumnIndex("bookId"));
		type = cursor.getInt(cursor.getColumnIndex("type"));
		// A NULL column gives null here, so the empty defaults hold only for rows written with
		// non-null values.
		name = cursor.getString(cursor.getColumnIndex("name"));
		text = cursor.getString(cursor.getColumnIndex("text"));
		positionData = Integer.parseInt(cursor.getString(cursor.getColumnIndex("positionData")));
		percentagePosition = cursor.getDouble(cursor.getColumnIndex("percentagePosition"));
		chapterLevel = cursor.getInt(cursor.getColumnIndex("chapterLevel"));
		href = cursor.getString(cursor.getColumnIndex("href"));
	}

	@Override
	public String tableName() {
		return "bookmarks";
	}
}
