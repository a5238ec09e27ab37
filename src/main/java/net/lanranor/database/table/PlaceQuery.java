/*
 * Stores a floorplan place reply for one event. Each active place is written with its type, name,
 * info, floor and geometry, replacing the stored row, and places with active 0 are deleted by id
 * and slug.
 */
package net.lanranor.database.table;

import android.content.ContentValues;

import net.lanranor.database.model.ralf.RawPlace;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Writes the places of an event's floorplan: stands, services, walls and floors.
 */
public class PlaceQuery extends EntityUpdater<RawPlace> {

    public PlaceQuery(RequestJson<RawPlace> jsonData, String eventSlug) {
        this.mTableName = "place";
        this.mData = jsonData.content;
        this.mEventSlug = eventSlug;
    }

    @Override
    protected void insert(RawPlace place) {
        ContentValues cv = new ContentValues();
        cv.put("_id", place.getId());
        cv.put("event_slug", mEventSlug);
        cv.put("type", place.getType());
        cv.put("ext_id", place.getExtId());
        cv.put("name", place.getName());
        cv.put("info", place.getInfo());
        // Geometry doubles are stored unchanged; no scaling or range checks happen here.
        cv.put("x", place.getX());
        cv.put("y", place.getY());
        cv.put("width", place.getWidth());
        cv.put("height", place.getHeight());
        cv.put("floor", place.getFloor());
        replace(cv);
    }
}
