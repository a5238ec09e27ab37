/*
 * Writes menus received for one event into the local menu table, using the server id as the row
 * id. Each menu's meta map is also copied into the meta table. Replace-on-conflict is used for
 * both, so writing the same menu again overwrites its earlier values instead of failing.
 */
package net.lanranor.database.table;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.HashMap;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawMenu;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * This is the controller for required operations like insert or update or delete on the menu table.
 */
public class MenuQuery extends EntityUpdater<RawMenu> {

    /**
     * This field is reused across calls, and each insert replaces it with a fresh set of values.
     */
    ContentValues cv;

    /**
     * This is the constructor for this controller.
     *
     * @param jsonData
     * @param eventSlug
     */
    public MenuQuery(RequestJson<RawMenu> jsonData, String eventSlug) {
        this.mTableName = "menu";
        this.mData = jsonData.content;
        this.mEventSlug = eventSlug;
    }

    /**
     * This method handles the menu insert.
     *
     * @param menu
     */
    @Override
    protected void insert(RawMenu menu) {
        // Creates a new row
        cv = new ContentValues();
        cv.put("event_slug", this.mEventSlug);
        // The server id becomes the row id, so the CONFLICT_REPLACE write at the end overwrites an
        // earlier copy of this menu instead of adding a second one.
        cv.put(BaseColumns._ID, menu.getId());
        cv.put("name", (menu.getName() != null) ? menu.getName() : "");
        cv.put("type", (menu.getType() != null) ? menu.getType() : "");
        cv.put("sort", menu.getSort());
        cv.put("mode", (menu.getMode() != null) ? menu.getMode() : "");
        cv.put("link", (menu.getLink() != null) ? menu.getLink() : "");
        cv.put("info", (menu.getInfo() != null) ? menu.getInfo() : "");
        cv.put("icon", (menu.getIcon() != null) ? menu.getIcon() : "");
        cv.put("user_level", menu.getUserLevel());

        HashMap<String, String> meta = menu.getMeta();

        // Meta rows get mode "app" and link 0 rather than this menu's id, so they are not tied to
        // the menu. A null meta map skips this step, and a null value is stored as an empty
        // string.
        if (meta != null) {
            for (String key : meta.keySet()) {
                ContentValues cvMenuMeta = new ContentValues();

                cvMenuMeta.put("event_slug", this.mEventSlug);
                cvMenuMeta.put("info", (meta.get(key) != null) ? meta.get(key) : "");
                cvMenuMeta.put("name", key != null ? key : "");
                cvMenuMeta.put("mode", "app");
                cvMenuMeta.put("link", 0);
                cvMenuMeta.put("type", "entity_meta");

                AppgradeDatabase.mSqliteDatabase.insertWithOnConflict("meta", null, cvMenuMeta, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }

        // The menu row is written only after all of its meta rows.
        AppgradeDatabase.mSqliteDatabase.insertWithOnConflict(this.mTableName, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

}
