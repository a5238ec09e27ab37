/*
 * Stores an entry reply for one event. Each active entry is written to the entry table with its
 * texts, type, mode, link, language, image, from_person, publish and pin dates and premium,
 * replacing any row with the same key.
 */
package net.lanranor.database.table;

import android.content.ContentValues;

import net.lanranor.database.model.ralf.RawEntry;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Writes the entries (news, posts, pushes) of an event; their meta (poll options) become meta
 * rows.
 */
public class EntryQuery extends EntityUpdater<RawEntry> {

    public EntryQuery(RequestJson<RawEntry> jsonData, String eventSlug) {
        this.mTableName = "entry";
        this.mData = jsonData.content;
        this.mEventSlug = eventSlug;
    }

    @Override
    protected void insert(RawEntry entry) {
        ContentValues cv = new ContentValues();
        cv.put("_id", entry.getId());
        cv.put("event_slug", mEventSlug);
        cv.put("name", entry.getName());
        cv.put("info", entry.getInfo());
        cv.put("type", entry.getType());
        cv.put("mode", entry.getMode());
        cv.put("link", entry.getLink());
        cv.put("language", entry.getLanguage());
        cv.put("image", entry.getImage());
        cv.put("from_person", entry.getFromPerson());
        cv.put("pub_date", entry.getPubDate());
        cv.put("pin_date", entry.getPinDate());
        cv.put("premium", entry.getPremium());
        replace(cv);
        // Meta rows are added after the entry row. Entries get no categoryRelation or attachment
        // rows here, and image stays a single column value.
        manageMeta(entry);
    }
}
