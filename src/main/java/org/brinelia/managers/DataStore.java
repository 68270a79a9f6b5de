/*
 * Static access to the app's SQLite database for objects that know their own table and how to read
 * and write themselves. init opens a writable and a readable handle once, and it must run before
 * any other call because every method uses those handles. Loading takes a prototype object only
 * for its table name and class. Each row gets a fresh instance of that class, made by reflection
 * and filled from the cursor.
 */
package org.brinelia.managers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.brinelia.managers.storage.BrineliaSQLOpenHelper;
import org.brinelia.objects.PersistentObject;

public class DataStore {

    private static boolean inited = false;

    private static final String DATABASE = "brinelia";
    /**
     * Schema version handed to the open helper; SQLiteOpenHelper upgrades the database when this
     * rises above the stored version.
     */
    private static int VERSION = 12;

    private static SQLiteDatabase wdb;
    private static SQLiteDatabase rdb;

    public static void init(Context context) {
        // Later calls do nothing, so a different context passed afterwards is ignored.
        if (!inited) {
            BrineliaSQLOpenHelper dbHelpr = new BrineliaSQLOpenHelper(context, DATABASE, null, VERSION);
            wdb = dbHelpr.getWritableDatabase();
            rdb = dbHelpr.getReadableDatabase();
            inited = true;
        }
    }

    public static SQLiteDatabase getWritableDatabase() {
        return wdb;
    }

    public static SQLiteDatabase getReadableDatabase() {
        return rdb;
    }

    public static PersistentObject loadObject(int id, PersistentObject po) throws Exception {
        Cursor cursor = rdb.rawQuery("select * from " + po.tableName() + " where id = " + id, null);
        PersistentObject newObject = null;
        // Only the first matching row is read; null is returned when no row matches.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // newInstance needs an accessible no-argument constructor on po's class.
            newObject = po.getClass().newInstance();
            newObject.create(cursor);
            cursor.close();
            return newObject;
        }
        cursor.close();
        return null;
    }

    public static void saveOrUpdateObject(PersistentObject object) throws Exception {
        object.saveOrUpdateObject(wdb);
    }


    /**
     * Saves the whole list in one transaction. Any exception skips setTransactionSuccessful and is
     * rethrown, so endTransaction rolls all of the saves back.
     */
    public static <T extends PersistentObject> void saveOrUpdateObjects(List<T> list, T po) throws Exception {
        wdb.beginTransaction();
        try {
            for (T o : list)
                saveOrUpdateObject(o);
            wdb.setTransactionSuccessful();
        } catch (Exception e) {
            throw e;
        } finally {
            wdb.endTransaction();
        }
    }

    public static void deleteObject(PersistentObject object) {
        wdb.delete(object.tableName(), "id = " + object.getId(), null);
    }

    @SuppressWarnings("unchecked")
    public static <T extends PersistentObject> List<T> loadList(T po) throws Exception {
        List<PersistentObject> list = new ArrayList<PersistentObject>();
        Cursor cursor = rdb.rawQuery("select * from " + po.tableName(), null);
        while (cursor.moveToNext()) {
            PersistentObject newObject = po.getClass().newInstance();
            newObject.create(cursor);
            list.add(newObject);
        }
        cursor.close();
        // The unchecked cast holds because each element was created from po's own class.
        return (List<T>) ((List<?>) list);
    }

    @SuppressWarnings("unchecked")
    public static <T extends PersistentObject> List<T> loadList(T po, String whereClause) throws Exception {
        List<PersistentObject> list = new ArrayList<PersistentObject>();
        // whereClause is inserted as raw SQL after the where keyword, so callers pass the full
        // condition text.
        Cursor cursor = rdb.rawQuery("select * from " + po.tableName() + " where " + whereClause, null);
        while (cursor.moveToNext()) {
            PersistentObject newObject = po.getClass().newInstance();
            newObject.create(cursor);
            list.add(newObject);
        }
        cursor.close();
        return (List<T>) ((List<?>) list);
    }

    /**
     * Deletes every row in po's table; po only supplies the table name.
     */
    public static void cleanAllRecords(PersistentObject po) {
        wdb.delete(po.tableName(), null, null);
    }

}
