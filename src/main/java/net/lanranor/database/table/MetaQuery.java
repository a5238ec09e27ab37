/*
 * Stores the event's config reply in the shared meta table, tagging each row with type config,
 * mode app and link 0. That keeps config rows apart from the entity_meta rows written by
 * manageMeta.
 */
package net.lanranor.database.table;

import android.content.ContentValues;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawMeta;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Writes the event's config: app-level values that ResourceManager reads by name.
 */
public class MetaQuery extends EntityUpdater<RawMeta> {

    public MetaQuery(RequestJson<RawMeta> jsonData, String eventSlug) {
        this.mTableName = "meta";
        this.mData = jsonData.content;
        this.mEventSlug = eventSlug;
    }

    @Override
    protected void insert(RawMeta meta) {
        ContentValues cv = new ContentValues();
        cv.put("_id", meta.getId());
        cv.put("event_slug", mEventSlug);
        cv.put("type", "config");
        cv.put("name", meta.getName());
        cv.put("info", meta.getInfo());
        cv.put("sort", meta.getSort());
        cv.put("mode", "app");
        cv.put("link", "0");
        replace(cv);
    }

    @Override
    protected void delete(RawMeta meta) {
        // Removes by name rather than by id, so a deleted config value clears every app row of
        // that name for the event, whatever its _id.
        AppgradeDatabase.mSqliteDatabase.delete(mTableName, "mode = ? AND link = ? AND name = ? AND event_slug = ?",
                new String[]{"app", "0", meta.getName(), mEventSlug});
    }
}
