package org.brinelia.managers.storage;

import android.database.sqlite.SQLiteDatabase;

/**
 * One schema migration step, run by BrineliaSQLOpenHelper during an upgrade.
 */
public interface VersionUpdater {

    void update(SQLiteDatabase db) throws Exception;
}
