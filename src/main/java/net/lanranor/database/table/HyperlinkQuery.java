/*
 * Stores a link reply for one event. Links with active 0 are deleted by id and slug; the rest are
 * written with name, url, icon and the mode/link pair, replacing the stored row.
 */
package net.lanranor.database.table;

import android.content.ContentValues;

import net.lanranor.database.model.ralf.RawHyperlink;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Writes the links of an event; mode and link name the entity a link belongs to.
 */
public class HyperlinkQuery extends EntityUpdater<RawHyperlink> {

    /**
     * Keeps the reply's content list as is; update treats a null list as nothing to do.
     */
    public HyperlinkQuery(RequestJson<RawHyperlink> jsonData, String eventSlug) {
        this.mTableName = "hyperlink";
        this.mData = jsonData.content;
        this.mEventSlug = eventSlug;
    }

    @Override
    protected void insert(RawHyperlink hyperlink) {
        ContentValues cv = new ContentValues();
        cv.put("_id", hyperlink.getId());
        cv.put("event_slug", mEventSlug);
        cv.put("name", hyperlink.getName());
        cv.put("url", hyperlink.getUrl());
        cv.put("mode", hyperlink.getMode());
        cv.put("link", hyperlink.getLink());
        cv.put("icon", hyperlink.getIcon());
        replace(cv);
    }
}
