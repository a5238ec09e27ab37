package net.lanranor.database.version;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.database.AppgradeDatabase;

/**
 * Brings a database of any older version to the version-39 schema: every table is dropped and
 * created again. The cached content is downloaded again on the next update.
 */
public class DatabaseVersion39 {

    public static void update(SQLiteDatabase db) {
        List<String> tables = new ArrayList<String>();
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null);
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        for (String table : tables) {
            db.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
        }
        AppgradeDatabase.DatabaseHelper.createAllTables(db);
    }
}
