/*
 * Turns one banner reply into advertisement rows for one event. EntityUpdater.update walks the
 * list, and insert writes id, slug, type, mode, link and photo, replacing any row with the same
 * key.
 */
package net.lanranor.database.table;

import android.content.ContentValues;

import net.lanranor.database.model.ralf.RawAdvertisement;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Writes the banners of an event; mode and link name what a banner opens.
 */
public class AdvertisementQuery extends EntityUpdater<RawAdvertisement> {

    /**
     * All three protected fields must be set here, because update reads mData and every write uses
     * mTableName and mEventSlug. A null content makes update do nothing.
     */
    public AdvertisementQuery(RequestJson<RawAdvertisement> jsonData, String eventSlug) {
        this.mTableName = "advertisement";
        this.mData = jsonData.content;
        this.mEventSlug = eventSlug;
    }

    @Override
    protected void insert(RawAdvertisement advertisement) {
        ContentValues cv = new ContentValues();
        cv.put("_id", advertisement.getId());
        cv.put("event_slug", mEventSlug);
        cv.put("type", advertisement.getType());
        cv.put("mode", advertisement.getMode());
        cv.put("link", advertisement.getLink());
        cv.put("photo", advertisement.getPhoto());
        replace(cv);
    }
}
