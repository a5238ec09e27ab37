package net.lanranor.model;

import android.database.Cursor;

import net.lanranor.database.AppgradeDatabase;

/**
 * The floorplan of the current event, drawn from its places.
 */
public class Floorplan {

    /**
     * The link of the event's floorplan menu, or "" when it has none.
     */
    public static String retrieveFloorplanType() {
        String type = "";
        Cursor c = AppgradeDatabase.getInstance().retrieveFloorplanType();
        if (c.moveToFirst()) {
            type = c.getString(0);
        }
        c.close();
        return type;
    }

    public static boolean hasStands() {
        Cursor c = AppgradeDatabase.getInstance().retrievePlaceByType("stand");
        boolean hasStands = c.getCount() > 0;
        c.close();
        return hasStands;
    }
}
