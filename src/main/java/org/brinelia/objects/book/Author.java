/*
 * Maps one authors row to a single firstName field. saveOrUpdateObject writes it through the
 * inherited saveValues, and create reads it back with the row id.
 */
package org.brinelia.objects.book;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.brinelia.objects.PersistentObject;

/**
 * A row of authors; EPUB gives the whole creator string as the first name. Book keeps the links
 * in book_author.
 */
public class Author extends PersistentObject {

	/**
	 * Read directly by Book when it joins author names.
	 */
	String firstName;

	public Author() {
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	@Override
	public int saveOrUpdateObject(SQLiteDatabase db) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("firstName", firstName);
		return saveValues(db, cv);
	}

	@Override
	public void create(Cursor cursor) {
		setId(cursor.getInt(cursor.getColumnIndex("id")));
		firstName = cursor.getString(cursor.getColumnIndex("firstName"));
	}

	@Override
	public String tableName() {
		return "authors";
	}
}
