/*
 * Base of the database rows: subclasses put their columns into ContentValues and call saveValues,
 * and create fills the fields from a cursor row. The id ties the object to its row in both
 * directions.
 */
package org.brinelia.objects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * A row of one table. Id 0 means not stored yet; subclasses need a public no-argument
 * constructor, because DataStore creates them with newInstance.
 */
public abstract class PersistentObject {

	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isNew() {
		return id == 0;
	}

	public abstract int saveOrUpdateObject(SQLiteDatabase db) throws Exception;

	public abstract void create(Cursor cursor) throws Exception;

	public abstract String tableName();

	/**
	 * Inserts the values as a new row (taking its id) or updates the row of this id.
	 */
	protected int saveValues(SQLiteDatabase db, ContentValues cv) {
		if (isNew()) {
			// The row id from insert becomes the object's id, so the next save updates the same
			// row.
			setId((int) db.insert(tableName(), null, cv));
		} else {
			// Updates match on the id column.
			db.update(tableName(), cv, "id = ?", new String[] { String.valueOf(getId()) });
		}
		return getId();
	}
}
