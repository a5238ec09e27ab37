/*
 * Base for the per-table writers. A subclass constructor fills mTableName, mData and mEventSlug,
 * then update() sends each item to delete or insert inside one transaction. Subclasses build the
 * row in insert and call helpers that rewrite side tables (categoryRelation, meta, attachment),
 * keyed by mode (the table name), link (the item id) and event_slug. Every write goes through the
 * shared AppgradeDatabase.mSqliteDatabase.
 */
package net.lanranor.database.table;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawAttachment;
import net.lanranor.database.model.ralf.RawEntity;
import net.lanranor.util.StringNormalizer;

/**
 * Stores one server payload of a content type for one event: items with active 0 are deleted, the
 * others inserted or replaced, all in one transaction.
 */
public abstract class EntityUpdater<T extends RawEntity> {

    /**
     * Target table; also written as the mode value in categoryRelation, meta and attachment rows.
     */
    protected String mTableName;
    protected List<T> mData;
    /**
     * Every write and every delete here is scoped by this slug.
     */
    protected String mEventSlug;

    /**
     * Call only after the subclass constructor has set all three fields. One call commits the
     * whole payload or none of it.
     */
    public void update() {
        // A reply without content is a no-op. An empty list still opens and commits an empty
        // transaction.
        if (mData == null) {
            return;
        }
        // Starts an IMMEDIATE rather than exclusive transaction, so other connections can keep
        // reading while the batch is written.
        AppgradeDatabase.mSqliteDatabase.beginTransactionNonExclusive();
        try {
            for (T entity : mData) {
                // Active 0 marks an item removed on the server; any other value, including a
                // negative one, is written.
                if (entity.getActive() == 0) {
                    delete(entity);
                } else {
                    insert(entity);
                }
            }
            // Reached only if no insert or delete threw. Without it, endTransaction would roll
            // back every write of the payload.
            AppgradeDatabase.mSqliteDatabase.setTransactionSuccessful();
        } finally {
            // Runs even after an exception: it commits if marked successful and rolls back
            // otherwise, and the exception then propagates.
            AppgradeDatabase.mSqliteDatabase.endTransaction();
        }
    }

    /**
     * Builds and writes the row, and any related rows, for one active item.
     */
    protected abstract void insert(T entity);

    /**
     * Inserts the row, replacing the stored one with the same key.
     */
    protected void replace(ContentValues cv) {
        // CONFLICT_REPLACE deletes the stored row that clashes on a unique or primary key and
        // inserts this one. Columns absent from cv therefore get their defaults instead of keeping
        // old values.
        AppgradeDatabase.mSqliteDatabase.insertWithOnConflict(mTableName, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The non-empty texts joined by spaces, normalized for search_ascii.
     */
    protected String searchAscii(String... texts) {
        StringBuilder search = new StringBuilder();
        for (String text : texts) {
            if (!TextUtils.isEmpty(text)) {
                // Skips null and empty texts so no stray spaces appear; for example ("Red", null,
                // "", "Shoe") joins to "Red Shoe" before normalizing.
                search.append(search.length() > 0 ? " " : "").append(text);
            }
        }
        return StringNormalizer.normalize(search.toString());
    }

    /**
     * Default removal by id and slug. Subclasses override it when a row is keyed otherwise or has
     * side rows to clear.
     */
    protected void delete(T entity) {
        AppgradeDatabase.mSqliteDatabase.delete(mTableName, "_id = ? AND event_slug = ?",
                new String[]{String.valueOf(entity.getId()), mEventSlug});
    }

    /**
     * Replaces the entity's category links with the categories it now has.
     */
    protected void manageCategoryRelations(T entity) {
        // Clears the old links first so removed categories disappear. This runs even when the item
        // now has no categories.
        AppgradeDatabase.mSqliteDatabase.delete("categoryRelation", "mode = ? AND link = ? AND event_slug = ?",
                new String[]{mTableName, String.valueOf(entity.getId()), mEventSlug});
        if (entity.getCategory() == null) {
            return;
        }
        for (Long categoryId : entity.getCategory()) {
            ContentValues cv = new ContentValues();
            cv.put("_id", categoryId);
            cv.put("event_slug", mEventSlug);
            cv.put("category_id", categoryId);
            cv.put("link", entity.getId());
            cv.put("mode", mTableName);
            AppgradeDatabase.mSqliteDatabase.insertWithOnConflict("categoryRelation", null, cv,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Stores each meta entry of the entity as its own entity_meta row.
     */
    protected void manageMeta(T entity) {
        // A null meta map writes nothing. Rows go in with CONFLICT_REPLACE, so an entry clashing
        // on a unique key replaces the stored one.
        if (entity.getMeta() == null) {
            return;
        }
        for (Map.Entry<String, String> meta : entity.getMeta().entrySet()) {
            ContentValues cv = new ContentValues();
            cv.put("event_slug", mEventSlug);
            cv.put("type", "entity_meta");
            cv.put("name", meta.getKey());
            // A null value is stored as an empty string.
            cv.put("info", meta.getValue() != null ? meta.getValue() : "");
            cv.put("mode", mTableName);
            cv.put("link", entity.getId());
            AppgradeDatabase.mSqliteDatabase.insertWithOnConflict("meta", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Replaces the entity's attachment rows with the images and thumbnails of the payload.
     */
    protected void manageAttachments(long id, RawAttachment attachment) {
        // Deletes first so the stored pictures match the payload; a null attachment leaves the
        // item with none.
        AppgradeDatabase.mSqliteDatabase.delete("attachment", "mode = ? AND link = ? AND event_slug = ?",
                new String[]{mTableName, String.valueOf(id), mEventSlug});
        if (attachment == null) {
            return;
        }
        // Images are written before thumbnails, one row per source in list order.
        insertAttachments(id, "image", attachment.getImage());
        insertAttachments(id, "thumbnail", attachment.getThumbnail());
    }

    private void insertAttachments(long id, String type, List<String> sources) {
        if (sources == null) {
            return;
        }
        for (String source : sources) {
            ContentValues cv = new ContentValues();
            cv.put("event_slug", mEventSlug);
            cv.put("type", type);
            // Null sources become empty strings rather than being skipped.
            cv.put("source", source != null ? source : "");
            cv.put("mode", mTableName);
            cv.put("link", id);
            cv.put("sync", 1);
            AppgradeDatabase.mSqliteDatabase.insert("attachment", null, cv);
        }
    }
}
