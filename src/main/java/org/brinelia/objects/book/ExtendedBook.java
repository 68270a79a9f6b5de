/*
 * Stores a book's annotation and srcLang. saveOrUpdateObject hands both to the inherited
 * saveValues, and create reads them with the id. Book saves it before its own row so that
 * extendedId can be filled.
 */
package org.brinelia.objects.book;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.brinelia.objects.PersistentObject;

/**
 * Metadata of a book beyond the library list, a row of extendedBooks (books.extendedId).
 */
public class ExtendedBook extends PersistentObject {

	/**
	 * Shown after the annotation label in Book.getMessageInfo when not empty.
	 */
	public String annotation;

	public String srcLang;

	public ExtendedBook() {
	}

	@Override
	public int saveOrUpdateObject(SQLiteDatabase db) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("annotation", annotation);
		cv.put("srcLang", srcLang);
		return saveValues(db, cv);
	}

	@Override
	public void create(Cursor cursor) {
		setId(cursor.getInt(cursor.getColumnIndex("id")));
		annotation = cursor.getString(cursor.getColumnIndex("annotation"));
		srcLang = cursor.getString(cursor.getColumnIndex("srcLang"));
	}

	@Override
	public String tableName() {
		return "extendedBooks";
	}
}
