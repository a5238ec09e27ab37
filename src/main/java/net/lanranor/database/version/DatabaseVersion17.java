package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;

public class DatabaseVersion17 {

    public static void update(SQLiteDatabase db) {
        // No change of its own: DatabaseVersion39 rebuilds every older database.
    }
}
