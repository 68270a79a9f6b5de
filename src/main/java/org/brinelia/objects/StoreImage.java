/*
 * Wraps a Bitmap as a storeImages row. Saving compresses it to PNG bytes in the data column
 * through the inherited saveValues, and create reads the id and decodes that blob back into a
 * Bitmap.
 */
package org.brinelia.objects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * An image kept as a PNG blob in storeImages (book covers).
 */
public class StoreImage extends PersistentObject {

	private Bitmap image;

	public StoreImage() {
	}

	public StoreImage(Bitmap image) {
		this.image = image;
	}

	public Bitmap getImage() {
		return image;
	}

	@Override
	public int saveOrUpdateObject(SQLiteDatabase db) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so compress ignores the quality 100. image must be set here: one made
		// by the empty constructor has none until create runs.
		image.compress(Bitmap.CompressFormat.PNG, 100, out);
		ContentValues cv = new ContentValues();
		cv.put("data", out.toByteArray());
		return saveValues(db, cv);
	}

	@Override
	public void create(Cursor cursor) {
		setId(cursor.getInt(cursor.getColumnIndex("id")));
		byte[] data = cursor.getBlob(cursor.getColumnIndex("data"));
		image = BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	@Override
	public String tableName() {
		return "storeImages";
	}
}
