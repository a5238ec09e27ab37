/*
 * Stores on-going items for one event in the local SQLite database, with their person links and
 * two optional meta flags. The constructor compiles four reusable statements against
 * AppgradeDatabase.mSqliteDatabase, which must already be open. For each item, insert first
 * rebuilds its relations, then tries an INSERT OR IGNORE and falls back to an UPDATE when the row
 * already exists, and finally writes the flags. The delete path runs the inherited delete and then
 * removes the item's person links.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.List;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawOnGoing;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.util.StringNormalizer;

/**
 * Each compiled statement is shared by every item this instance handles, so each use starts with
 * clearBindings to drop the values left over from the previous item.
 */
public class OnGoingQuery extends EntityUpdater<RawOnGoing> {

    private SQLiteStatement sqLiteInsertStatement;
    SQLiteStatement sqLiteUpdateStatement;
    SQLiteStatement sqLitePersonStatement;
    SQLiteStatement sqLiteMetaStatement;

    public OnGoingQuery(RequestJson<RawOnGoing> jsonData, String eventSlug) {
        // INSERT OR IGNORE leaves an existing row untouched. In that case executeInsert reports
        // -1, and the caller then runs the update.
        sqLiteInsertStatement = AppgradeDatabase.mSqliteDatabase.compileStatement(
                "INSERT OR IGNORE INTO ongoing(" +
                        "_id," +
                        "event_slug," +
                        "ext_id," +
                        "type," +
                        "name," +
                        "startdate," +
                        "enddate," +
                        "info," +
                        "company," +
                        "place," +
                        "search_ascii," +
                        "ongoing_place_name," +
                        "slido) " +
                        "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");

        // The eleven SET values bind at 1 to 11, followed by _id and the event slug at 12 and 13
        // for the WHERE clause.
        sqLiteUpdateStatement = AppgradeDatabase.mSqliteDatabase.compileStatement(
                "UPDATE ongoing SET " +
                        "ext_id = ?," +
                        "type = ?," +
                        "name = ?," +
                        "startdate = ?," +
                        "enddate = ?," +
                        "info = ?," +
                        "company = ?," +
                        "place = ?," +
                        "search_ascii = ?," +
                        "ongoing_place_name = ?," +
                        "slido = ? " +
                        "WHERE _id = ? AND event_slug = ?");

        // OR IGNORE skips a link that breaks a unique constraint instead of throwing.
        sqLitePersonStatement = AppgradeDatabase.mSqliteDatabase.compileStatement(
                "INSERT OR IGNORE INTO rel_ongoing_person(event_slug,ongoing_id,person_id,ongoing_type) " +
                        "VALUES (?,?,?,?)");

        // OR REPLACE overwrites a clashing meta row, so a flag that is synced again is updated in
        // place.
        sqLiteMetaStatement = AppgradeDatabase.mSqliteDatabase.compileStatement(
                "INSERT OR REPLACE INTO meta" +
                        "(event_slug,type,name,info,mode,link) " +
                        "VALUES(?,?,?,?,?,?)");

        this.mTableName = "ongoing";
        this.mData = jsonData.content;
        this.mEventSlug = eventSlug;
    }

    /**
     * This method handles the flow of the insert on this OnGoing.
     *
     * @param ongoing
     */
    @Override
    protected void insert(final RawOnGoing ongoing) {
        // Relations only need the item id, so they can be rebuilt before the row is known to
        // exist.
        insertOrUpdateRelations(ongoing);
        insertOrUpdateOnGoing(ongoing);
    }

    /**
     * This method first tries to insert the on-going and updates it when the insert fails.
     * Its meta is stored afterwards.
     */
    private void insertOrUpdateOnGoing(RawOnGoing ongoing) {
        // A negative result means the row exists, so the same values are written by UPDATE
        // instead. For example, the first sync of id 42 inserts a row, and a later sync of id 42
        // gets -1 back and updates it.
        if (insertOnGoing(ongoing) < 0)
            updateOnGoing(ongoing);

        // The flags are written on both the insert and update paths, linked by the item's id.
        insertOnGoingMeta(ongoing);
    }

    /**
     * Writes one meta row for each flag key present in the map, with type entity_meta, mode
     * ongoing and link set to the item id. An absent key writes nothing, while a key with a null
     * value stores an empty string.
     */
    private void insertOnGoingMeta(RawOnGoing onGoing) {
        if (onGoing.getMeta() != null && onGoing.getMeta().containsKey(RawOnGoing.META_QUESTION_ENABLE)) {
            String question = onGoing.getMeta().get(RawOnGoing.META_QUESTION_ENABLE);
            sqLiteMetaStatement.clearBindings();
            sqLiteMetaStatement.bindString(1, mEventSlug);
            sqLiteMetaStatement.bindString(2, "entity_meta");
            sqLiteMetaStatement.bindString(3, RawOnGoing.META_QUESTION_ENABLE);
            sqLiteMetaStatement.bindString(4, question != null ? question : "");
            sqLiteMetaStatement.bindString(5, "ongoing");
            sqLiteMetaStatement.bindLong(6, onGoing.getId());
            sqLiteMetaStatement.execute();
        }

        if (onGoing.getMeta() != null && onGoing.getMeta().containsKey(RawOnGoing.META_RSVP_ENABLE)) {
            String rsvp = onGoing.getMeta().get(RawOnGoing.META_RSVP_ENABLE);
            sqLiteMetaStatement.clearBindings();
            sqLiteMetaStatement.bindString(1, mEventSlug);
            sqLiteMetaStatement.bindString(2, "entity_meta");
            sqLiteMetaStatement.bindString(3, RawOnGoing.META_RSVP_ENABLE);
            sqLiteMetaStatement.bindString(4, rsvp != null ? rsvp : "");
            sqLiteMetaStatement.bindString(5, "ongoing");
            sqLiteMetaStatement.bindLong(6, onGoing.getId());
            sqLiteMetaStatement.execute();
        }
    }

    /**
     * Returns the new row id, or -1 when the existing row made the insert get skipped.
     */
    private long insertOnGoing(RawOnGoing ongoing) {
        String placeName = "";
        // Place name and slido default to empty strings when the key is absent or its value null.
        if (ongoing.getMeta() != null && ongoing.getMeta().containsKey(RawOnGoing.META_PLACE_NAME)) {
            placeName = ongoing.getMeta().get(RawOnGoing.META_PLACE_NAME);
        }
        String slido = "";
        if (ongoing.getMeta() != null && ongoing.getMeta().containsKey(RawOnGoing.META_SLIDO)) {
            slido = ongoing.getMeta().get(RawOnGoing.META_SLIDO);
        }
        sqLiteInsertStatement.clearBindings();
        sqLiteInsertStatement.bindLong(1, ongoing.getId());
        sqLiteInsertStatement.bindString(2, mEventSlug);
        // Nulls are bound as empty strings because SQLiteStatement.bindString rejects null.
        sqLiteInsertStatement.bindString(3, ongoing.getExtId() != null ? ongoing.getExtId() : "");
        sqLiteInsertStatement.bindString(4, ongoing.getType() != null ? ongoing.getType() : "");
        sqLiteInsertStatement.bindString(5, ongoing.getTitle() != null ? ongoing.getTitle() : "");
        sqLiteInsertStatement.bindLong(6, ongoing.getStartDate());
        sqLiteInsertStatement.bindLong(7, ongoing.getEndDate());
        sqLiteInsertStatement.bindString(8, ongoing.getDescription() != null ? ongoing.getDescription() : "");
        sqLiteInsertStatement.bindLong(9, ongoing.getCompany());
        sqLiteInsertStatement.bindLong(10, ongoing.getPlace());
        sqLiteInsertStatement.bindString(11, getSearchString(ongoing));
        // containsKey is also true for a key whose value is null, so the value is checked again
        // before binding.
        sqLiteInsertStatement.bindString(12, placeName != null ? placeName : "");
        sqLiteInsertStatement.bindString(13, slido != null ? slido : "");

        return sqLiteInsertStatement.executeInsert();
    }

    /**
     * This method updates this on-going in the local data base.
     *
     * @param ongoing
     */
    private void updateOnGoing(RawOnGoing ongoing) {
        // These defaults match the insert path, so both paths store the same values for the same
        // item.
        String placeName = "";
        if (ongoing.getMeta() != null && ongoing.getMeta().containsKey(RawOnGoing.META_PLACE_NAME)) {
            placeName = ongoing.getMeta().get(RawOnGoing.META_PLACE_NAME);
        }
        String slido = "";
        if (ongoing.getMeta() != null && ongoing.getMeta().containsKey(RawOnGoing.META_SLIDO)) {
            slido = ongoing.getMeta().get(RawOnGoing.META_SLIDO);
        }
        sqLiteUpdateStatement.clearBindings();
        sqLiteUpdateStatement.bindString(1, ongoing.getExtId() != null ? ongoing.getExtId() : "");
        sqLiteUpdateStatement.bindString(2, ongoing.getType() != null ? ongoing.getType() : "");
        sqLiteUpdateStatement.bindString(3, ongoing.getTitle() != null ? ongoing.getTitle() : "");
        sqLiteUpdateStatement.bindLong(4, ongoing.getStartDate());
        sqLiteUpdateStatement.bindLong(5, ongoing.getEndDate());
        sqLiteUpdateStatement.bindString(6, ongoing.getDescription() != null ? ongoing.getDescription() : "");
        sqLiteUpdateStatement.bindLong(7, ongoing.getCompany());
        sqLiteUpdateStatement.bindLong(8, ongoing.getPlace());
        sqLiteUpdateStatement.bindString(9, getSearchString(ongoing));
        sqLiteUpdateStatement.bindString(10, placeName != null ? placeName : "");
        sqLiteUpdateStatement.bindString(11, slido != null ? slido : "");
        // The row is matched by both id and event slug, so a row with the same id under another
        // event is left alone.
        sqLiteUpdateStatement.bindLong(12, ongoing.getId());
        sqLiteUpdateStatement.bindString(13, mEventSlug);
        sqLiteUpdateStatement.execute();
    }

    /**
     * Joins the title, description and place name with single spaces, skipping empty parts, and
     * then normalizes the result. For example, title "Keynote", an empty description and place
     * "Hall A" give "Keynote Hall A" before normalizing. If the title is empty, the result starts
     * with a space.
     */
    private String getSearchString(RawOnGoing onGoing) {
        String searchString = "";

        if (!TextUtils.isEmpty(onGoing.getTitle())) {
            searchString = onGoing.getTitle();
        }

        if (!TextUtils.isEmpty(onGoing.getDescription())) {
            searchString += " " + onGoing.getDescription();
        }

        if (onGoing.getMeta() != null) {
            if (onGoing.getMeta().containsKey(RawOnGoing.META_PLACE_NAME) && !TextUtils.isEmpty(onGoing.getMeta().get(RawOnGoing.META_PLACE_NAME))) {
                searchString += " " + onGoing.getMeta().get(RawOnGoing.META_PLACE_NAME);
            }
        }

        return StringNormalizer.normalize(searchString);
    }

    /**
     * This method handles the flow of the insert and update on the relationship tables
     * of this OnGoing.
     * <p/>
     * The previous person relations are deleted and then re-inserted from this OnGoing
     * to always have a valid relation.
     *
     * @param ongoing
     */
    private void insertOrUpdateRelations(RawOnGoing ongoing) {
        manageCategoryRelations(ongoing);
        managePersonRelations(ongoing);
    }

    @Override
    protected void delete(RawOnGoing ongoing) {
        // The inherited delete runs first, then the person links under the same id are cleared.
        super.delete(ongoing);
        deleteAllPersonRelations(ongoing.getId());
    }

    /**
     * Links are rebuilt from scratch, so a person dropped from the list loses their link. A null
     * or empty list leaves the item with no links.
     */
    private void managePersonRelations(RawOnGoing ongoing) {
        deleteAllPersonRelations(ongoing.getId());

        if (ongoing.getPerson() != null)
            createRelationOnGoingPerson(ongoing);
    }

    private void createRelationOnGoingPerson(RawOnGoing ongoing) {
        List<Long> person = ongoing.getPerson();
        int personSize = person.size();

        for (int i = 0; i < personSize; i++) {
            sqLitePersonStatement.clearBindings();
            sqLitePersonStatement.bindString(1, mEventSlug);
            sqLitePersonStatement.bindLong(2, ongoing.getId());
            sqLitePersonStatement.bindLong(3, person.get(i));
            // Each link also stores the item's type, or an empty string when the type is null.
            sqLitePersonStatement.bindString(4, ongoing.getType() != null ? ongoing.getType() : "");
            sqLitePersonStatement.execute();
        }
    }

    private void deleteAllPersonRelations(long ongoingId) {
        // Only links for this event are deleted, so an item with the same id under another event
        // keeps its links.
        AppgradeDatabase.mSqliteDatabase.execSQL("DELETE FROM rel_ongoing_person WHERE ongoing_id = ? AND event_slug = ?",
                new Object[]{String.valueOf(ongoingId), mEventSlug});
    }

}
