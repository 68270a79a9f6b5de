/*
 * Creates the app's SQLite schema and migrates it between versions through Android's
 * SQLiteOpenHelper, which calls onCreate for a new database and onUpgrade when the stored version
 * is lower than the requested one. onCreate builds every table in one pass. onUpgrade applies, in
 * ascending order, the VersionUpdater steps held in versionUpdates for each version after the old
 * one.
 */
package org.brinelia.managers.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class BrineliaSQLOpenHelper extends SQLiteOpenHelper {
    /**
     * Keyed by the schema version a step produces, so the entry for 4 runs when moving from 3 to
     * 4.
     */
    private Map<Integer, VersionUpdater> versionUpdates = new HashMap<Integer, VersionUpdater>();

    public BrineliaSQLOpenHelper(final Context context, final String name,
                                 final SQLiteDatabase.CursorFactory factory, final int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql;

        // The schema declares no foreign keys: ids such as coverId and extendedId are plain
        // integer columns.
        sql = "create table books (id integer primary key autoincrement,title text,sourcePath text,coverId integer,dateAdded numeric,type integer,lang text,encoding text,extendedId integer,url text,status integer,size integer,downloads integer,rate real,bookId integer,comments integer,lastReadDate numeric,downloadDate numeric,startPosition integer,endPosition integer,globalId text)";
        db.execSQL(sql);

        sql = "create table authors (id integer primary key autoincrement,firstName text,lastName text,middleName text)";
        db.execSQL(sql);

        // Join table without a primary key, so the schema does not reject a duplicate book-author
        // pair; book_genre below works the same way.
        sql = "create table book_author (bookId integer,authorId integer)";
        db.execSQL(sql);

        sql = "create table bookStyles (id integer primary key autoincrement,name text,fontPath text,fontBold integer,fontItalic integer,fontUnderline integer,fontStrike integer,fontPosition integer,fontColor integer,alignment integer,paddingLeft integer,paddingRight integer,indent integer,lineSpacing integer,fontDelta real)";
        db.execSQL(sql);

        sql = "create table groups (id integer primary key autoincrement,name text)";
        db.execSQL(sql);

        sql = "create table settings (id integer primary key autoincrement,lang text,fileEncoding text,scrollMode integer,showStatusLine integer,imageQuality integer,hyphenation integer,lastReadBookId integer,userId integer,downloadFolder text,showOpenBookMessgae integer,statusType integer,enruFile text,animationSpeed integer,rotateMenu integer,rotateBook integer,dictionaryEnabled integer,animatePageSlide integer,pageColor int,light int)";
        db.execSQL(sql);

        sql = "create table book_genre (bookId integer,genreCode text)";
        db.execSQL(sql);

        sql = "create table bookmarks (id integer primary key autoincrement,name text,positionData text,percentagePosition real,text text,bookId integer,type integer,chapterLevel integer,href text)";
        db.execSQL(sql);

        sql = "create table extendedBooks (id integer primary key autoincrement,originalTitle text,annotation text,keywords text,date text,srcLang text,url text,creator text,version text,history text,programUsed text,specialData text)";
        db.execSQL(sql);

        sql = "create table storeImages (id integer primary key autoincrement,data blob)";
        db.execSQL(sql);

        sql = "create table quotes (id integer primary key autoincrement,bookId integer,quote text,position integer)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // With old version 3 and new version 5, the steps for 4 and 5 run in that order; versions
        // with no entry are skipped.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            VersionUpdater versionUpdater = versionUpdates.get(i);
            if (versionUpdater != null) {
                // A failing step is logged and not rethrown, so later steps still run and the
                // upgrade still completes.
                try {
                    versionUpdater.update(db);
                } catch (Exception e) {
                    Log.e("Database updater", "Can't update from version " + oldVersion + " to " + newVersion, e);
                }
            }
        }
    }
}
