/*
 * Stores a subevent reply for one event. Each row is scoped by the parent's slug in event_slug,
 * while the subevent's own slug goes to the slug column; then its category links and attachment
 * rows are rebuilt.
 */
package net.lanranor.database.table;

import android.content.ContentValues;

import net.lanranor.database.model.ralf.RawSubevent;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Writes the events listed by an event, with their categories and pictures. Times are in seconds.
 */
public class SubeventQuery extends EntityUpdater<RawSubevent> {

    public SubeventQuery(RequestJson<RawSubevent> jsonData, String eventSlug) {
        this.mTableName = "subevent";
        this.mData = jsonData.content;
        this.mEventSlug = eventSlug;
    }

    @Override
    protected void insert(RawSubevent subevent) {
        ContentValues cv = new ContentValues();
        cv.put("_id", subevent.getId());
        cv.put("event_slug", mEventSlug);
        cv.put("type", subevent.getType());
        cv.put("ext_id", subevent.getExtId());
        cv.put("name", subevent.getName());
        cv.put("info", subevent.getInfo());
        cv.put("slug", subevent.getSlug());
        cv.put("timezone", subevent.getTimezone());
        // Times are stored as received with no timezone conversion; the timezone text sits in its
        // own column.
        cv.put("start_time", subevent.getStartTime());
        cv.put("end_time", subevent.getEndTime());
        cv.put("pub_time", subevent.getPubTime());
        cv.put("address", subevent.getAddress());
        cv.put("custom_url", subevent.getCustomUrl());
        cv.put("user_level", subevent.getUserLevel());
        cv.put("restricted", subevent.getRestricted());
        cv.put("register_enable", subevent.getRegisterEnable());
        // Search text uses only name and address; "Talk" and "Hall 2" yield the normalized form of
        // "Talk Hall 2".
        cv.put("search_ascii", searchAscii(subevent.getName(), subevent.getAddress()));
        replace(cv);
        manageCategoryRelations(subevent);
        // Runs after the category links, and clears the old picture rows before adding the
        // payload's ones.
        manageAttachments(subevent.getId(), subevent.getAttachment());
    }
}
