/*
 * Stores one category reply for one event. update deletes each item whose active is 0 and passes
 * the rest to insert, which writes the row and replaces any with the same key. No categoryRelation
 * rows are written for categories themselves.
 */
package net.lanranor.database.table;

import android.content.ContentValues;

import net.lanranor.database.model.ralf.RawCategory;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Writes the categories of an event; parent is 0 for a top category.
 */
public class CategoryQuery extends EntityUpdater<RawCategory> {

    /**
     * The content list is kept as given; a null list makes update a no-op.
     */
    public CategoryQuery(RequestJson<RawCategory> jsonData, String eventSlug) {
        this.mTableName = "category";
        this.mData = jsonData.content;
        this.mEventSlug = eventSlug;
    }

    @Override
    protected void insert(RawCategory category) {
        ContentValues cv = new ContentValues();
        cv.put("_id", category.getId());
        cv.put("event_slug", mEventSlug);
        cv.put("ext_id", category.getExtId());
        cv.put("name", category.getName());
        cv.put("info", category.getInfo());
        cv.put("parent", category.getParent());
        cv.put("color", category.getColor());
        cv.put("login_option", category.getLoginOption());
        replace(cv);
    }
}
