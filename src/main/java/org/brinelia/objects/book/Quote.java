/*
 * Maps one quote from a book to a row of the "quotes" table. saveOrUpdateObject writes bookId, the
 * text and the position, inserting when isNew() holds and otherwise updating by id. create reads
 * the same columns back from a cursor.
 */
package org.brinelia.objects.book;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

import org.brinelia.objects.PersistentObject;

public class Quote extends PersistentObject{
	
	public int bookId;
	public String quote;
	public int position;
	
	public int saveOrUpdateObject(SQLiteDatabase db) throws Exception {
		
		ContentValues cv = new ContentValues();
		cv.put("bookId", bookId);
		cv.put("quote", quote);
		cv.put("position", position);
		if(isNew()){
			long id = db.insert(tableName(), null, cv);					
			setId((int)id);
		}else{
			// The update is keyed only on the id already held, so a row read by create or saved by
			// an earlier insert is needed.
			db.update(tableName(),cv,"id = "+getId(),null);
		}
		return getId();
	}
	
	public void create(Cursor cursor) throws IOException{
		setId(cursor.getInt(cursor.getColumnIndex("id")));
		bookId = cursor.getInt(cursor.getColumnIndex("bookId"));
		quote = cursor.getString(cursor.getColumnIndex("quote"));
		position = cursor.getInt(cursor.getColumnIndex("position"));
	}
	
	public String tableName() {
		return "quotes";
	}

}
