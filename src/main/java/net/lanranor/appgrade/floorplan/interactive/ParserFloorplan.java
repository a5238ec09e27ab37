/*
 * Loads every place of the event into Stand objects, scaled to the map buffer. parse() first
 * derives one scale factor from the map's extent. It then builds each Stand and adds it to
 * mStandList, to mServiceList when it is not a stand, and to mStandHashMap by its id.
 */
package net.lanranor.appgrade.floorplan.interactive;

import android.database.Cursor;

import com.badlogic.gdx.math.Rectangle;

import java.util.ArrayList;
import java.util.HashMap;

import net.lanranor.database.AppgradeDatabase;

/**
 * Reads the event's places and scales them into the map buffer, keeping their proportions.
 */
public class ParserFloorplan {

    /**
     * Side of the map buffer, in pixels, that the longer extent of the map is scaled to.
     */
    private static final int BUFFER_SIZE = 2048;
    private static final int STAND_COLOR = 0x2B5F8AFF;

    ArrayList<Stand> mStandList = new ArrayList<Stand>();
    ArrayList<Stand> mServiceList = new ArrayList<Stand>();
    HashMap<Long, Stand> mStandHashMap = new HashMap<Long, Stand>();

    void parse() {
        AppgradeDatabase database = AppgradeDatabase.getInstance();

        float scale = 1;
        Cursor size = database.retrieveMapMaxSize();
        if (size.moveToFirst()) {
            float width = size.getFloat(size.getColumnIndex("MAX_X")) + size.getFloat(size.getColumnIndex("MAX_WIDTH"));
            float height = size.getFloat(size.getColumnIndex("MAX_Y")) + size.getFloat(size.getColumnIndex("MAX_HEIGHT"));
            if (Math.max(width, height) > 0) {
                // One factor for both axes keeps the proportions. An extent of 1024 by 512 gives
                // 2048 / 1024 = 2, so a place at x 100 with width 50 becomes x 200 with width 100.
                // With no row, or a zero extent, the factor stays 1.
                scale = BUFFER_SIZE / Math.max(width, height);
            }
        }
        size.close();

        Cursor cursor = database.retrieveAllStands();
        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            String type = cursor.getString(cursor.getColumnIndex("type"));
            boolean isStand = "stand".equals(type);
            int companyColumn = cursor.getColumnIndex("company_name");
            // A stand with a linked company takes the company's name. Other places, and stands
            // with no company, use their own name, and a null name becomes "".
            String name = isStand && !cursor.isNull(companyColumn) ? cursor.getString(companyColumn)
                    : cursor.getString(cursor.getColumnIndex("name"));

            Rectangle coordinate = new Rectangle(cursor.getInt(cursor.getColumnIndex("x")) * scale,
                    cursor.getInt(cursor.getColumnIndex("y")) * scale,
                    cursor.getInt(cursor.getColumnIndex("width")) * scale,
                    cursor.getInt(cursor.getColumnIndex("height")) * scale);
            Stand stand = new Stand(coordinate, id, cursor.getLong(cursor.getColumnIndex("company__id")),
                    name != null ? name : "", type, cursor.getInt(cursor.getColumnIndex("floor")),
                    isStand ? STAND_COLOR : FloorplanCreator.SERVICE_COLOR);

            mStandList.add(stand);
            if (!isStand) {
                mServiceList.add(stand);
            }
            // A repeated id replaces the earlier entry in this map, while both entries stay in the
            // lists.
            mStandHashMap.put(id, stand);
        }
        cursor.close();
    }
}
