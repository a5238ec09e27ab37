package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;

public class DatabaseVersion13 {

    public static void update(SQLiteDatabase db, int oldVersion) {
        // No change of its own: DatabaseVersion39 rebuilds every older database.
    }
}
