/*
 * Gives the app one shared SQLite store for event content and user activity, plus the reads and
 * writes that work on it. getInstance lazily builds a single instance, whose constructor opens the
 * file through DatabaseHelper (creating or upgrading the schema) and keeps the handle in the
 * static mSqliteDatabase, which every method uses, the static ones included. Nearly every table
 * has an event_slug column, and most queries filter on it, usually with
 * AppgradeApplication.getCurrentEventSlug(), so one file holds several events side by side.
 * Cursor-returning methods leave the cursor open for the caller to close, while has/count methods
 * close their own cursor and return a plain value. Bookmark, note, lead and attachment writes
 * produce rows that the list queries join back in.
 */
package net.lanranor.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.version.DatabaseVersion10;
import net.lanranor.database.version.DatabaseVersion11;
import net.lanranor.database.version.DatabaseVersion12;
import net.lanranor.database.version.DatabaseVersion13;
import net.lanranor.database.version.DatabaseVersion14;
import net.lanranor.database.version.DatabaseVersion15;
import net.lanranor.database.version.DatabaseVersion16;
import net.lanranor.database.version.DatabaseVersion17;
import net.lanranor.database.version.DatabaseVersion18;
import net.lanranor.database.version.DatabaseVersion19;
import net.lanranor.database.version.DatabaseVersion20;
import net.lanranor.database.version.DatabaseVersion21;
import net.lanranor.database.version.DatabaseVersion22;
import net.lanranor.database.version.DatabaseVersion23;
import net.lanranor.database.version.DatabaseVersion24;
import net.lanranor.database.version.DatabaseVersion25;
import net.lanranor.database.version.DatabaseVersion26;
import net.lanranor.database.version.DatabaseVersion27;
import net.lanranor.database.version.DatabaseVersion28;
import net.lanranor.database.version.DatabaseVersion29;
import net.lanranor.database.version.DatabaseVersion3;
import net.lanranor.database.version.DatabaseVersion30;
import net.lanranor.database.version.DatabaseVersion31;
import net.lanranor.database.version.DatabaseVersion32;
import net.lanranor.database.version.DatabaseVersion33;
import net.lanranor.database.version.DatabaseVersion34;
import net.lanranor.database.version.DatabaseVersion35;
import net.lanranor.database.version.DatabaseVersion36;
import net.lanranor.database.version.DatabaseVersion37;
import net.lanranor.database.version.DatabaseVersion38;
import net.lanranor.database.version.DatabaseVersion39;
import net.lanranor.database.version.DatabaseVersion4;
import net.lanranor.database.version.DatabaseVersion5;
import net.lanranor.database.version.DatabaseVersion6;
import net.lanranor.database.version.DatabaseVersion7;
import net.lanranor.database.version.DatabaseVersion8;
import net.lanranor.database.version.DatabaseVersion9;
import net.lanranor.model.AsyncEntity;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.Interaction;
import net.lanranor.model.Lead;
import net.lanranor.model.Note;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;

/**
 * The constructor is private, so instances come only from getInstance; all state lives in the two
 * static fields below.
 */
public class AppgradeDatabase {

    /**
     * Schema version handed to SQLiteOpenHelper. Raising it makes onUpgrade run on existing
     * installs, so each increase needs a matching oldVersion < N step there; with 39 the chain
     * ends at DatabaseVersion39.
     */
    private static final int DATABASE_VERSION = 39;

    /**
     * Stays null until the first getInstance call creates the instance.
     */
    private static AppgradeDatabase sDatabase = null;
    /**
     * Public static handle shared by every method. It is set only in the constructor, so the
     * static methods subeventWasAccessed and updateLastUpdateForTable throw NullPointerException
     * if they run before getInstance() has been called once.
     */
    public static SQLiteDatabase mSqliteDatabase = null;

    private AppgradeDatabase() {
        DatabaseHelper databaseHelper = new DatabaseHelper();
        // getWritableDatabase runs DatabaseHelper.onCreate on a new file or onUpgrade when the
        // stored version is lower than DATABASE_VERSION, so the schema is current before the first
        // query runs.
        mSqliteDatabase = databaseHelper.getWritableDatabase();
        // Write-ahead logging lets reads go on while a write transaction is open, which suits the
        // beginTransactionNonExclusive calls in the bookmark write methods.
        mSqliteDatabase.enableWriteAheadLogging();
    }

    /**
     * Synchronized on the class, so two threads making the first call at once cannot build two
     * instances and open the file twice.
     */
    public static synchronized AppgradeDatabase getInstance() {
        if (sDatabase == null) {
            sDatabase = new AppgradeDatabase();
        }
        return sDatabase;
    }

    /**
     * Same lookup, keyed on the current event slug.
     */
    public long retrieveLastUpdateForType(String type) {
        return retrieveLastUpdateForType(type, AppgradeApplication.getCurrentEventSlug());
    }

    /**
     * Reads the timestamp written by updateLastUpdateForTable for one (type, event) pair. The
     * primary key on (type, event_slug) allows at most one matching row; when there is none the
     * method returns 0, so callers see 0 until a first update is recorded.
     */
    public long retrieveLastUpdateForType(String type, String event_slug) {
        long lastUpdate = 0;
        String query = "type = ? AND event_slug = ?";
        String[] params = {type, event_slug};
        Cursor cursor = mSqliteDatabase.query("updateTable", new String[]{"lastUpdate"}, query, params,
                null, null, null);
        if (cursor.moveToFirst()) {
            lastUpdate = cursor.getLong(cursor.getColumnIndex("lastUpdate"));
        }
        cursor.close();
        return lastUpdate;
    }

    /**
     * Builds the menu of one menu type for the current event and removes links depending on login
     * state and flags. Each optional filter is appended as text after the closing parenthesis of
     * the user-level test, so each must start with AND and leave that parenthesis intact.
     */
    public Cursor retrieveMenuByType(String type) {

        String hideMailAndNotificationMenu = "";
        // With unified login enabled and login not disabled for the app event, the 'mail' and
        // 'push' links are removed from the list.
        if (ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug()) &&
                !ResourceManager.getFlag("event_login_disable", AppgradeApplication.getAppEventSlug())) {
            hideMailAndNotificationMenu = " AND link != 'mail' AND link != 'push' ";
        }

        String hidePersonWebview = "";
        // A signed-out user never gets the 'person_webview' link.
        if (!User.isLoggedIn()) {
            hidePersonWebview = " AND link != 'person_webview'";
        }
        String hideMatchmakingMenu = "";
        // Reads the participant's meta flag in the current event. retrieveMeta returns "" when no
        // row exists, which does not equal "1".
        String participantMatchmakingEnabled = getInstance().retrieveMeta("person", User.getParticipantId(), "participant_matchmaking_enable");
        // Matchmaking is hidden only when the user is signed out and the flag is not "1"; a
        // signed-in user keeps the link whatever the flag says.
        if (!User.isLoggedIn() && !participantMatchmakingEnabled.equals("1")) {
            hideMatchmakingMenu = " AND link != 'matchmaking'";
        }

        String leadMenuQuery = "";
        // With a team id above 0, a row named 'lead_retrieved' passes even when its user_level
        // does not match the user's premium bits.
        if (User.getTeamId() > 0) {
            leadMenuQuery = " OR name = 'lead_retrieved'";
        }
        // user_level is a bitmask: 0 shows the row to everyone, otherwise the row shows when
        // user_level & premium is non-zero. Example: user_level 6 with premium 2 gives 6 & 2 = 2,
        // shown; with premium 1 it gives 0, hidden. The lead clause sits inside the same
        // parentheses, so it is ORed with these two tests rather than ANDed with the rest.
        String query = "SELECT * FROM menu WHERE type = '" + type + "' AND event_slug = '"
                + AppgradeApplication.getCurrentEventSlug() + "' AND (user_level = 0  OR user_level & "
                + User.getPremium() + leadMenuQuery + ")" + hideMailAndNotificationMenu + hidePersonWebview + hideMatchmakingMenu + " ORDER BY sort";

        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Lists 'home_menu' items of the current event by sort, each with an optional subtitle from
     * meta. All meta conditions are in the LEFT JOIN's ON clause, so an item with no
     * 'home_button_subtitle' row is still returned, with subtitle NULL.
     */
    public Cursor retrieveHomeMenu() {
        String query = "SELECT menu.*, meta.info AS subtitle " +
                " FROM menu LEFT JOIN meta ON meta.link=menu._id AND meta.mode='menu' " +
                " AND meta.type='entity_meta' " +
                " AND meta.name='home_button_subtitle' " +
                " AND meta.event_slug=menu.event_slug " +
                " WHERE menu.type='home_menu' " +
                " AND menu.event_slug='" + AppgradeApplication.getCurrentEventSlug() + "' " +
                " ORDER BY sort";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Returns the meta rows of one entry whose name contains poll_option. ORDER BY name compares
     * text, so option names are ordered character by character rather than by any number inside
     * them.
     */
    public Cursor retrievePollOptionsByEntryId(long entry_id) {
        final String query = "SELECT * FROM meta WHERE mode = 'entry" +
                "' AND link = " + entry_id +
                " AND name LIKE '%poll_option%' AND event_slug='" +
                AppgradeApplication.getCurrentEventSlug() + "' " +
                " ORDER BY name";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * COUNT(*) returns exactly one row even when nothing matches, so moveToFirst cannot fail and
     * getInt(0) is the number of menu rows with this mode in the current event.
     */
    public boolean hasMenuByMode(String mode) {
        boolean hasMenu = false;
        Cursor cursorCount = mSqliteDatabase.rawQuery("SELECT COUNT(*) FROM menu WHERE mode = '" + mode + "' AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' ", null);
        cursorCount.moveToFirst();
        if (cursorCount.getInt(0) > 0) {
            hasMenu = true;
        }
        cursorCount.close();
        return hasMenu;
    }

    /**
     * Lists the current event's companies by name with only the columns a list needs, including
     * product_count.
     */
    public Cursor retrieveAllCompanies() {
        String selection = "event_slug = ?";
        String[] selectionArgs = new String[]{AppgradeApplication.getCurrentEventSlug()};
        String[] columns = new String[]{"_id", "name", "premium", "photo", "product_count"};
        return mSqliteDatabase.query("company", columns, selection, selectionArgs, null, null, "name");
    }

    /**
     * premium is compared with the text '1'; because the column has integer affinity, SQLite
     * converts the text before comparing, so stored 1 matches. COUNT(*) gives one row, so
     * moveToFirst always succeeds.
     */
    public boolean hasAnyPremiumProduct() {
        boolean hasPremium = false;
        Cursor cursorCount = mSqliteDatabase.rawQuery("SELECT COUNT(*) FROM product WHERE premium = '1' AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'", null);
        cursorCount.moveToFirst();
        if (cursorCount.getInt(0) > 0) {
            hasPremium = true;
        }
        cursorCount.close();
        return hasPremium;
    }

    /**
     * Same count test as hasAnyPremiumProduct, run on the company table.
     */
    public boolean hasAnyPremiumCompany() {
        boolean hasPremium = false;
        Cursor cursorCount = mSqliteDatabase.rawQuery("SELECT COUNT(*) FROM company WHERE premium = '1' AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'", null);
        cursorCount.moveToFirst();
        if (cursorCount.getInt(0) > 0) {
            hasPremium = true;
        }
        cursorCount.close();
        return hasPremium;
    }

    /**
     * entity is used both as a table name and as the bookmark mode, so it must name a table with
     * _id, type and event_slug columns. Returns true when any recommendation bookmark of the
     * current event points at a row of that table with the given type.
     */
    public boolean hasAnyRecommendation(String entity, String type) {
        boolean hasRecommendation = false;
        String rawQuery = "SELECT COUNT(*) FROM bookmark"
                + " INNER JOIN " + entity + " ON  " + entity + "._id = bookmark.link" +
                " AND " + entity + ".type='" + type + "'" +
                " AND " + entity + ".event_slug = bookmark.event_slug" +
                " WHERE bookmark.type = 'recommendation'" +
                " AND bookmark.mode = '" + entity + "'" +
                " AND bookmark.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        Cursor cursorCount = mSqliteDatabase.rawQuery(rawQuery, null);
        cursorCount.moveToFirst();
        if (cursorCount.getInt(0) > 0) {
            hasRecommendation = true;
        }
        cursorCount.close();
        return hasRecommendation;
    }

    /**
     * Returns the participant_agenda rows of one person and event with no ORDER BY, so the row
     * order is not fixed.
     */
    public Cursor retrieveParticipantSchedule(long person_id, String event_slug) {
        String selection = "person_id = ? AND event_slug = ?";
        String[] selectionArgs = new String[]{String.valueOf(person_id), event_slug};
        String[] columns = new String[]{"_id", "name", "startdate", "enddate"};
        return mSqliteDatabase.query("participant_agenda", columns, selection, selectionArgs, null, null, null);
    }

    /**
     * Pages through persons of one type in eventSlug, adding favorite, recommendation and match
     * columns from joins; each optional filter switches its join between LEFT (add a column) and
     * INNER (keep only matching persons). With all false, 20 rows are read per page: page 0 gives
     * OFFSET 0 and page 3 gives OFFSET 60. queryComplement is pasted into WHERE and must start
     * with AND.
     */
    public Cursor retrieveAllPersonsByType(long page, boolean all, String type, String eventSlug, String queryComplement,
                                           boolean showOnlyFavorite, boolean showOnlyRecommendation,
                                           String categoryIds, Interaction interaction, String search,
                                           boolean showOnlyContact) {

        String categoryQuery;
        // categoryIds is a comma-separated id list placed inside IN ( ); the INNER JOIN keeps
        // persons in at least one of those categories, and an empty or null string skips the
        // filter.
        if (TextUtils.isEmpty(categoryIds)) {
            categoryQuery = "";
        } else {
            categoryQuery = " INNER JOIN categoryRelation ON "
                    + "categoryRelation.link=person._id AND categoryRelation.mode = 'person' AND categoryRelation.category_id IN ( "
                    + categoryIds + " )  AND categoryRelation.event_slug = person.event_slug";
        }

        String likeQuery = "";
        // With an interaction whose id is non-zero, only persons holding an active 'like' bookmark
        // on that entity remain, matched through bookmark.from_person = person._id.
        if (interaction != null && interaction.getId() != 0) {
            likeQuery = " INNER JOIN bookmark ON "
                    + "bookmark.from_person=person._id AND bookmark.mode='" + interaction.getEntity() + "' AND bookmark.type='like' "
                    + "AND bookmark.link=" + interaction.getId() + " AND bookmark.active = 1 AND bookmark.event_slug = person.event_slug";
        }

        final String bookmarkTableNameRecommendation = "bookmarkrecommendation";
        // The bookmark table is joined twice, so each join gets its own alias. Without
        // showOnlyRecommendation the join is LEFT and the recommendation column is just NULL for
        // persons without an active recommendation.
        String joinType = showOnlyRecommendation ? " INNER JOIN " : " LEFT JOIN ";
        String bookmarksQueryRecommendation = joinType
                + "bookmark AS " + bookmarkTableNameRecommendation + " ON "
                + " " + bookmarkTableNameRecommendation + ".link=person._id AND "
                + bookmarkTableNameRecommendation + ".mode='person' "
                + " AND " + bookmarkTableNameRecommendation + ".type = 'recommendation' AND " + bookmarkTableNameRecommendation + ".active = 1 "
                + " AND " + bookmarkTableNameRecommendation + ".event_slug = person.event_slug";

        String joinTypeContact = showOnlyContact ? " INNER JOIN " : " LEFT JOIN ";
        String matchRelationName = "matchRelation";
        // The subquery pairs persons with mails of type 'match'. The user's own participant id for
        // eventSlug is excluded, so match holds a mail_id for other matched persons and NULL
        // otherwise; showOnlyContact makes the join INNER, keeping matched persons only.
        String bookmarksQueryContact = joinTypeContact
                + "(SELECT rel_person_mail.person_id, rel_person_mail.event_slug, rel_person_mail.mail_id"
                + " FROM rel_person_mail INNER JOIN mail"
                + " ON mail._id = rel_person_mail.mail_id"
                + " AND mail.type = 'match') as "
                + matchRelationName + " ON "
                + " " + matchRelationName + ".person_id = person._id AND "
                + " " + matchRelationName + ".person_id != " + User.getParticipantId(eventSlug) + " AND "
                + matchRelationName + ".event_slug = person.event_slug";

        final String bookmarkTableNameFavorite = "bookmarkfavorite";
        String joinTypeFavorite = showOnlyFavorite ? " INNER JOIN " : " LEFT JOIN ";

        String bookmarksQueryFavorite = joinTypeFavorite
                + "bookmark AS " + bookmarkTableNameFavorite + " ON "
                + " " + bookmarkTableNameFavorite + ".link = person._id AND "
                + bookmarkTableNameFavorite + ".mode='person' "
                + " AND " + bookmarkTableNameFavorite + ".type = 'favorite' AND " + bookmarkTableNameFavorite + ".active = 1 "
                + " AND " + bookmarkTableNameFavorite + ".event_slug = person.event_slug";

        // GROUP BY person._id folds back into one row per person the extra rows produced when a
        // person has several categories, likes or matches. Persons with a NULL or empty name are
        // left out, and COLLATE LOCALIZED is Android's locale-aware collation.
        String query = "SELECT person._id, person.name, person.photo, person.company_name, " + bookmarkTableNameFavorite + ".active " +
                "AS favorite, " + bookmarkTableNameRecommendation + ".active AS recommendation, " + matchRelationName + ".mail_id" +
                " AS match FROM person"
                + categoryQuery
                + likeQuery
                + bookmarksQueryFavorite
                + bookmarksQueryRecommendation
                + bookmarksQueryContact
                + " WHERE person.type = '" + type + "' " + queryComplement + " AND person.name NOT NULL "
                + " AND person.name != '' "
                + " AND person.event_slug = '" + eventSlug + "'"
                + " GROUP BY person._id ORDER BY person.name COLLATE LOCALIZED ASC";

        // all = true ignores page and returns every matching row.
        if (!all) {
            query += " LIMIT 20 OFFSET " + 20L * page;
        }

        // Nothing in this method adds a LIKE clause: the search text is wrapped as %search% and
        // bound to a ? that queryComplement has to contain. Android rejects more bind arguments
        // than placeholders, so with a non-empty search queryComplement needs exactly one ?.
        if (!TextUtils.isEmpty(search)) {
            return mSqliteDatabase.rawQuery(query, new String[]{"%" + search + "%"});
        } else {
            return mSqliteDatabase.rawQuery(query, null);
        }
    }

    /**
     * Unpaged variant returning all person columns plus one colored category, filtering
     * recommendations on their value. Unlike the paged overload it has no eventSlug parameter and
     * always uses the current event slug, and it has no match join. queryComplement must start
     * with AND and, with a non-empty search, carry the single ? that the %search% argument binds
     * to.
     */
    public Cursor retrieveAllPersonsByType(String type, String queryComplement, boolean showOnlyFavorite, boolean showOnlyRecommendation,
                                           String categoryIds, Interaction interaction, String search, boolean showOnlyMatchedRecommendation) {

        String categoryQuery;
        if (TextUtils.isEmpty(categoryIds)) {
            categoryQuery = "";
        } else {
            // Same category filter as the paged overload: a comma-separated id list inside IN ( ),
            // skipped when categoryIds is empty.
            categoryQuery = " INNER JOIN categoryRelation ON "
                    + "categoryRelation.link=person._id AND categoryRelation.mode = 'person' AND categoryRelation.category_id IN ( "
                    + categoryIds + " )  AND categoryRelation.event_slug = person.event_slug";
        }

        final String categoryRelationTableName = "categoryRelation2";
        final String categoryTableName = "category";
        // The subquery keeps only category relations whose category has a non-NULL, non-empty
        // color. Joined LEFT, so persons without such a category keep NULL category_name and
        // category_color; after GROUP BY just one category per person is reported.
        String categoryRelationTable = " LEFT JOIN ( SELECT "
                + categoryTableName + ".name," + categoryTableName + ".color"
                + "," + categoryRelationTableName + ".mode," + categoryRelationTableName + ".link"
                + "," + categoryRelationTableName + ".event_slug"
                + " FROM category AS " + categoryTableName +
                " INNER JOIN categoryRelation" +
                " AS " + categoryRelationTableName + " ON "
                + categoryTableName + "._id = " + categoryRelationTableName + ".category_id"
                + " AND " + categoryTableName + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " WHERE " + categoryTableName + ".color NOT NULL "
                + " AND " + categoryTableName + ".color!= '') "
                + "AS personCategoryRelation ON "
                + " personCategoryRelation.mode = 'person' AND personCategoryRelation.link = person._id" +
                " AND personCategoryRelation.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        String likeQuery = "";
        if (interaction != null && interaction.getId() != 0) {
            likeQuery = " INNER JOIN bookmark ON "
                    + "bookmark.from_person=person._id AND bookmark.mode='" + interaction.getEntity() + "' AND bookmark.type='like' "
                    + "AND bookmark.link=" + interaction.getId() + " AND bookmark.active = 1 AND bookmark.event_slug = person.event_slug";
        }

        final String bookmarkTableNameRecommendation = "bookmarkrecommendation";
        String joinType,
                matchedRecommendationWhere;
        // The value test is part of the recommendation join's ON clause: true keeps
        // recommendations with value 1, false those with value 0. Example: showOnlyRecommendation
        // true with showOnlyMatchedRecommendation false lists only persons holding an active
        // recommendation of value 0.
        if (showOnlyMatchedRecommendation) {
            matchedRecommendationWhere = " AND " + bookmarkTableNameRecommendation + ".value = 1 ";
        } else {
            matchedRecommendationWhere = " AND " + bookmarkTableNameRecommendation + ".value = 0 ";
        }
        joinType = showOnlyRecommendation ? " INNER JOIN " : " LEFT JOIN ";
        String bookmarksQueryRecommendation = joinType
                + "bookmark AS " + bookmarkTableNameRecommendation + " ON "
                + " " + bookmarkTableNameRecommendation + ".link=person._id AND "
                + bookmarkTableNameRecommendation + ".mode='person' "
                + " AND " + bookmarkTableNameRecommendation + ".type = 'recommendation' AND " + bookmarkTableNameRecommendation + ".active = 1 "
                + matchedRecommendationWhere
                + " AND " + bookmarkTableNameRecommendation + ".event_slug = person.event_slug";

        final String bookmarkTableNameFavorite = "bookmarkfavorite";
        // joinType is reused for the favorite join after the recommendation clause has been built
        // from it, so the order of these assignments matters.
        joinType = showOnlyFavorite ? " INNER JOIN " : " LEFT JOIN ";

        String bookmarksQueryFavorite = joinType
                + "bookmark AS " + bookmarkTableNameFavorite + " ON "
                + " " + bookmarkTableNameFavorite + ".link = person._id AND "
                + bookmarkTableNameFavorite + ".mode='person' "
                + " AND " + bookmarkTableNameFavorite + ".type = 'favorite' AND " + bookmarkTableNameFavorite + ".active = 1 "
                + " AND " + bookmarkTableNameFavorite + ".event_slug = person.event_slug";

        // GROUP BY person._id collapses the duplicate rows created by several category relations
        // or bookmarks per person.
        String query = "SELECT person.*, " + bookmarkTableNameFavorite + ".active " +
                "AS favorite, " + bookmarkTableNameRecommendation + ".active AS recommendation, "
                + "personCategoryRelation.name AS category_name, "
                + "personCategoryRelation.color AS category_color" +
                " FROM person"
                + categoryQuery
                + likeQuery
                + bookmarksQueryFavorite
                + bookmarksQueryRecommendation
                + categoryRelationTable
                + " WHERE person.type = '" + type + "' " + queryComplement + " AND person.name NOT NULL "
                + " AND person.name != '' "
                + " AND person.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " GROUP BY person._id ORDER BY person.name COLLATE LOCALIZED ASC";
        if (!TextUtils.isEmpty(search)) {
            return mSqliteDatabase.rawQuery(query, new String[]{"%" + search + "%"});
        } else {
            return mSqliteDatabase.rawQuery(query, null);
        }
    }

    /**
     * Counts active leads of one type for the user's team in the current event; from_person 0
     * means leads from any team member, otherwise only that person's leads. The rating join
     * matches retrieveAllLeadsByType, so a queryComplement written for that list can reference
     * bookmark columns here as well. With a non-empty search, queryComplement must hold the one ?
     * bound to %search%.
     */
    public int retrieveCountLeadsByType(String type, String queryComplement, String search, long from_person) {
        String fromPersonQuery = "";
        if (from_person != 0) {
            fromPersonQuery = " AND lead.from_person = " + from_person;
        }
        // A rating bookmark belongs to a lead either through temp_link equal to the local lead._id
        // or through link equal to lead.ralf_id; the link != '0' guard stops a lead whose ralf_id
        // is 0 from matching every bookmark whose link is '0'.
        final String bookmarksQueryRating = " LEFT JOIN bookmark ON (bookmark.temp_link=lead._id " +
                "OR ( bookmark.link=lead.ralf_id AND bookmark.link!='0'))" +
                "  AND bookmark.mode='lead' " +
                " AND bookmark.type = 'rating'" +
                " AND bookmark.active =1 " +
                " AND bookmark.event_slug = lead.event_slug";
        String query = "SELECT COUNT(*) as lead_count " +
                " FROM lead" +
                bookmarksQueryRating +
                " WHERE lead.type = '" + type + "' " + queryComplement
                + " AND lead.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " AND lead.team = " + User.getTeamId()
                + " AND lead.active = 1"
                + fromPersonQuery;
        Cursor cursor;
        if (!TextUtils.isEmpty(search)) {
            cursor = mSqliteDatabase.rawQuery(query, new String[]{"%" + search + "%"});
        } else {
            cursor = mSqliteDatabase.rawQuery(query, null);
        }
        // COUNT(*) always yields one row, so moveToFirst succeeds and the count is 0 when no lead
        // matches.
        cursor.moveToFirst();
        int count = cursor.getInt(cursor.getColumnIndex("lead_count"));
        cursor.close();
        return count;
    }

    /**
     * Pages 20 leads at a time with their rating bookmark (active, value, info) and an attachment
     * source. sortByRating becomes the first ORDER BY key ahead of lead.name, so it must be a
     * non-empty sort expression; an empty string leaves "ORDER BY , lead.name" and the query
     * fails. Page 2 gives OFFSET 40, rows 41 to 60.
     */
    public Cursor retrieveAllLeadsByType(long page, String type, String queryComplement, String search, String sortByRating, long from_person) {
        String fromPersonQuery = "";
        if (from_person != 0) {
            fromPersonQuery = " AND lead.from_person = " + from_person;
        }
        // Same rating join as retrieveCountLeadsByType, so the paged list and its count agree on
        // which bookmark belongs to which lead.
        final String bookmarksQueryRating = " LEFT JOIN bookmark ON (bookmark.temp_link=lead._id " +
                "OR ( bookmark.link=lead.ralf_id AND bookmark.link!='0'))" +
                "  AND bookmark.mode='lead' " +
                " AND bookmark.type = 'rating'" +
                " AND bookmark.active =1 " +
                " AND bookmark.event_slug = lead.event_slug";

        // GROUP BY lead._id keeps one row per lead when several attachments or rating bookmarks
        // match it.
        String query = "SELECT lead.*, attachment.source" +
                ", bookmark.active AS bookmark_active" +
                ", bookmark.value AS bookmark_rating" +
                ", bookmark.info AS bookmark_comment" +
                " FROM lead" +
                bookmarksQueryRating +
                " LEFT JOIN attachment ON "
                + " attachment.link = lead._id"
                + " AND attachment.mode = 'lead'"
                + " AND attachment.event_slug = lead.event_slug" +
                " WHERE lead.type = '" + type + "' " + queryComplement
                + " AND lead.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " AND lead.team = " + User.getTeamId()
                + " AND lead.active = 1"
                + fromPersonQuery +
                " GROUP BY lead._id"
                + " ORDER BY " + sortByRating + ", lead.name COLLATE LOCALIZED ASC LIMIT 20 OFFSET " + 20L * page;

        // The search argument is bound only when non-empty, and then queryComplement must contain
        // its ? placeholder.
        return !TextUtils.isEmpty(search) ? mSqliteDatabase.rawQuery(query, new String[]{"%" + search + "%"}) : mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Lists the members of the user's team in the current event with lead_count, the number of
     * active leads of the given type each member created. The team != 0 test returns nothing for a
     * user whose team id is 0. queryComplement is appended after the event filter and, with a
     * non-empty search, must hold the single ?.
     */
    public Cursor retrieveLeadTeam(String type, String queryComplement, String search) {
        String query = "SELECT person.*," +
                "(SELECT COUNT(*) FROM lead WHERE from_person = person._id AND type = '" + type + "' AND active = 1) as lead_count " +
                "FROM person" +
                " WHERE person.team = " + User.getTeamId() +
                " AND person.team != 0" +
                " AND person.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" + queryComplement +
                " ORDER BY person.name COLLATE LOCALIZED ASC ";

        return !TextUtils.isEmpty(search) ? mSqliteDatabase.rawQuery(query, new String[]{"%" + search + "%"}) : mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Same team member list without lead counts, search or extra filters.
     */
    public Cursor retrieveLeadTeam() {
        String query = "SELECT person.* " +
                "FROM person" +
                " WHERE person.team = " + User.getTeamId() +
                " AND person.team != 0" +
                " AND person.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " ORDER BY person.name COLLATE LOCALIZED ASC ";

        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Counts every active lead of the given type across the user's team in the current event;
     * COUNT(*) gives one row, so moveToFirst succeeds.
     */
    public int retrieveTotalLeadsGeneratedByTeam(String type) {
        String query = "SELECT COUNT(*) as lead_count FROM lead WHERE lead.team = " + User.getTeamId() +
                " AND lead.type='" + type + "'" +
                " AND lead.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " AND lead.active = 1";
        Cursor cursor = mSqliteDatabase.rawQuery(query, null);
        cursor.moveToFirst();
        int count = cursor.getInt(cursor.getColumnIndex("lead_count"));
        cursor.close();
        return count;
    }

    /**
     * Returns the team's active 'lead_retrieved' leads with the value of their rating bookmark, or
     * NULL when unrated. The subquery is pre-filtered to active rating bookmarks of the current
     * event and sorted newest first. Here the link != '0' guard wraps both branches, so a bookmark
     * whose link is '0' does not join even through temp_link.
     */
    public Cursor retrieveLeadsCountByQuality() {

        final String bookmarksQueryRating = " LEFT JOIN (SELECT * FROM bookmark WHERE " +
                "type = 'rating' " +
                "AND mode='lead' " +
                " AND bookmark.active =1 " +
                " AND bookmark.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " ORDER BY bookmark.last_update DESC, bookmark.pub_date DESC ) " +
                "reversed_bookmark ON " +
                "(( reversed_bookmark.temp_link=lead._id" +
                " OR reversed_bookmark.link=lead.ralf_id) " +
                "AND reversed_bookmark.link!='0')";
        // DISTINCT applies to the whole (_id, value) pair, so a lead appears once for each
        // distinct rating value joined to it.
        String query = "SELECT DISTINCT(lead._id), reversed_bookmark.value as value " +
                " FROM lead" +
                bookmarksQueryRating +
                " WHERE lead.team = " + User.getTeamId() +
                " AND lead.type = 'lead_retrieved'" +
                " AND lead.active = 1" +
                " AND lead.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Counts the team's active 'lead_retrieved' leads per UTC calendar day between startDate and
     * endDate, both seconds and both inclusive. date(pub_date, 'unixepoch') turns seconds into a
     * YYYY-MM-DD string on the UTC day, not the device's local day: 86400 maps to the day after
     * the epoch day. timestamp carries the pub_date of a lead in each day's group.
     */
    public Cursor retrieveLeadsCountByDay(long startDate, long endDate) {
        String query = "SELECT COUNT(*) as lead_count_by_date, date (lead.pub_date, 'unixepoch') as lead_date, " +
                "lead.pub_date as timestamp " +
                " FROM lead" +
                " WHERE lead.team = " + User.getTeamId() +
                " AND lead.type = 'lead_retrieved'" +
                " AND lead.active = 1" +
                " AND lead.pub_date>=" + startDate +
                " AND lead.pub_date<=" + endDate +
                " AND lead.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" +
                " GROUP BY lead_date" +
                " ORDER BY lead_date ASC ";

        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Looks a lead up by local _id in the given event, with no team or active filter.
     */
    public Cursor retrieveLeadById(long lead_id, String event_slug) {
        String query = "SELECT * FROM lead" +
                " WHERE _id = " + lead_id +
                " AND   event_slug = '" + event_slug + "'";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Finds the active lead of the user's team in the current event with this credential_id.
     * String.valueOf turns a null credential into the text "null", which is then bound as an
     * ordinary string.
     */
    public Cursor retrieveLeadByCredentialId(String credential) {
        String query = "SELECT _id" +
                " FROM lead" +
                " WHERE credential_id = ?" +
                " AND team = " + User.getTeamId() +
                " AND active = 1" +
                " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' ";
        return mSqliteDatabase.rawQuery(query, new String[]{String.valueOf(credential)});
    }

    /**
     * True when the entity has any attachment in the current event whose sync flag is still 0; the
     * createAttachment overload without a sync argument writes such rows.
     */
    public boolean entityHasAttachmentNotSynced(String entity, long entity_id) {
        boolean hasAttachmentNotSynced = false;
        Cursor cursorCount = mSqliteDatabase.rawQuery("SELECT COUNT(*) FROM attachment WHERE link = "
                + entity_id + " AND mode = '" + entity + "' AND sync = 0 AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'", null);
        cursorCount.moveToFirst();
        if (cursorCount.getInt(0) > 0) {
            hasAttachmentNotSynced = true;
        }
        cursorCount.close();
        return hasAttachmentNotSynced;
    }

    /**
     * Binds credential_id as an argument; String.valueOf makes a null argument the string "null".
     */
    public Cursor retrievePersonByCredentialId(String credential_id) {
        String query = "SELECT * FROM person WHERE credential_id = ? "
                + " AND   event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        return mSqliteDatabase.rawQuery(query, new String[]{String.valueOf(credential_id)});
    }

    /**
     * Returns _id, team and type of the current event's persons with this mail value; several rows
     * can come back, since mail is not part of the key.
     */
    public Cursor retrievePersonByEmail(String email) {
        String query = "SELECT _id,team,type FROM person WHERE mail = ? AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        return mSqliteDatabase.rawQuery(query, new String[]{String.valueOf(email)});
    }

    /**
     * Lists subevents of one type in the slug event with an image attachment source. With
     * showOnlyAccessed only subevents holding an active 'accessed' bookmark are kept and the
     * publication filter is skipped; otherwise subevents with pub_time before now are kept. The
     * user_level test is the same bitmask as in retrieveMenuByType, and a non-empty search binds
     * to a ? in queryComplement.
     */
    public Cursor retrieveAllSubeventByType(String type, String queryComplement, boolean showOnlyAccessed, String categoryIds, String search, String slug) {
        String categoryQuery = "";
        if (!TextUtils.isEmpty(categoryIds)) {
            // categoryIds goes inside IN ( ) as a comma-separated id list; an empty string leaves
            // this join out.
            categoryQuery = " INNER JOIN categoryRelation ON  categoryRelation.link=subevent._id AND categoryRelation.mode = 'subevent' AND categoryRelation.category_id IN ( "
                    + categoryIds + " )" + "  AND categoryRelation.event_slug = '" + slug + "'";
        }
        String bookmarkQuery = "";
        if (showOnlyAccessed) {
            bookmarkQuery = " INNER JOIN bookmark ON  bookmark.link=subevent._id AND bookmark.mode='subevent' "
                    + " AND bookmark.type = 'accessed' AND bookmark.active = 1 "
                    + " AND bookmark.event_slug = '" + slug + "'";
        }
        String showOnlyPublishedEvents = "";
        if (!showOnlyAccessed) {
            // pub_time is compared in seconds, so the millisecond clock is divided by 1000;
            // integer division drops the remainder, for example 1500 ms becomes 1.
            showOnlyPublishedEvents = " AND subevent.pub_time < " + Calendar.getInstance().getTimeInMillis() / 1000;
        }
        // GROUP BY subevent._id keeps one row per subevent when several image attachments match;
        // rows come sorted by start_time, then name.
        String query = "SELECT subevent.*, attachment.source FROM subevent"
                + categoryQuery
                + bookmarkQuery
                + " LEFT JOIN attachment ON "
                + " attachment.link = subevent._id AND attachment.type = 'image' AND attachment.mode = 'subevent' "
                + " AND attachment.event_slug = '" + slug + "' "
                + " WHERE subevent.type = '" + type + "' " + queryComplement
                + " AND subevent.event_slug = '" + slug + "'"
                + showOnlyPublishedEvents
                + " AND (subevent.user_level = 0  OR subevent.user_level & " + User.getPremium() + ")"
                + " GROUP BY subevent._id ORDER BY subevent.start_time ASC, subevent.name ASC";

        if (!TextUtils.isEmpty(search)) {
            return mSqliteDatabase.rawQuery(query, new String[]{"%" + search + "%"});
        } else {
            return mSqliteDatabase.rawQuery(query, null);
        }
    }

    // Unless showOnlyAccessed is set, only subevents that were not accessed are returned.
    public Cursor retrieveSubeventsBySearchOnContainer(String type, String queryComplement, boolean showOnlyAccessed, String search, String event_slug) {
        // Both branches join the same active 'accessed' bookmark: INNER keeps only subevents that
        // have one, LEFT keeps all and fills the bookmark columns with NULL where none exists.
        String bookmarkQuery;
        String isAccessedQuery = "";
        if (showOnlyAccessed) {
            bookmarkQuery = " INNER JOIN bookmark ON  bookmark.link=subevent._id AND bookmark.mode='subevent' "
                    + " AND bookmark.type = 'accessed' AND bookmark.active = 1 "
                    + " AND bookmark.event_slug = '" + event_slug + "'";
        } else {
            bookmarkQuery = " LEFT JOIN bookmark ON  bookmark.link=subevent._id AND bookmark.mode='subevent' "
                    + " AND bookmark.type = 'accessed' AND bookmark.active = 1 "
                    + " AND bookmark.event_slug = '" + event_slug + "'";
            // bookmark.type IS NULL keeps exactly the rows where the LEFT JOIN found no bookmark,
            // turning the join into an exclusion.
            isAccessedQuery = " AND bookmark.type IS NULL ";
        }
        String showOnlyPublishedEvents = "";
        if (!showOnlyAccessed) {
            showOnlyPublishedEvents = " AND subevent.pub_time < " + Calendar.getInstance().getTimeInMillis() / 1000;
        }
        // Unlike retrieveAllSubeventByType there is no category filter, and every slug test uses
        // the event_slug argument instead of the current event.
        String query = "SELECT subevent.*, attachment.source FROM subevent"
                + bookmarkQuery
                + " LEFT JOIN attachment ON "
                + " attachment.link = subevent._id AND attachment.type = 'image' AND attachment.mode = 'subevent' "
                + " AND attachment.event_slug = '" + event_slug + "' "
                + " WHERE subevent.type = '" + type + "' " + queryComplement
                + " AND subevent.event_slug = '" + event_slug + "'"
                + showOnlyPublishedEvents
                + isAccessedQuery
                + " AND (subevent.user_level = 0  OR subevent.user_level & " + User.getPremium() + ")"
                + " GROUP BY subevent._id ORDER BY subevent.start_time ASC, subevent.name ASC";

        if (!TextUtils.isEmpty(search)) {
            return mSqliteDatabase.rawQuery(query, new String[]{"%" + search + "%"});
        } else {
            return mSqliteDatabase.rawQuery(query, null);
        }
    }

    /**
     * Static, so it reads mSqliteDatabase directly and needs getInstance() to have run first. True
     * when the participant of event_slug holds an active 'accessed' bookmark with value 1 on this
     * subevent; getCount walks the whole result only to test for at least one row.
     */
    public static boolean subeventWasAccessed(long entity_id, String event_slug) {
        String raw = "SELECT subevent.*, bookmark.value FROM subevent " +
                "INNER JOIN bookmark ON  " +
                "bookmark.link=subevent._id" +
                " AND bookmark.link=" + entity_id +
                " AND bookmark.mode='subevent' " +
                " AND bookmark.type = 'accessed'" +
                " AND bookmark.from_person = " + User.getParticipantId(event_slug) +
                " AND bookmark.active = 1 " +
                " AND bookmark.value = 1 " +
                " AND bookmark.event_slug = '" + event_slug + "'";

        Cursor cursor = mSqliteDatabase.rawQuery(raw, null);
        boolean value = cursor.getCount() > 0;
        cursor.close();
        return value;
    }

    /**
     * Lists upcoming published subevents of the parent event named by the 'event_parent' resource,
     * leaving out the subevent whose slug is the current event, with the same user_level bitmask
     * test. The LIKE clause and its argument both depend on the same isEmpty test, so placeholders
     * and bind arguments always match.
     */
    public Cursor retrieveAllFutureSubeventsByType(String type, String search) {
        String parent_slug = ResourceManager.getString("event_parent", AppgradeApplication.getCurrentEventSlug());
        String query = "SELECT subevent.* "
                + " FROM subevent"
                + " WHERE subevent.type = '" + type + "' "
                + " AND subevent.end_time > " + Calendar.getInstance().getTimeInMillis() / 1000
                + " AND subevent.event_slug = '" + parent_slug + "'"
                + " AND subevent.slug != '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " AND subevent.pub_time < " + Calendar.getInstance().getTimeInMillis() / 1000
                + " AND (subevent.user_level = 0  OR subevent.user_level & " + User.getPremium() + ")"
                + (TextUtils.isEmpty(search) ? "" : " AND subevent.search_ascii LIKE ?")
                + " GROUP BY subevent._id ORDER BY subevent.start_time ASC, subevent.name ASC";

        if (!TextUtils.isEmpty(search)) {
            return mSqliteDatabase.rawQuery(query, new String[]{"%" + search + "%"});
        } else {
            return mSqliteDatabase.rawQuery(query, null);
        }
    }

    /**
     * True when any published subevent of this type in the current event has already ended;
     * pub_time and end_time are compared with now in seconds.
     */
    public boolean hasAnyPastSubeventByType(String type) {
        String query = "SELECT subevent.* "
                + " FROM subevent"
                + " WHERE subevent.type = '" + type + "' "
                + " AND subevent.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " AND subevent.pub_time < " + Calendar.getInstance().getTimeInMillis() / 1000
                + " AND subevent.end_time < " + Calendar.getInstance().getTimeInMillis() / 1000;
        Cursor cursor = mSqliteDatabase.rawQuery(query, null);
        boolean value = cursor.getCount() > 0;
        cursor.close();
        return value;
    }

    /**
     * True when another session with an active 'rsvp' bookmark in the current event overlaps the
     * range. startdate and enddate arrive in milliseconds and are divided by 1000 to match the
     * stored seconds. The three clauses catch a session starting inside the range, ending inside
     * it, or enclosing it. Example: range 3600000 to 7200000 ms (3600 to 7200 s); a session 3000
     * to 4000 s matches the second clause, while one from 7200 to 8000 s only touches the end and
     * does not match.
     */
    public boolean hasAnyOnGoingConflict(long id, long startdate, long enddate) {
        String query = "SELECT ongoing._id "
                + " FROM ongoing"
                + " INNER JOIN bookmark ON bookmark.mode = 'ongoing' AND bookmark.link = ongoing._id AND bookmark.type = 'rsvp' AND bookmark.event_slug = '"
                + AppgradeApplication.getCurrentEventSlug() + "' AND bookmark.active = 1 "
                + " WHERE ongoing.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " AND ongoing._id != '" + id + "'"
                + " AND ((ongoing.startdate > " + startdate / 1000 + " AND ongoing.startdate < " + enddate / 1000 + ")"
                + " OR (ongoing.enddate > " + startdate / 1000 + " AND ongoing.enddate < " + enddate / 1000 + ")"
                + " OR (ongoing.startdate <= " + startdate / 1000 + " AND ongoing.enddate >= " + enddate / 1000 + "))";
        Cursor cursor = mSqliteDatabase.rawQuery(query, null);
        boolean value = cursor.getCount() > 0;
        cursor.close();
        return value;
    }

    /**
     * Pages 20 companies at a time with favorite, visited and recommendation flags, one colored
     * category and note_relation_link, which is non-NULL when a note is attached. type goes inside
     * IN ( ), so it is a list of quoted values such as 'a','b'. The favorite and recommendation
     * joins turn INNER with their show-only flag; the visited join is always LEFT.
     */
    public Cursor retrieveAllCompaniesByType(long page, String type, String queryComplement,
                                             boolean showOnlyFavorite, boolean showOnlyRecommendation, String categoryIds, String search) {

        String categoryQuery;
        if (TextUtils.isEmpty(categoryIds)) {
            categoryQuery = "";
        } else {
            // categoryIds is a comma-separated id list inside IN ( ); the INNER JOIN keeps
            // companies in any of those categories, and an empty string leaves the filter out.
            categoryQuery = " INNER JOIN categoryRelation" +
                    " ON  categoryRelation.link=company._id" +
                    " AND categoryRelation.mode= 'company'" +
                    " AND categoryRelation.category_id IN ( " + categoryIds + " )" +
                    "  AND categoryRelation.event_slug = company.event_slug";
        }

        final String categoryRelationTableName = "categoryRelation2";
        final String categoryTableName = "category";
        // Joins one category with a non-empty color per company, LEFT so companies without one
        // keep NULL category_name and category_color.
        String categoryRelationTable = " LEFT JOIN ( SELECT "
                + categoryTableName + ".name," + categoryTableName + ".color"
                + "," + categoryRelationTableName + ".mode," + categoryRelationTableName + ".link"
                + "," + categoryRelationTableName + ".event_slug"
                + " FROM category AS " + categoryTableName +
                " INNER JOIN categoryRelation" +
                " AS " + categoryRelationTableName + " ON "
                + categoryTableName + "._id = " + categoryRelationTableName + ".category_id"
                + " AND " + categoryTableName + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " WHERE " + categoryTableName + ".color NOT NULL "
                + " AND " + categoryTableName + ".color!= '') "
                + "AS companyCategoryRelation ON "
                + " companyCategoryRelation.mode = 'company'"
                + " AND companyCategoryRelation.link = company._id" +
                " AND companyCategoryRelation.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        String joinType = showOnlyRecommendation ? " INNER JOIN " : " LEFT JOIN ";
        final String bookmarkTableNameRecommendation = "bookmarkrecommendation";
        String bookmarksQueryRecommendation = joinType
                + "bookmark AS " + bookmarkTableNameRecommendation + " ON "
                + " " + bookmarkTableNameRecommendation + ".link=company._id AND "
                + bookmarkTableNameRecommendation + ".mode='company' "
                + " AND " + bookmarkTableNameRecommendation + ".type = 'recommendation'"
                + " AND " + bookmarkTableNameRecommendation + ".active = 1 "
                + " AND " + bookmarkTableNameRecommendation + ".event_slug = company.event_slug";


        joinType = showOnlyFavorite ? " INNER JOIN " : " LEFT JOIN ";
        final String bookmarkTableNameFavorite = "bookmarkfavorite";
        String bookmarksQueryFavorite = joinType
                + "bookmark AS " + bookmarkTableNameFavorite + " ON "
                + " " + bookmarkTableNameFavorite + ".link=company._id AND "
                + bookmarkTableNameFavorite + ".mode='company' "
                + " AND " + bookmarkTableNameFavorite + ".type = 'favorite'"
                + " AND " + bookmarkTableNameFavorite + ".active = 1 "
                + " AND " + bookmarkTableNameFavorite + ".event_slug = company.event_slug";

        final String bookmarkTableNameVisited = "bookmarkvisited";
        String bookmarksQueryVisit = " LEFT JOIN bookmark AS " + bookmarkTableNameVisited + " ON "
                + " " + bookmarkTableNameVisited + ".link=company._id AND "
                + bookmarkTableNameVisited + ".mode='company' "
                + " AND " + bookmarkTableNameVisited + ".type = 'visited'"
                + " AND " + bookmarkTableNameVisited + ".active = 1 "
                + " AND " + bookmarkTableNameVisited + ".event_slug = company.event_slug";

        String notesQuery = " LEFT JOIN note_relation ON  note_relation.link="
                + "company._id"
                + " AND note_relation.mode"
                + " ='company' "
                + " AND note_relation.event_slug = "
                + "company.event_slug";

        // GROUP BY company._id collapses the duplicates produced by several notes, categories or
        // bookmarks on one company. Page 1 gives OFFSET 20.
        final String query = "SELECT company.*, note_relation.link AS note_relation_link, "
                + bookmarkTableNameFavorite + ".active AS favorite, "
                + bookmarkTableNameVisited + ".active AS visited, "
                + bookmarkTableNameRecommendation + ".active AS recommendation, "
                + "companyCategoryRelation.name AS category_name, "
                + "companyCategoryRelation.color AS category_color" +
                " FROM company"
                + categoryQuery
                + notesQuery
                + bookmarksQueryFavorite
                + bookmarksQueryVisit
                + bookmarksQueryRecommendation
                + categoryRelationTable
                + " WHERE company.type"
                + " IN (" + type + ")" + queryComplement
                + " AND company.name NOT NULL "
                + " AND company.name!= '' "
                + " AND company.event_slug"
                + " = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " GROUP BY company._id"
                + " ORDER BY company.name"
                + " COLLATE LOCALIZED ASC" + " LIMIT 20" +
                " OFFSET " + 20L * page;


        // With a non-empty search, %search% binds to the single ? that queryComplement must
        // contain.
        if (!TextUtils.isEmpty(search)) {
            return mSqliteDatabase.rawQuery(query, new String[]{"%" + search + "%"});
        } else {
            return mSqliteDatabase.rawQuery(query, null);
        }
    }

    /**
     * Returns ids of places whose company has an active favorite bookmark in the same event. There
     * is no DISTINCT or GROUP BY, so a place is listed once per matching company and bookmark.
     */
    public Cursor retrieveAllFavoriteCompaniesWithPlace() {
        final String query = "SELECT place._id "
                + " FROM place"
                + " INNER JOIN rel_company_place ON  rel_company_place.place_id=place._id AND rel_company_place.event_slug = place.event_slug "
                + " INNER JOIN bookmark ON  bookmark.link=rel_company_place.company_id"
                + " AND bookmark.mode = 'company' "
                + " AND bookmark.type = 'favorite' "
                + " AND bookmark.active = 1 "
                + " AND bookmark.event_slug = place.event_slug"
                + " WHERE place.event_slug"
                + " = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Same as retrieveAllFavoriteCompaniesWithPlace for 'visited' bookmarks.
     */
    public Cursor retrieveAllVisitedCompaniesWithPlace() {
        String query = "SELECT place._id "
                + " FROM place"
                + " INNER JOIN rel_company_place ON  rel_company_place.place_id=place._id AND rel_company_place.event_slug = place.event_slug "
                + " INNER JOIN bookmark ON  bookmark.link=rel_company_place.company_id"
                + " AND bookmark.mode = 'company' "
                + " AND bookmark.type = 'visited' "
                + " AND bookmark.active = 1 "
                + " AND bookmark.event_slug = place.event_slug"
                + " WHERE place.event_slug"
                + " = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Same lookup in the current event.
     */
    public Cursor retrieveCompanyById(long company_id) {
        return retrieveCompanyById(company_id,
                AppgradeApplication.getCurrentEventSlug());
    }

    /**
     * Both joins are LEFT, so a company without a place still comes back with place_name and
     * place__id NULL; a company linked to two places yields two rows.
     */
    public Cursor retrieveCompanyById(long company_id, String event_slug) {
        String query = "SELECT company.*, "
                + "place.name AS place_name, "
                + "place._id AS place__id"
                + " FROM company LEFT JOIN "
                + "rel_company_place ON  "
                + "rel_company_place.company_id"
                + "=company._id AND "
                + "rel_company_place.event_slug"
                + " = company.event_slug"
                + " LEFT JOIN place ON "
                + " place._id="
                + "rel_company_place.place_id AND "
                + "place.event_slug = "
                + "company.event_slug"
                + " WHERE company._id"
                + "= ?"
                + " AND company.event_slug"
                + " = '" + event_slug + "'";
        return mSqliteDatabase.rawQuery(query, new String[]{String.valueOf
                (company_id)});
    }

    /**
     * Returns every active bookmark, of any type, on the entity in the given event, matched on
     * link and mode.
     */
    public Cursor retrieveBookmarkByEntityId(Entity entity, String eventSlug) {
        final String query = "SELECT * FROM bookmark"
                + " WHERE link"
                + "='" + entity.getId() + "' "
                + "AND mode"
                + "='" + entity.getEntity() + "' AND active = 1 "
                + "AND event_slug = '" + eventSlug + "'";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Same lookup in the current event.
     */
    public Cursor retrieveBookmarkByAsyncEntityId(AsyncEntity entity) {
        return retrieveBookmarkByAsyncEntityId(entity,
                AppgradeApplication.getCurrentEventSlug());
    }

    /**
     * Finds the entity's bookmarks either through temp_link equal to its local id or through link
     * equal to its ralf_id; the link != '0' guard stops a ralf_id of 0 from matching every
     * bookmark whose link is '0'.
     */
    public Cursor retrieveBookmarkByAsyncEntityId(AsyncEntity entity, String eventSlug) {
        final String query = "SELECT * FROM bookmark"
                +
                " WHERE (temp_link"
                + "=" + entity.getId() + " OR " + "(link"
                + "='" + entity.getRalfId() + "' AND link!='0')) "
                + "AND mode"
                + "='" + entity.getEntity() + "' AND active = 1 "
                + "AND event_slug = '"
                + eventSlug + "'";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Returns the active 'comment' bookmarks on the entity with author name and photo, oldest
     * first. The INNER JOIN drops comments whose from_person has no person row in the same event.
     */
    public Cursor retrieveCommentsByEntityId(Interaction interactionEntity) {
        final String query = "SELECT bookmark"
                + ".*,person.name AS person_name,"
                + "person.photo AS person_photo FROM bookmark"
                + " INNER JOIN person ON "
                + " person."
                + "_id=bookmark.from_person "
                + "AND person."
                + "event_slug = bookmark.event_slug "
                + "WHERE bookmark.link"
                + "='" + interactionEntity.getId() + "' "
                + "AND bookmark.mode"
                + "='" + interactionEntity.getEntity() + "' "
                + "AND bookmark.active= 1 "
                + "AND bookmark.type"
                + "='comment' "
                + "AND bookmark.event_slug = '" + interactionEntity.getEventSlug() + "' "
                + "ORDER BY pub_date";

        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Rewrites the bookmark row matched by local _id and event_slug. temp_link and event_slug are
     * not among the values, so they keep whatever is stored.
     */
    public void updateBookmark(Bookmark bookmark) {
        mSqliteDatabase.beginTransactionNonExclusive();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ralf_id", bookmark.getRalfId());
        contentValues.put("ext_id", bookmark.getExtId());
        contentValues.put("active", bookmark.getActive());
        contentValues.put("name", bookmark.getName());
        contentValues.put("info", bookmark.getInfo());
        contentValues.put("value", bookmark.getValue());
        contentValues.put("mode", bookmark.getMode());
        contentValues.put("link", bookmark.getLink());
        contentValues.put("type", bookmark.getType());
        contentValues.put("sync", bookmark.isSynced());
        contentValues.put("last_update", bookmark.getLastUpdate());
        contentValues.put("from_person", bookmark.getFromPerson());
        contentValues.put("pub_date", bookmark.getPubDate());

        mSqliteDatabase.update("bookmark", contentValues,
                "_id=? " +
                        " AND event_slug =?", new String[]{String.valueOf(bookmark.getId()),
                        bookmark.getEventSlug()});
        mSqliteDatabase.setTransactionSuccessful();
        mSqliteDatabase.endTransaction();
    }

    /**
     * Inserts a bookmark for event_slug and returns the new local _id from AUTOINCREMENT. insert
     * returns -1 on failure, for example when value, mode or link is null, since those columns are
     * NOT NULL.
     */
    public long createBookmark(Bookmark bookmark, String event_slug) {
        mSqliteDatabase.beginTransactionNonExclusive();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ralf_id", bookmark.getRalfId());
        contentValues.put("ext_id", bookmark.getExtId());
        contentValues.put("active", bookmark.getActive());
        contentValues.put("name", bookmark.getName());
        contentValues.put("info", bookmark.getInfo());
        contentValues.put("value", bookmark.getValue());
        contentValues.put("mode", bookmark.getMode());
        contentValues.put("link", bookmark.getLink());
        contentValues.put("temp_link", bookmark.getTempLink());
        contentValues.put("type", bookmark.getType());
        contentValues.put("sync", bookmark.isSynced());
        contentValues.put("last_update", bookmark.getLastUpdate());
        contentValues.put("from_person", bookmark.getFromPerson());
        contentValues.put("pub_date", bookmark.getPubDate());
        contentValues.put("event_slug", event_slug);

        final long result = mSqliteDatabase.insert("bookmark", "_id", contentValues);
        mSqliteDatabase.setTransactionSuccessful();
        mSqliteDatabase.endTransaction();
        return result;
    }

    /**
     * Deletes one bookmark by local _id and the bookmark's own event_slug.
     */
    public void deleteBookmark(Bookmark bookmark) {
        mSqliteDatabase.beginTransactionNonExclusive();
        mSqliteDatabase.delete("bookmark",
                "_id=? " +
                        " AND event_slug =?", new String[]{String.valueOf
                        (bookmark.getId()), bookmark.getEventSlug()});
        mSqliteDatabase.setTransactionSuccessful();
        mSqliteDatabase.endTransaction();
    }

    /**
     * Writes an absolute count. CONFLICT_REPLACE on the (type, mode, link, event_slug) primary key
     * replaces any earlier row, so repeated calls leave one row per entity and type.
     */
    public void updateBookmarkCount(String type, Entity entity, int count) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("event_slug", entity.getEventSlug());
        contentValues.put("type", type);
        contentValues.put("mode", entity.getEntity());
        contentValues.put("link", entity.getId());
        contentValues.put("count", count);
        mSqliteDatabase.insertWithOnConflict("bookmark_count",
                "mode", contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Adjusts an existing count by one. When no row exists the UPDATE matches nothing and no count
     * is created, and nothing keeps the count from going below 0.
     */
    public void updateBookmarkCount(String type, Entity entity, boolean increment) {
        String query = "UPDATE bookmark_count SET count = count"
                + (increment ? " + 1 " : " - 1")
                + " WHERE event_slug = '" + entity.getEventSlug() + "'"
                + " AND type = '" + type + "'"
                + " AND mode = '" + entity.getEntity() + "'"
                + " AND link = " + entity.getId();
        mSqliteDatabase.execSQL(query);
    }

    /**
     * Substring search on search_ascii in the current event, sorted by name. SQLite's LIKE ignores
     * case for ASCII letters, and % or _ in the caller's text still act as wildcards because they
     * are passed inside the pattern.
     */
    public Cursor getCompaniesMatches(String query) {
        String selection = "search_ascii LIKE ? AND event_slug = ?";
        String[] selectionArgs = {"%" + query + "%", AppgradeApplication.getCurrentEventSlug()};
        return mSqliteDatabase.query("company", new String[]{"_id", "name"}, selection, selectionArgs, null, null,
                "name");
    }

    /**
     * Returns name, _id and photo of the company placed on one stand of the current event;
     * place._id is compared with the id written as quoted text.
     */
    public Cursor retrieveCompanyByStandId(long stand_id) {
        String query = "SELECT company.name, company._id, company.photo FROM company"
                + " INNER JOIN rel_company_place ON  rel_company_place.company_id=company._id AND rel_company_place.event_slug = company.event_slug"
                + " INNER JOIN place ON  place._id=rel_company_place.place_id AND place._id='" + stand_id + "' "
                + " AND place.event_slug = company.event_slug"
                + " WHERE company.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * The INNER JOINs return only companies with at least one place; GROUP BY leaves one row per
     * company, with place__id from one of its places. The LIKE clause and its argument are added
     * together, only for a non-empty query.
     */
    public Cursor retrieveCompaniesWithPlaces(String query) {
        String nameFilter = TextUtils.isEmpty(query) ? "" : " AND company.name LIKE ?";
        String rawQuery = "SELECT company.*, place._id AS place__id FROM company"
                + " INNER JOIN rel_company_place ON  rel_company_place.company_id=company._id AND rel_company_place.event_slug = company.event_slug"
                + " INNER JOIN place ON  place._id=rel_company_place.place_id AND place.event_slug = company.event_slug"
                + " WHERE company.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" + nameFilter
                + " GROUP BY company._id ORDER BY name COLLATE LOCALIZED ASC";
        String[] selectionArgs = TextUtils.isEmpty(query) ? null : new String[]{"%" + query + "%"};
        return mSqliteDatabase.rawQuery(rawQuery, selectionArgs);
    }

    /**
     * Returns the link of the current event's floorplan menu rows.
     */
    public Cursor retrieveFloorplanType() {
        String rawQuery = "SELECT link FROM menu WHERE mode = 'floorplan' AND event_slug = '"
                + AppgradeApplication.getCurrentEventSlug() + "'";
        return mSqliteDatabase.rawQuery(rawQuery, null);
    }

    /**
     * Returns the info of the current event's 'background_image' entity meta.
     */
    public Cursor retrieveFloorplanImageUrl() {
        String query = "SELECT info FROM meta WHERE name='background_image' AND type='entity_meta' AND event_slug = '"
                + AppgradeApplication.getCurrentEventSlug() + "'";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Lists the categories tied to one entity row through categoryRelation in eventSlug;
     * entityTable is used only as the relation's mode value.
     */
    public Cursor retrieveCategoryByEntityId(String entityTable, long entityId, String eventSlug) {
        String query = "SELECT category.*  FROM category"
                + " INNER JOIN categoryRelation ON  categoryRelation.category_id = category._id"
                + " AND categoryRelation.mode= '" + entityTable + "'"
                + " AND categoryRelation.link = " + entityId
                + " AND categoryRelation.event_slug = '" + eventSlug + "'"
                + " WHERE category.event_slug = '" + eventSlug + "'"
                + " GROUP BY category._id ORDER BY category.name";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * entityName is both the categoryRelation.mode value and the table joined, so it must name a
     * table with _id, event_slug and type. Keeps categories with a non-zero parent used by at
     * least one entity of entityType, ordered by parent, then name.
     */
    public Cursor retrieveSubcategoryByEntity(String entityName, String entityType) {
        String query = "SELECT category.*  FROM category"
                + " INNER JOIN categoryRelation ON  categoryRelation.category_id = category._id"
                + " AND categoryRelation.mode= '" + entityName + "' "
                + " AND categoryRelation.event_slug = category.event_slug"
                + " INNER JOIN " + entityName + " ON  " + entityName + "._id=categoryRelation.link"
                + " AND  " + entityName + ".event_slug=categoryRelation.event_slug"
                + " AND " + entityName + ".type='" + entityType + "' "
                + " WHERE category.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " AND category.parent !=0 GROUP BY category._id ORDER BY category.parent, category.name";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Same join without the parent filter: every category used by at least one entity of that
     * type.
     */
    public Cursor retrieveCategoryByEntity(String entityName, String entityType) {
        String query = "SELECT category.*  FROM category"
                + " INNER JOIN categoryRelation ON  categoryRelation.category_id = category._id"
                + " AND categoryRelation.mode= '" + entityName + "' "
                + " AND categoryRelation.event_slug = category.event_slug"
                + " INNER JOIN " + entityName + " ON  " + entityName + "._id=categoryRelation.link"
                + " AND  " + entityName + ".event_slug=categoryRelation.event_slug"
                + " AND " + entityName + ".type='" + entityType + "' "
                + " WHERE category.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " GROUP BY category._id ORDER BY category.name";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Returns top-level categories (parent 0 or NULL) of the current event whose _id appears as
     * the parent value of some category.
     */
    public Cursor retrieveSuperCategoryByEntity() {
        String query = "SELECT *  FROM category WHERE _id IN ( SELECT DISTINCT(parent) FROM category"
                + " WHERE (parent != 0 OR parent IS NOT NULL) AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "')"
                + " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " AND (parent =0 OR parent IS NULL) GROUP BY _id ORDER BY name";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Same as retrieveSuperCategoryByEntity for eventSlug, keeping only categories with
     * login_option above 0.
     */
    public Cursor retrieveLoginOptionSuperCategories(String eventSlug) {
        String query = "SELECT *  FROM category WHERE _id IN ( SELECT DISTINCT(parent) FROM category"
                + " WHERE (parent != 0 OR parent IS NOT NULL) AND event_slug = '" + eventSlug + "')"
                + " AND event_slug = '" + eventSlug + "'"
                + " AND (parent =0 OR parent IS NULL) AND login_option >0 GROUP BY _id ORDER BY name";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * True when some top-level category with login_option above 1 is not the parent of any
     * selected category. Example: top-level A and B both with login_option 2 and
     * selectedCategories [5], where category 5 has parent A; B is not covered, the count is 1 and
     * the result is true. An empty list gives IN (), which SQLite accepts and matches nothing, so
     * every such category counts.
     */
    public boolean hasRequiredLoginOptionSuperCategoriesNotSelected(String eventSlug, List<Long> selectedCategories) {
        boolean hasRequiredNotSelected = false;
        String query = "SELECT COUNT(*)  FROM category WHERE _id NOT IN ( SELECT DISTINCT(parent) FROM category"
                + " WHERE (parent != 0 OR parent IS NOT NULL) AND event_slug = '" + eventSlug + "'"
                + " AND _id IN (" + TextUtils.join(",", selectedCategories) + "))"
                + " AND event_slug = '" + eventSlug + "'"
                + " AND (parent =0 OR parent IS NULL) AND login_option > 1";
        Cursor cursorCount = mSqliteDatabase.rawQuery(query, null);
        cursorCount.moveToFirst();
        if (cursorCount.getInt(0) > 0) {
            hasRequiredNotSelected = true;
        }
        cursorCount.close();
        return hasRequiredNotSelected;
    }

    /**
     * Lists categories of eventSlug that have a non-zero, non-NULL parent, by name; the bare _id
     * test also drops a row whose _id is 0.
     */
    public Cursor retrieveLoginOptionSubCategories(String eventSlug) {
        String query = "SELECT *  FROM category WHERE _id AND event_slug = '" + eventSlug + "'"
                + " AND (parent != 0 AND parent IS NOT NULL) GROUP BY _id ORDER BY name";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * True when any category of eventSlug has login_option above 0; COUNT(*) gives one row, so
     * moveToFirst succeeds.
     */
    public boolean hasLoginOptionCategories(String eventSlug) {
        boolean hasLoginOptions = false;
        Cursor cursorCount = mSqliteDatabase.rawQuery("SELECT COUNT(*) FROM category WHERE event_slug = '" + eventSlug
                + "' AND login_option > 0", null);
        cursorCount.moveToFirst();
        if (cursorCount.getInt(0) > 0) {
            hasLoginOptions = true;
        }
        cursorCount.close();
        return hasLoginOptions;
    }

    /**
     * Returns the categoryRelation rows that tie the participant of eventSlug to categories.
     */
    public Cursor retrieveMyInterests(String eventSlug) {
        String query = "SELECT * FROM categoryRelation WHERE mode = 'person' AND link = "
                + User.getParticipantId(eventSlug) + " AND event_slug = '" + eventSlug + "'";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Returns categories used by entities of the type that have parent 0 and are no category's
     * parent, so they stand outside any hierarchy; entityName must be a table, as in
     * retrieveSubcategoryByEntity.
     */
    public Cursor retrieveNoParentCategory(String entityName, String entityType) {
        String query = "SELECT category.*  FROM category"
                + " INNER JOIN categoryRelation ON  categoryRelation.category_id = category._id"
                + " AND categoryRelation.mode= '" + entityName + "' "
                + " AND categoryRelation.event_slug = category.event_slug"
                + " INNER JOIN " + entityName + " ON  " + entityName + "._id=categoryRelation.link"
                + " AND  " + entityName + ".event_slug=categoryRelation.event_slug"
                + " AND " + entityName + ".type='" + entityType + "' "
                + " WHERE category.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " AND category._id NOT IN (SELECT DISTINCT(parent) FROM category WHERE category.event_slug = '"
                + AppgradeApplication.getCurrentEventSlug() + "')"
                + " AND parent=0 GROUP BY category._id ORDER BY category.parent, category.name";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Lists categories of every event, with no event_slug filter, grouped by _id.
     */
    public Cursor retrieveAllCategories() {
        String query = "SELECT category.*  FROM category GROUP BY category._id ORDER BY category.parent, category.name";
        return mSqliteDatabase.rawQuery(query, null);
    }

    public Cursor retrievePlaceByCompanyId(long companyId) {
        // Same lookup in the current event.
        return retrievePlaceByCompanyId(companyId, AppgradeApplication.getCurrentEventSlug());
    }

    /**
     * Returns the places of one company in eventSlug along with that company's company_place_name.
     */
    public Cursor retrievePlaceByCompanyId(long companyId, String eventSlug) {
        String query = "SELECT place.*, company.company_place_name AS company_company_place_name FROM place"
                + " INNER JOIN rel_company_place ON  rel_company_place.place_id=place._id AND rel_company_place.event_slug = place.event_slug"
                + " INNER JOIN company ON  company._id=rel_company_place.company_id AND company._id=" + companyId
                + " AND company.event_slug = place.event_slug"
                + " WHERE place.event_slug = '" + eventSlug + "'";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Returns every non-floor place of the current event with its company, if any; GROUP BY
     * place._id keeps one company per place when several share it.
     */
    public Cursor retrieveAllStands() {
        String query = "SELECT place.*, company._id AS company__id, company.name AS company_name FROM place"
                + " LEFT JOIN rel_company_place ON  rel_company_place.place_id=place._id AND rel_company_place.event_slug = place.event_slug"
                + " LEFT JOIN company ON  company._id=rel_company_place.company_id AND company.event_slug = place.event_slug"
                + " WHERE place.type != 'floor' AND   place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " GROUP BY place._id";
        return mSqliteDatabase.rawQuery(query, null);
    }

    public Cursor retrievePlaceByType(String type) {
        // Returns _id, name, info and floor of the current event's places of one type.
        return mSqliteDatabase.query("place", new String[]{"_id", "name", "info", "floor"},
                "type = ? AND event_slug= ?", new String[]{type, AppgradeApplication.getCurrentEventSlug()}, null, null,
                null);
    }

    public Cursor retrievePlaceByTypeAndInfo(String type, String info) {
        // Same as retrievePlaceByType, also matching info exactly.
        return mSqliteDatabase.query("place", new String[]{"_id", "name", "info", "floor"},
                "type = ? AND info = ? AND event_slug = ?",
                new String[]{type, info, AppgradeApplication.getCurrentEventSlug()}, null, null, null);
    }

    /**
     * Returns one row per distinct (type, info) pair among places that are not walls, stands,
     * hidden walls or floors and have info, ordered by info. An empty query adds no LIKE clause
     * and passes null arguments.
     */
    public Cursor retrieveAllVisibleServicesName(String query) {
        String infoFilter = TextUtils.isEmpty(query) ? "" : " AND info LIKE ?";
        String rawQuery = "SELECT * FROM place WHERE type NOT IN ('wall','stand','hidden_wall', 'floor') "
                + " AND info IS NOT NULL "
                + " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" + infoFilter
                + " GROUP BY type, info ORDER BY info";
        String[] selectionArgs = TextUtils.isEmpty(query) ? null : new String[]{"%" + query + "%"};
        return mSqliteDatabase.rawQuery(rawQuery, selectionArgs);
    }

    /**
     * Runs the unfiltered service list and tests for any row.
     */
    public boolean hasAnyVisibleService() {
        Cursor cursor = retrieveAllVisibleServicesName("");
        boolean value = cursor.getCount() > 0;
        cursor.close();
        return value;
    }

    /**
     * True when the current event has any company at all; COUNT(*) gives one row.
     */
    public boolean hasExhibitors() {
        boolean hasExhibitors = false;
        Cursor cursorCount = mSqliteDatabase.rawQuery("SELECT COUNT(*) FROM company WHERE event_slug = '"
                + AppgradeApplication.getCurrentEventSlug() + "'", null);
        cursorCount.moveToFirst();
        if (cursorCount.getInt(0) > 0) {
            hasExhibitors = true;
        }
        cursorCount.close();
        return hasExhibitors;
    }

    /**
     * True when at least one place of the current event is linked to a company; LIMIT 1 stops
     * after the first such row.
     */
    public boolean hasExhibitorsWithStands() {
        String query = "SELECT company._id AS company__id FROM place"
                + " LEFT JOIN rel_company_place ON  rel_company_place.place_id=place._id AND rel_company_place.event_slug = place.event_slug"
                + " LEFT JOIN company ON  company._id=rel_company_place.company_id AND company.event_slug = place.event_slug"
                + " WHERE place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' AND company._id IS NOT NULL LIMIT 1";
        Cursor cursor = mSqliteDatabase.rawQuery(query, null);
        boolean value = cursor.getCount() > 0;
        cursor.close();
        return value;
    }

    /**
     * Returns one row with the largest x, y, height and width over the current event's places;
     * each value is NULL when the event has no place.
     */
    public Cursor retrieveMapMaxSize() {
        String query = "SELECT MAX(x) AS MAX_X, MAX(y) AS MAX_Y, MAX(height) AS MAX_HEIGHT, MAX(width) AS MAX_WIDTH "
                + " FROM place WHERE place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Reads one advertisement of the current event by _id.
     */
    public Cursor retrieveAdvertisementById(long id) {
        return mSqliteDatabase.query("advertisement", new String[]{"_id", "type", "link", "mode", "photo"},
                "_id = ? AND event_slug= ?",
                new String[]{String.valueOf(id), AppgradeApplication.getCurrentEventSlug()}, null, null, null);
    }

    /**
     * Lists the current event's advertisements of one type.
     */
    public Cursor retrieveAdvertisementsByType(String type) {
        return mSqliteDatabase.query("advertisement", new String[]{"_id", "type", "link", "mode", "photo"},
                "type = ? AND event_slug= ?", new String[]{type, AppgradeApplication.getCurrentEventSlug()}, null, null,
                null);
    }

    /**
     * Pages 20 products at a time with a thumbnail source, favorite and recommendation flags and
     * one colored category. product.name != '' also drops NULL names, since comparing NULL gives
     * NULL rather than true. Page 1 gives OFFSET 20, and a non-empty search binds to the single ?
     * that queryComplement must contain.
     */
    public Cursor retrieveAllProducts(long page, String type, String queryComplement, boolean showOnlyFavorite,
                                      boolean showOnlyRecommendation, String categoryIds, String search) {
        String joinType = showOnlyRecommendation ? " INNER JOIN " : " LEFT JOIN ";
        final String bookmarkTableNameRecommendation = "bookmarkrecommendation";
        String bookmarksQueryRecommendation = joinType
                + "bookmark AS " + bookmarkTableNameRecommendation + " ON "
                + " " + bookmarkTableNameRecommendation + ".link=product._id AND "
                + bookmarkTableNameRecommendation + ".mode='product' "
                + " AND " + bookmarkTableNameRecommendation + ".type = 'recommendation' AND " + bookmarkTableNameRecommendation + ".active = 1 "
                + " AND " + bookmarkTableNameRecommendation + ".event_slug = product.event_slug";

        final String bookmarkTableNameFavorite = "bookmarkfavorite";
        joinType = showOnlyFavorite ? " INNER JOIN " : " LEFT JOIN ";
        String bookmarksQueryFavorite = joinType
                + "bookmark AS " + bookmarkTableNameFavorite + " ON "
                + " " + bookmarkTableNameFavorite + ".link=product._id AND "
                + bookmarkTableNameFavorite + ".mode='product' "
                + " AND " + bookmarkTableNameFavorite + ".type = 'favorite' AND " + bookmarkTableNameFavorite + ".active = 1 "
                + " AND " + bookmarkTableNameFavorite + ".event_slug = product.event_slug";

        String categoryQuery;
        if (TextUtils.isEmpty(categoryIds)) {
            categoryQuery = "";
        } else {
            // categoryIds is a comma-separated id list inside IN ( ); an empty string skips the
            // filter.
            categoryQuery = " INNER JOIN categoryRelation ON  categoryRelation.link=product._id AND categoryRelation.mode= 'product' AND categoryRelation.category_id IN ( "
                    + categoryIds + " )  AND categoryRelation.event_slug = product.event_slug";
        }

        final String categoryRelationTableName = "categoryRelation2";
        final String categoryTableName = "category";
        String categoryRelationTable = " LEFT JOIN ( SELECT "
                + categoryTableName + ".name," + categoryTableName + ".color"
                + "," + categoryRelationTableName + ".mode," + categoryRelationTableName + ".link"
                + "," + categoryRelationTableName + ".event_slug"
                + " FROM category AS " + categoryTableName +
                " INNER JOIN categoryRelation" +
                " AS " + categoryRelationTableName + " ON "
                + categoryTableName + "._id = " + categoryRelationTableName + ".category_id"
                + " AND " + categoryTableName + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " WHERE " + categoryTableName + ".color NOT NULL "
                + " AND " + categoryTableName + ".color!= '') "
                + "AS productCategoryRelation ON "
                + " productCategoryRelation.mode = 'product' AND productCategoryRelation.link = product._id"
                + " AND productCategoryRelation.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        String query = "SELECT product.*, attachment.source, " + bookmarkTableNameFavorite + ".active AS favorite,"
                + bookmarkTableNameRecommendation + ".active AS recommendation, "
                + "productCategoryRelation.name AS category_name, productCategoryRelation.color AS category_color"
                + " FROM product"
                + categoryRelationTable
                + " LEFT JOIN attachment ON  attachment.link = product._id AND attachment.type = 'thumbnail' AND attachment.mode = 'product' AND attachment.event_slug = product.event_slug"
                + categoryQuery
                + bookmarksQueryFavorite
                + bookmarksQueryRecommendation
                + " WHERE product.type ='" + type + "' " + queryComplement
                + " AND product.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " AND product.name != ''  GROUP BY product._id ORDER BY product.name COLLATE LOCALIZED ASC LIMIT 20 OFFSET "
                + 20L * page;

        if (!TextUtils.isEmpty(search)) {
            return mSqliteDatabase.rawQuery(query, new String[]{"%" + search + "%"});
        } else {
            return mSqliteDatabase.rawQuery(query, null);
        }
    }

    /**
     * Returns one product with its thumbnail and with company and place columns looked up through
     * product.company and product.place; those joins are LEFT, so missing links give NULLs.
     */
    public Cursor retrieveProductById(long product_id, String eventSlug) {
        String query = "SELECT product.*, attachment.source,company.name AS company_name, company._id AS company__id,"
                + " company.company_place_name AS company_company_place_name, company.photo AS company_photo,"
                + " place.name AS place_name, place._id AS place__id FROM product"
                + " LEFT JOIN attachment ON  attachment.link=product._id AND attachment.type = 'thumbnail' AND attachment.mode = 'product' "
                + " AND attachment.event_slug = product.event_slug"
                + " LEFT JOIN company ON  company._id=product.company AND company.event_slug = product.event_slug"
                + " LEFT JOIN place ON  place._id=product.place AND place.event_slug = product.event_slug"
                + " WHERE product._id=" + product_id + " AND product.event_slug = '" + eventSlug + "'";
        return mSqliteDatabase.rawQuery(query, null);
    }

    public Cursor retrieveAttachmentsByProductId(long product_id, String attachment_type) {
        // Same lookup in the current event.
        return retrieveAttachmentsByProductId(product_id, attachment_type, AppgradeApplication.getCurrentEventSlug());
    }

    public Cursor retrieveAttachmentsByProductId(long product_id, String attachment_type, String eventSlug) {
        // Returns the non-empty sources of one product's attachments of one attachment type in
        // eventSlug.
        return mSqliteDatabase.query("attachment", new String[]{"source"},
                "link=? AND mode=? AND type =? AND source <> '' AND event_slug = ?",
                new String[]{String.valueOf(product_id), "product", attachment_type, eventSlug}, null, null, null);
    }

    public Cursor retrieveAttachmentsByEntityId(String entityName, long entityId, String eventSlug) {
        // Returns source and type of every non-empty attachment of one entity in eventSlug.
        return mSqliteDatabase.query("attachment", new String[]{"source", "type"},
                "link=? AND mode=? AND source <> '' AND event_slug = ?",
                new String[]{String.valueOf(entityId), entityName, eventSlug}, null, null, null);
    }

    public Cursor retrieveAttachmentsByEntityIdFromParent(String entityName, long entityId) {
        // Same as retrieveAttachmentsByEntityId, but reads the app event slug rather than a passed
        // or current one.
        return mSqliteDatabase.query("attachment", new String[]{"source", "type"},
                "link=? AND mode=? AND source <> '' AND event_slug = ?",
                new String[]{String.valueOf(entityId), entityName, AppgradeApplication.getAppEventSlug()}, null, null,
                null);
    }

    /**
     * Returns ongoing sessions of one type with favorite, recommendation and rsvp flags and one
     * colored category, sorted by start, then name. all = true drops paging; otherwise page n
     * starts at OFFSET 20n. The category subquery aliases category as category2, and a non-empty
     * search binds to the ? in queryComplement.
     */
    public Cursor retrieveAllCalendarOnGoingsByType(long page, boolean all, String type, String queryComplement,
                                                    boolean showOnlyFavorite, boolean showOnlyRecommendation, String categoryIds, String search) {
        String categoryQuery;
        if (TextUtils.isEmpty(categoryIds)) {
            categoryQuery = "";
        } else {
            // categoryIds is a comma-separated id list inside IN ( ); an empty string leaves the
            // join out.
            categoryQuery = " INNER JOIN categoryRelation ON  categoryRelation.link=ongoing._id AND categoryRelation.mode= 'ongoing' AND categoryRelation.category_id IN ( "
                    + categoryIds + " )  AND categoryRelation.event_slug = ongoing.event_slug";
        }

        String joinType = showOnlyRecommendation ? " INNER JOIN " : " LEFT JOIN ";
        final String bookmarkTableNameRecommendation = "bookmarkrecommendation";
        String bookmarksQueryRecommendation = joinType
                + "bookmark AS " + bookmarkTableNameRecommendation + " ON "
                + bookmarkTableNameRecommendation + ".link=ongoing._id AND "
                + bookmarkTableNameRecommendation + ".mode='ongoing' "
                + " AND " + bookmarkTableNameRecommendation + ".type = 'recommendation' AND " + bookmarkTableNameRecommendation + ".active = 1 "
                + " AND " + bookmarkTableNameRecommendation + ".event_slug = ongoing.event_slug";

        final String bookmarkTableNameFavorite = "bookmarkfavorite";
        joinType = showOnlyFavorite ? " INNER JOIN " : " LEFT JOIN ";
        String bookmarksQueryFavorite = joinType
                + "bookmark AS " + bookmarkTableNameFavorite + " ON "
                + " " + bookmarkTableNameFavorite + ".link=ongoing._id AND "
                + bookmarkTableNameFavorite + ".mode='ongoing' "
                + " AND " + bookmarkTableNameFavorite + ".type = 'favorite' AND " + bookmarkTableNameFavorite + ".active = 1 "
                + " AND " + bookmarkTableNameFavorite + ".event_slug = ongoing.event_slug";

        // The rsvp join is always LEFT, so rsvp only marks sessions and never filters them.
        final String bookmarkTableNameRSVP = "bookmarkrsvp";
        String bookmarksQueryRSVP = " LEFT JOIN bookmark AS " + bookmarkTableNameRSVP + " ON "
                + " " + bookmarkTableNameRSVP + ".link=ongoing._id AND "
                + bookmarkTableNameRSVP + ".mode='ongoing' "
                + " AND " + bookmarkTableNameRSVP + ".type = 'rsvp' AND " + bookmarkTableNameRSVP + ".active = 1 "
                + " AND " + bookmarkTableNameRSVP + ".event_slug = ongoing.event_slug";

        final String categoryRelationTableName = "categoryRelation2";
        final String categoryTableName = "category2";
        String categoryRelationTable = " LEFT JOIN ( SELECT "
                + categoryTableName + ".name," + categoryTableName + ".color"
                + "," + categoryRelationTableName + ".mode," + categoryRelationTableName + ".link"
                + "," + categoryRelationTableName + ".event_slug"
                + " FROM category AS " + categoryTableName +
                " INNER JOIN categoryRelation" +
                " AS " + categoryRelationTableName + " ON "
                + categoryTableName + "._id = " + categoryRelationTableName + ".category_id"
                + " AND " + categoryTableName + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " WHERE " + categoryTableName + ".color NOT NULL "
                + " AND " + categoryTableName + ".color!= '') "
                + "AS ongoingCategoryRelation ON "
                + " ongoingCategoryRelation.mode = 'ongoing' AND ongoingCategoryRelation.link = ongoing._id"
                + " AND ongoingCategoryRelation.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        String query = "SELECT ongoing.* , " + bookmarkTableNameFavorite + ".active AS favorite, "
                + bookmarkTableNameRecommendation + ".active AS recommendation, "
                + bookmarkTableNameRSVP + ".active AS rsvp, "
                + "ongoingCategoryRelation.name AS category_name, ongoingCategoryRelation.color AS category_color"
                + " FROM ongoing"
                + categoryQuery
                + bookmarksQueryFavorite
                + bookmarksQueryRecommendation
                + bookmarksQueryRSVP
                + categoryRelationTable
                + " WHERE ongoing.type = '" + type + "' " + queryComplement
                + " AND ongoing.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " GROUP BY ongoing._id ORDER BY ongoing.startdate ASC, ongoing.name ASC";

        if (!all) {
            query += " LIMIT 20 OFFSET " + 20L * page;
        }

        if (!TextUtils.isEmpty(search)) {
            return mSqliteDatabase.rawQuery(query, new String[]{"%" + search + "%"});
        } else {
            return mSqliteDatabase.rawQuery(query, null);
        }
    }

    /**
     * Returns sessions of the type that have an active favorite or rsvp bookmark; GROUP BY keeps
     * one row when a session has both.
     */
    public Cursor retrieveAllCalendarOnGoingsByType(String type) {
        String[] bookmarkTypes = {"favorite", "rsvp"};
        // Joining with "','" yields favorite','rsvp, which the surrounding quotes below turn into
        // ('favorite','rsvp').
        String types = TextUtils.join("','", bookmarkTypes);
        String bookmarksQueryFavorite = " INNER JOIN bookmark ON  bookmark.link=ongoing._id AND bookmark.mode='ongoing' "
                + " AND bookmark.type IN ('" + types + "') AND bookmark.active = 1 "
                + " AND bookmark.event_slug = ongoing.event_slug";
        String query = "SELECT ongoing.* FROM ongoing" + bookmarksQueryFavorite
                + " WHERE ongoing.type = '" + type + "'"
                + " AND ongoing.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " GROUP BY ongoing._id ORDER BY ongoing.startdate ASC, ongoing.name ASC";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Returns sessions whose meta question_enable is '1', with counts of questions in status 2 or
     * 3 and of pending questions in status 0. With isOnGoingSession the session must have started
     * by currentDate and last until at least endDate; otherwise it must also have an enddate
     * before currentDate. Sessions without a category still appear, with category NULL.
     */
    public Cursor retrieveOnGoingSessionsByTime(Long currentDate, Long endDate, boolean isOnGoingSession) {
        String filterQuery;
        if (isOnGoingSession) {
            filterQuery = " WHERE ongoing.startdate <= " + currentDate + " AND ongoing.enddate >= " + endDate;
        } else {
            filterQuery = " WHERE ongoing.startdate <= " + currentDate + " AND ongoing.enddate >= " + endDate
                    + " AND ongoing.enddate < " + currentDate;
        }
        String metaTable = " INNER JOIN meta ON  meta.mode = 'ongoing' AND meta.link = ongoing._id"
                + " AND meta.name = 'question_enable' AND meta.info = '1'  AND meta.event_slug = ongoing.event_slug";
        String questionCount = " SELECT COUNT(_id) FROM question WHERE  question.link = ongoing._id AND question.mode = 'ongoing'"
                + " AND (question.status= 2   OR  question.status= 3)"
                + " AND question.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        String questionPendingCount = " SELECT COUNT(_id) FROM question WHERE  question.link = ongoing._id AND question.mode = 'ongoing'"
                + " AND question.status= 0"
                + " AND question.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        String categoryRelationTable = " LEFT JOIN categoryRelation ON  categoryRelation.mode = 'ongoing' AND categoryRelation.link = ongoing._id"
                + " AND categoryRelation.event_slug = ongoing.event_slug"
                + " LEFT JOIN category ON  category._id = categoryRelation.category_id AND category.event_slug = ongoing.event_slug";
        String query = "SELECT ongoing._id,ongoing.name,ongoing.startdate,ongoing.enddate,category.name AS category, "
                + " ( " + questionCount + " ) as question_count , "
                + " ( " + questionPendingCount + " ) as question_count_pending "
                + " FROM ongoing" + categoryRelationTable + metaTable + filterQuery
                + " AND ongoing.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " GROUP BY ongoing._id ORDER BY ongoing.startdate";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Returns the questions of one session with the given status, with author name, like and
     * comment counts from bookmark_count, and the user's own active like. Sorted by like count,
     * then comment count, then newest; questions whose author has no person row are dropped by the
     * INNER JOIN.
     */
    public Cursor retrieveQuestionsByOnGoingId(Long onGoingId, int status) {
        String query = "SELECT question._id,question.from_person,question.info,question.status,question.event_slug,person.name,"
                + "like_count.count AS like, comment_count.count AS comment, bookmark.active AS bookmark_like_active,"
                + " bookmark._id AS bookmark_like_id, bookmark.ralf_id AS bookmark_like_ralf_id "
                + " FROM question"
                + " INNER JOIN person ON  person._id = question.from_person AND person.event_slug= question.event_slug"
                + " LEFT JOIN bookmark_count AS like_count  ON  like_count.link = question._id AND like_count.mode = 'question'"
                + " AND like_count.type = 'like'  AND like_count.event_slug = question.event_slug"
                + " LEFT JOIN bookmark_count AS comment_count  ON  comment_count.link = question._id AND comment_count.mode = 'question'"
                + " AND comment_count.type = 'comment' AND comment_count.event_slug = question.event_slug"
                + " LEFT JOIN bookmark ON  bookmark.link=question._id AND bookmark.mode = 'question' AND bookmark.type = 'like'"
                + " AND bookmark.active = 1 AND bookmark.from_person = " + User.getParticipantId()
                + " AND bookmark.event_slug = question.event_slug"
                + " WHERE question.link = '" + onGoingId + "' "
                + " AND  question.mode = 'ongoing' AND question.status= " + status
                + " AND  question.event_slug= '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " GROUP BY question._id ORDER BY like DESC, comment DESC, question.pub_date DESC ";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * entity is a table name; true when a row with this _id exists in eventSlug.
     */
    public boolean hasEntityById(String entity, long id, String eventSlug) {
        String query = "SELECT _id FROM " + entity + " WHERE _id=" + id + " AND event_slug='" + eventSlug + "'";
        Cursor cursor = mSqliteDatabase.rawQuery(query, null);
        boolean value = cursor.getCount() > 0;
        cursor.close();
        return value;
    }

    /**
     * Runs the same table-and-id lookup as hasEntityById.
     */
    public boolean hasEntityByIdWithUnifiedLogin(String entity, long id, String eventSlug) {
        String query = "SELECT _id FROM " + entity + " WHERE _id=" + id + " AND event_slug='" + eventSlug + "'";
        Cursor cursor = mSqliteDatabase.rawQuery(query, null);
        boolean value = cursor.getCount() > 0;
        cursor.close();
        return value;
    }

    /**
     * Reads one entry of the current event by _id.
     */
    public Cursor retrieveSimpleEntryById(long id) {
        String query = "SELECT * FROM entry WHERE _id=" + id + " AND event_slug = '"
                + AppgradeApplication.getCurrentEventSlug() + "'";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * A null or empty eventSlug falls back to the current event. Returns the entity row with like
     * and comment counts plus the participant's own like and poll_answer bookmarks, each NULL when
     * absent; entity must name a table with _id and event_slug columns.
     */
    public Cursor retrieveInteractionEntityById(String entity, long id, String eventSlug) {
        String slug;
        if (!TextUtils.isEmpty(eventSlug)) {
            slug = eventSlug;
        } else {
            slug = AppgradeApplication.getCurrentEventSlug();
        }
        long participantId = User.getParticipantId(slug);
        String queryGetEntityLikesAndComments = " LEFT JOIN bookmark_count AS like_count  ON  like_count.link = "
                + entity + "._id AND like_count.mode = '" + entity + "'"
                + " AND like_count.type = 'like'  AND like_count.event_slug = " + entity + ".event_slug"
                + " LEFT JOIN bookmark_count AS comment_count  ON  comment_count.link = " + entity + "._id"
                + " AND comment_count.mode = '" + entity + "'"
                + " AND comment_count.type = 'comment' AND comment_count.event_slug = " + entity + ".event_slug"
                + " LEFT JOIN bookmark ON  bookmark.link=" + entity + "._id AND bookmark.mode = '" + entity + "'"
                + " AND bookmark.type = 'like' AND bookmark.active = 1 AND bookmark.from_person = " + participantId
                + " AND bookmark.event_slug = " + entity + ".event_slug";
        String queryPollOptionSelected = " LEFT JOIN bookmark AS bookmark_poll  ON  bookmark_poll.link=" + entity + "._id"
                + " AND bookmark_poll.mode = '" + entity + "'"
                + " AND bookmark_poll.type = 'poll_answer' AND bookmark_poll.active = 1 AND bookmark_poll.from_person = "
                + participantId + " AND bookmark_poll.event_slug = " + entity + ".event_slug";
        String query = "SELECT " + entity + ".*, like_count.count AS like_count, comment_count.count AS comment_count,"
                + " bookmark.active AS bookmark_like_active, bookmark._id AS bookmark_like_id, bookmark.ralf_id AS bookmark_like_ralf_id, "
                + " bookmark_poll._id AS bookmark_poll_id, "
                + " bookmark_poll.value AS bookmark_poll_value, "
                + " bookmark_poll.info AS bookmark_poll_info, "
                + " bookmark_poll.ralf_id AS bookmark_poll_ralf_id, "
                + " bookmark_poll.active AS bookmark_poll_active "
                + " FROM " + entity + queryGetEntityLikesAndComments + queryPollOptionSelected
                + " WHERE " + entity + "._id=" + id
                + " AND " + entity + ".event_slug = '" + slug + "'";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Returns one row per local day on which sessions of the type start; a categoryId of 0 skips
     * the category filter. The raw time-zone offset in milliseconds is divided by 1000 inside SQL
     * and added to startdate before formatting: with 3600000 ms a session at 23:30 UTC moves 3600
     * s into the next day. getRawOffset leaves out daylight saving, so during it the shift is one
     * hour short of local time.
     */
    public Cursor retrieveOnGoingsDatesByType(String type, String stringQuery, long categoryId) {
        String categoryQuery = "";
        if (categoryId != 0) {
            categoryQuery = " INNER JOIN categoryRelation ON  categoryRelation.link=ongoing._id AND categoryRelation.mode= 'ongoing'"
                    + " AND categoryRelation.category_id= " + categoryId + " AND categoryRelation.event_slug = ongoing.event_slug";
        }
        String query = "SELECT ongoing.startdate,  strftime('%Y-%m-%d', datetime(ongoing.startdate + "
                + TimeZone.getDefault().getRawOffset() + "/1000, 'unixepoch')) AS days "
                + " FROM ongoing" + categoryQuery
                + " WHERE ongoing.type = '" + type + "' " + stringQuery
                + " AND ongoing.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " GROUP BY days  ORDER BY ongoing.startdate ASC";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Counts sessions of the type whose enddate is after now in seconds; a session ending exactly
     * now counts neither here nor in retrievePastOnGoingsByType.
     */
    public int retrieveNextOnGoingsByType(String type) {
        String query = "SELECT count(*) as count  FROM ongoing WHERE enddate > "
                + Calendar.getInstance().getTimeInMillis() / 1000 + " AND type='" + type + "'"
                + " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' ORDER BY enddate DESC";
        Cursor cursor = mSqliteDatabase.rawQuery(query, null);
        cursor.moveToFirst();
        int count = cursor.getInt(cursor.getColumnIndex("count"));
        cursor.close();
        return count;
    }

    /**
     * Counts sessions of the type whose enddate is already before now in seconds.
     */
    public int retrievePastOnGoingsByType(String type) {
        String query = "SELECT count(*) as count  FROM ongoing WHERE enddate < "
                + Calendar.getInstance().getTimeInMillis() / 1000 + " AND type='" + type + "'"
                + " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' ORDER BY enddate DESC";
        Cursor cursor = mSqliteDatabase.rawQuery(query, null);
        cursor.moveToFirst();
        int count = cursor.getInt(cursor.getColumnIndex("count"));
        cursor.close();
        return count;
    }

    /**
     * Returns one session with place and company names, its RSVP count from bookmark_count and its
     * count of questions in status 2 or 3.
     */
    public Cursor retrieveOnGoingById(long ongoing_id, String eventSlug) {
        String questionCount = " SELECT COUNT(_id) FROM question WHERE  question.link = ongoing._id AND question.mode = 'ongoing'"
                + " AND (question.status= 2   OR  question.status= 3) AND question.event_slug = '" + eventSlug + "'";
        String query = "SELECT ongoing.*, place.name AS place_name, place._id AS place__id, company.name AS company_name,"
                + " company.photo AS company_photo, rsvp_count.count AS rsvp_count, "
                + " ( " + questionCount + " ) as question_count "
                + " FROM ongoing"
                + " LEFT JOIN place ON  place._id=ongoing.place AND place.event_slug = ongoing.event_slug"
                + " LEFT JOIN company ON  company._id=ongoing.company AND company.event_slug = ongoing.event_slug"
                + " LEFT JOIN bookmark_count AS rsvp_count  ON  rsvp_count.link = ongoing._id AND rsvp_count.mode = 'ongoing'"
                + " AND rsvp_count.type = 'rsvp' AND rsvp_count.event_slug = ongoing.event_slug"
                + " WHERE ongoing._id=" + ongoing_id + " AND ongoing.event_slug = '" + eventSlug + "'";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Sets alarm to 1 or 0 on a row of tableName in the current event; the table needs an alarm
     * column, as ongoing and mail have in createAllTables.
     */
    public void updateAlarmByEntityId(String tableName, long entity_id, boolean isChecked) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("alarm", isChecked ? 1 : 0);
        mSqliteDatabase.update(tableName, contentValues, "_id = ? AND event_slug = ?",
                new String[]{String.valueOf(entity_id), AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * Returns the sessions linked to one person through rel_ongoing_person, by start time.
     */
    public Cursor retrieveOnGoingsByPersonId(long person_id, String eventSlug) {
        String query = "SELECT ongoing.*  FROM ongoing"
                + " INNER JOIN rel_ongoing_person ON  rel_ongoing_person.ongoing_id = ongoing._id AND rel_ongoing_person.person_id = "
                + person_id + " AND rel_ongoing_person.event_slug = ongoing.event_slug"
                + " WHERE ongoing.event_slug = '" + eventSlug + "' ORDER BY ongoing.startdate ASC";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Same count in the current event.
     */
    public int countUnreadMailsWithPerson() {
        return countUnreadMailsWithPerson(AppgradeApplication.getCurrentEventSlug());
    }

    /**
     * Counts top-level, non-mandatory message and meeting mails not sent by the user that have no
     * read bookmark, or whose read bookmark value is below updated_time. Example: read value 100
     * with updated_time 150 counts as unread; read value 200 does not.
     */
    public int countUnreadMailsWithPerson(String eventSlug) {
        String query = "SELECT count(*) AS recipient_count  FROM mail"
                + " LEFT JOIN bookmark ON  bookmark.type = 'read' AND bookmark.mode = 'mail'"
                + " AND (bookmark.link = mail._id OR bookmark.temp_link = mail._id) AND bookmark.event_slug = mail.event_slug"
                + " WHERE (mail.type == 'message' OR mail.type == 'meeting') AND mail.mandatory=0 AND mail.parent=0"
                + " AND mail.from_person!=" + User.getParticipantId(eventSlug)
                + " AND (bookmark.value IS NULL  OR bookmark.value < mail.updated_time) "
                + " AND mail.event_slug = '" + eventSlug + "'";
        Cursor cursor = mSqliteDatabase.rawQuery(query, null);
        cursor.moveToFirst();
        int mailCount = cursor.getInt(cursor.getColumnIndex("recipient_count"));
        cursor.close();
        return mailCount;
    }

    public int countMeetingAppointment(long currentDate) {
        // Same count in the current event.
        return countMeetingAppointment(currentDate, AppgradeApplication.getCurrentEventSlug());
    }

    /**
     * Counts appointments and meetings with status 1 whose enddate is after currentDate, given in
     * milliseconds and compared in seconds. The INNER JOIN leaves out mails whose sender has no
     * person row.
     */
    public int countMeetingAppointment(long currentDate, String eventSlug) {
        String query = "SELECT mail.*   FROM mail"
                + " INNER JOIN person ON  person._id = mail.from_person AND person.event_slug = mail.event_slug"
                + " WHERE (mail.type == 'appointment' OR (mail.type == 'meeting' AND mail.status == 1)) "
                + " AND mail.enddate > " + currentDate / 1000
                + " AND mail.event_slug = '" + eventSlug + "'";
        Cursor cursor = mSqliteDatabase.rawQuery(query, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Lists top-level, non-mandatory message, match and meeting mails of the current event, latest
     * update first. The recipient join excludes the user and GROUP BY keeps one row per mail, so
     * person_name is one of the other recipients. recipient_count counts every recipient row of
     * the mail, the user's own included, and bookmark_value is the read marker.
     */
    public Cursor retrieveMailsWithPerson() {
        String query = "SELECT mail.*,  (SELECT COUNT(*) FROM rel_person_mail  WHERE mail_id = mail._id AND event_slug = '"
                + AppgradeApplication.getCurrentEventSlug() + "') AS recipient_count,"
                + " person.name AS person_name, bookmark.value AS bookmark_value FROM mail"
                + " INNER JOIN rel_person_mail AS recipients ON  recipients.mail_id = mail._id AND recipients.person_id != "
                + User.getParticipantId() + " AND recipients.event_slug = mail.event_slug"
                + " INNER JOIN person ON  person._id = recipients.person_id AND person.event_slug = mail.event_slug"
                + " LEFT JOIN bookmark ON  bookmark.type = 'read' AND bookmark.mode = 'mail'"
                + " AND (bookmark.link = mail._id OR bookmark.temp_link = mail._id) AND bookmark.event_slug = mail.event_slug"
                + " WHERE (mail.type = 'message' OR mail.type = 'match' OR mail.type = 'meeting') AND mail.mandatory=0 AND mail.parent=0"
                + " AND mail.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"
                + " GROUP BY mail._id ORDER BY mail.updated_time DESC ";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Same mailbox list keyed on the app event slug and on the user's participant id in that
     * event.
     */
    public Cursor retrieveMailsWithPersonFromAppEventSlug() {
        String query = "SELECT mail.*,  (SELECT COUNT(*) FROM rel_person_mail  WHERE mail_id = mail._id AND event_slug = '"
                + AppgradeApplication.getAppEventSlug() + "') AS recipient_count,"
                + " person.name AS person_name, bookmark.value AS bookmark_value FROM mail"
                + " INNER JOIN rel_person_mail AS recipients ON  recipients.mail_id = mail._id AND recipients.person_id != "
                + User.getParticipantId(AppgradeApplication.getAppEventSlug()) + " AND recipients.event_slug = mail.event_slug"
                + " INNER JOIN person ON  person._id = recipients.person_id AND person.event_slug = mail.event_slug"
                + " LEFT JOIN bookmark ON  bookmark.type = 'read' AND bookmark.mode = 'mail'"
                + " AND (bookmark.link = mail._id OR bookmark.temp_link = mail._id) AND bookmark.event_slug = mail.event_slug"
                + " WHERE (mail.type = 'message' OR mail.type = 'meeting' OR mail.type = 'match') AND mail.mandatory=0 AND mail.parent=0"
                + " AND mail.event_slug = '" + AppgradeApplication.getAppEventSlug() + "'"
                + " GROUP BY mail._id ORDER BY mail.updated_time DESC ";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Deletes every mail of eventSlug; rel_person_mail and bookmark rows are not touched here.
     */
    public void deleteAllMails(String eventSlug) {
        mSqliteDatabase.delete("mail", "event_slug = ?", new String[]{eventSlug});
    }

    /**
     * Lists appointments and meetings with status 1 or 0 in the unified-login event slug, with
     * meeting_response_status taken from the user's own 'meeting_response' mail when one exists.
     */
    public Cursor retrieveMeetingsAndAppointments() {
        String query = "SELECT mail.*,  meeting_response.status AS meeting_response_status FROM mail"
                + " LEFT JOIN mail AS meeting_response ON  meeting_response.type = 'meeting_response'"
                + " AND meeting_response.parent=mail._id AND meeting_response.from_person=" + User.getParticipantId()
                + " AND meeting_response.event_slug = mail.event_slug"
                + " WHERE (mail.type = 'appointment' OR ( mail.type = 'meeting' AND mail.status in (1, 0)))"
                + " AND mail.event_slug = '" + AppgradeApplication.getEventSlugWithUnifiedLogin() + "' GROUP BY mail._id";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Reads one mail of the unified-login event slug with a fixed column list.
     */
    public Cursor retrieveMailById(long message_id) {
        return mSqliteDatabase.query("mail",
                new String[]{"_id", "name", "info", "type", "startdate", "enddate", "createddate", "status", "local",
                        "alarm", "from_person", "ext_id", "mandatory", "updated_time", "event_slug"},
                "_id = ? AND event_slug = ?",
                new String[]{String.valueOf(message_id), AppgradeApplication.getEventSlugWithUnifiedLogin()}, null,
                null, null);
    }

    /**
     * Returns the latest 'meeting_response' mail of personId to meetingId in the current event, by
     * createddate.
     */
    public Cursor retrieveMeetingResponseByMeetingId(long personId, long meetingId) {
        String query = "SELECT * FROM mail WHERE parent = " + meetingId
                + " AND type ='meeting_response' AND from_person = " + personId
                + " AND event_slug ='" + AppgradeApplication.getCurrentEventSlug() + "' ORDER BY createddate DESC  LIMIT 1";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Returns a thread: the parent mail plus every mail whose parent is parentId, with sender
     * name, type and photo, oldest first.
     */
    public Cursor retrieveMailsByParentId(long parentId, String eventSlug) {
        String query = "SELECT mail.* ,person.name AS person_name, person.type AS person_type, person.photo AS person_photo FROM mail"
                + " INNER JOIN person ON  person._id = mail.from_person AND person.event_slug = '" + eventSlug + "'"
                + " WHERE (mail.parent = " + parentId + " OR mail._id = " + parentId + ")"
                + " AND mail.event_slug='" + eventSlug + "' ORDER BY mail.createddate";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Returns the names of the thread's recipients other than the user, by name.
     */
    public Cursor retrievePersonByThreadId(long parentId, String eventSlug) {
        String query = "SELECT person.name FROM person"
                + " INNER JOIN rel_person_mail ON  rel_person_mail.mail_id = " + parentId
                + " AND rel_person_mail.event_slug='" + eventSlug + "'"
                + " WHERE person._id = rel_person_mail.person_id AND person._id != " + User.getParticipantId(eventSlug)
                + " AND person.event_slug='" + eventSlug + "' ORDER BY person.name";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Returns every recipient person id of the thread, the user included.
     */
    public Cursor retrievePersonIdByThreadId(long parentId, String eventSlug) {
        String query = "SELECT person_id FROM rel_person_mail WHERE mail_id = " + parentId
                + " AND event_slug='" + eventSlug + "'";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * The unqualified _id in the join resolves to person._id, as rel_ongoing_person has no _id
     * column; additional_info repeats company_name under a second alias.
     */
    public Cursor retrievePersonByOnGoingId(long ongoing_id, String eventSlug) {
        String query = "SELECT person.*, person.company_name as additional_info FROM person"
                + " INNER JOIN rel_ongoing_person ON  rel_ongoing_person.person_id = _id AND rel_ongoing_person.ongoing_id = "
                + ongoing_id + " AND rel_ongoing_person.event_slug=person.event_slug"
                + " WHERE person.event_slug='" + eventSlug + "' ORDER BY person.name ASC";
        return mSqliteDatabase.rawQuery(query, null);
    }

    public Cursor retrievePersonById(long person_id) {
        // Same lookup in the current event.
        return retrievePersonById(person_id, AppgradeApplication.getCurrentEventSlug());
    }

    /**
     * Reads one person by _id in event_slug.
     */
    public Cursor retrievePersonById(long person_id, String event_slug) {
        String query = "SELECT *  FROM person WHERE _id = " + person_id + " AND event_slug = '" + event_slug + "'";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Finds the person with this apid in the app event.
     */
    public Cursor retrieveIdFromParentByApid(String apid) {
        String query = "SELECT _id FROM person WHERE apid = '" + apid + "' AND event_slug = '"
                + AppgradeApplication.getAppEventSlug() + "'";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Reads one subevent by _id in eventSlug.
     */
    public Cursor retrieveSubeventById(long subevent_id, String eventSlug) {
        String query = "SELECT subevent.*  FROM subevent WHERE subevent._id = " + subevent_id
                + " AND event_slug = '" + eventSlug + "'";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Finds subevents of the app event with this custom_url; both values are bound as arguments.
     */
    public Cursor retrieveSubeventByCustomURL(String subevent_custom_url) {
        String query = "SELECT * FROM subevent WHERE custom_url = ? AND event_slug = ?";
        return mSqliteDatabase.rawQuery(query, new String[]{subevent_custom_url, AppgradeApplication.getAppEventSlug()});
    }

    /**
     * Reads one subevent from the parent event named by the 'event_parent' resource of the current
     * event.
     */
    public Cursor retrieveSubeventByIdUsingParentSlug(long subevent_id) {
        String parent_slug = ResourceManager.getString("event_parent", AppgradeApplication.getCurrentEventSlug());
        String query = "SELECT subevent.*  FROM subevent WHERE subevent._id = " + subevent_id
                + " AND event_slug = '" + parent_slug + "'";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Matches on the subevent's own slug with no event_slug filter, so rows from every parent
     * event can come back.
     */
    public Cursor retrieveSubeventBySlug(String event_slug) {
        String query = "SELECT * FROM subevent WHERE slug = '" + event_slug + "'";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Returns every subevent row of every event.
     */
    public Cursor retrieveAllSubevents() {
        String query = "SELECT * FROM subevent";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Deletes the note, then its relations, then its attachments in the current event, as three
     * separate statements with no transaction around them.
     */
    public void deleteNote(Note note) {
        mSqliteDatabase.delete("note", "_id = ? AND event_slug = ?",
                new String[]{String.valueOf(note.getId()), AppgradeApplication.getCurrentEventSlug()});
        deleteNoteRelations(note.getId());
        deleteAttachment("note", String.valueOf(note.getId()));
    }

    /**
     * Removes every attachment of one entity in the current event; link is bound as text and
     * compared against the INTEGER column.
     */
    private void deleteAttachment(String mode, String link) {
        mSqliteDatabase.delete("attachment", "mode = ? AND link = ? AND event_slug = ?",
                new String[]{mode, link, AppgradeApplication.getCurrentEventSlug()});
    }

    private void deleteNoteRelations(long noteId) {
        mSqliteDatabase.delete("note_relation", "note_id = ? AND event_slug = ?",
                new String[]{String.valueOf(noteId), AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * Updates the note's own columns, then replaces its attachments with getPhotoArrayList and its
     * relations with getAssocHashMap; an empty list or map removes all existing ones.
     */
    public void updateNote(Note note) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", note.getName());
        contentValues.put("info", note.getInfo());
        contentValues.put("ralf_id", note.getRalfId());
        contentValues.put("sync", note.isSynced());
        contentValues.put("active", note.getActive());
        mSqliteDatabase.update("note", contentValues, "_id = ? AND event_slug = ?",
                new String[]{String.valueOf(note.getId()), AppgradeApplication.getCurrentEventSlug()});
        createAttachments("note", note.getId(), note.getPhotoArrayList());
        createNoteRelations(note);
    }

    /**
     * Deletes the note's relations first, then inserts one row per (mode, link) pair from the map;
     * a mode mapped to two links yields two rows.
     */
    private void createNoteRelations(Note note) {
        deleteNoteRelations(note.getId());
        for (String mode : note.getAssocHashMap().keySet()) {
            for (Long link : note.getAssocHashMap().get(mode)) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("event_slug", AppgradeApplication.getCurrentEventSlug());
                contentValues.put("mode", mode);
                contentValues.put("link", link);
                contentValues.put("note_id", note.getId());
                mSqliteDatabase.insert("note_relation", null, contentValues);
            }
        }
    }

    /**
     * Inserts the note, writes the new local _id back onto note so attachments and relations use
     * it, and returns that id. insert returns -1 on failure, and that value is then set and used
     * the same way.
     */
    public long createNote(Note note) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("event_slug", AppgradeApplication.getCurrentEventSlug());
        contentValues.put("name", note.getName());
        contentValues.put("info", note.getInfo());
        contentValues.put("sync", note.isSynced());
        contentValues.put("active", note.getActive());
        contentValues.put("pub_date", note.getPubDate());
        long noteId = mSqliteDatabase.insert("note", null, contentValues);
        note.setId(noteId);
        createAttachments("note", note.getId(), note.getPhotoArrayList());
        createNoteRelations(note);
        return noteId;
    }

    /**
     * Lists active notes of the current event, newest pub_date first.
     */
    public Cursor retrieveAllNotes() {
        return mSqliteDatabase.query("note", null, "active = 1 AND event_slug = ?",
                new String[]{AppgradeApplication.getCurrentEventSlug()}, null, null, "pub_date DESC");
    }

    /**
     * Reads one note of the current event by local _id.
     */
    public Cursor retrieveNoteById(long id) {
        return mSqliteDatabase.rawQuery("SELECT * FROM note WHERE _id = ? AND event_slug = ?",
                new String[]{String.valueOf(id), AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * Returns one row per mode with the number of relations the note has in that mode.
     */
    public Cursor retrieveNoteAssocCount(long id) {
        return mSqliteDatabase.rawQuery("SELECT mode, COUNT(*) as count FROM note_relation WHERE note_id = ? AND event_slug = ? GROUP BY mode",
                new String[]{String.valueOf(id), AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * Returns the mode and link of every relation of the note.
     */
    public Cursor retrieveNoteAssoc(long id) {
        return mSqliteDatabase.rawQuery("SELECT mode, link FROM note_relation WHERE note_id= ? AND event_slug = ?",
                new String[]{String.valueOf(id), AppgradeApplication.getCurrentEventSlug()});
    }

    public Cursor retrieveAttachByEntityId(String entity, long id) {
        // Same lookup in the current event.
        return retrieveAttachByEntityId(entity, id, AppgradeApplication.getCurrentEventSlug());
    }

    public Cursor retrieveAttachByEntityId(String entity, long id, String eventSlug) {
        // Returns _id and source of one entity's attachments in eventSlug.
        return mSqliteDatabase.rawQuery("SELECT _id, source FROM attachment WHERE link = ? AND mode = ? AND event_slug = ?",
                new String[]{String.valueOf(id), entity, eventSlug});
    }

    /**
     * Replaces one entity's attachments with the given sources, each written with sync 0.
     */
    private void createAttachments(String mode, long link, List<String> attachments) {
        deleteAttachment(mode, String.valueOf(link));
        for (String source : attachments) {
            createAttachment(mode, link, source);
        }
    }

    /**
     * Same replacement, with the caller's sync flag written on every new row.
     */
    public void createAttachments(String mode, long link, List<String> attachments, boolean synced) {
        deleteAttachment(mode, String.valueOf(link));
        for (String source : attachments) {
            createAttachment(mode, link, source, synced);
        }
    }

    /**
     * Stores the attachment in the current event with the given sync flag.
     */
    private void createAttachment(String mode, long link, String source, boolean synced) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("event_slug", AppgradeApplication.getCurrentEventSlug());
        contentValues.put("source", source);
        contentValues.put("link", link);
        contentValues.put("mode", mode);
        contentValues.put("sync", synced);
        mSqliteDatabase.insert("attachment", null, contentValues);
    }

    /**
     * Writes sync 0, the state entityHasAttachmentNotSynced looks for.
     */
    private void createAttachment(String mode, long link, String source) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("event_slug", AppgradeApplication.getCurrentEventSlug());
        contentValues.put("source", source);
        contentValues.put("link", link);
        contentValues.put("mode", mode);
        contentValues.put("sync", 0);
        mSqliteDatabase.insert("attachment", null, contentValues);
    }

    /**
     * Returns notes of the current event linked through note_relation to one entity.
     */
    public Cursor retrieveNoteByEntityId(String mode, long assocId) {
        String query = "SELECT note.*   FROM note"
                + " INNER JOIN note_relation ON  note_relation.note_id=note._id AND note_relation.mode ='" + mode + "'"
                + " AND note_relation.link = " + assocId
                + " AND note_relation.event_slug = note.event_slug"
                + " WHERE note.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Inserts the lead, stores the new _id on it and adds a photo attachment only when getPhoto is
     * non-empty.
     */
    public long createLead(Lead lead) {
        ContentValues contentValues = createContentValuesForLead(lead);
        long leadId = mSqliteDatabase.insert("lead", null, contentValues);
        lead.setId(leadId);
        if (!TextUtils.isEmpty(lead.getPhoto())) {
            createAttachment("lead", lead.getId(), lead.getPhoto());
        }
        return leadId;
    }

    /**
     * After the row update, the lead's attachments are deleted and recreated only from a non-empty
     * photo, so clearing the photo removes the attachment.
     */
    public void updateLead(Lead lead) {
        ContentValues contentValues = createContentValuesForLead(lead);
        mSqliteDatabase.update("lead", contentValues, "_id = ? AND event_slug = ?",
                new String[]{String.valueOf(lead.getId()), AppgradeApplication.getCurrentEventSlug()});
        deleteAttachment("lead", String.valueOf(lead.getId()));
        if (!TextUtils.isEmpty(lead.getPhoto())) {
            createAttachment("lead", lead.getId(), lead.getPhoto());
        }
    }

    /**
     * Builds the values for both insert and update, each time stamping the current event slug.
     * search_ascii joins name, company, job title and info with single spaces, using "" for empty
     * parts, before normalizing. Example: name X, empty company, job title Y and null info give "X
     * Y " with a double space in the middle and a trailing one.
     */
    ContentValues createContentValuesForLead(Lead lead) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ralf_id", lead.getRalfId());
        contentValues.put("event_slug", AppgradeApplication.getCurrentEventSlug());
        contentValues.put("sync", lead.isSynced());
        contentValues.put("active", lead.getActive());
        contentValues.put("credential_id", lead.getCredentialId());
        contentValues.put("scanned_info", lead.getScannedInfo());
        contentValues.put("job_title", lead.getJobTitle());
        contentValues.put("company_name", lead.getCompanyName());
        contentValues.put("type", lead.getType());
        contentValues.put("name", lead.getName());
        contentValues.put("info", lead.getInfo());
        contentValues.put("person_id", lead.getPersonId());
        contentValues.put("from_person", lead.getFromPerson());
        contentValues.put("team", lead.getTeam());
        contentValues.put("phone", lead.getPhone());
        contentValues.put("email", lead.getEmail());
        contentValues.put("city", lead.getCity());
        contentValues.put("state", lead.getState());
        contentValues.put("country", lead.getCountry());
        contentValues.put("pub_date", lead.getPubDate());
        contentValues.put("credential_type", lead.getCredentialType());
        String search = !TextUtils.isEmpty(lead.getName()) ? lead.getName() : "";
        search = search + " " + (!TextUtils.isEmpty(lead.getCompanyName()) ? lead.getCompanyName() : "");
        search = search + " " + (!TextUtils.isEmpty(lead.getJobTitle()) ? lead.getJobTitle() : "");
        contentValues.put("search_ascii",
                StringNormalizer.normalize(search + " " + (!TextUtils.isEmpty(lead.getInfo()) ? lead.getInfo() : "")));
        return contentValues;
    }

    /**
     * Deletes the lead and its attachments in the current event as two separate statements.
     */
    public void deleteLead(Lead lead) {
        mSqliteDatabase.delete("lead", "_id = ? AND event_slug = ?",
                new String[]{String.valueOf(lead.getId()), AppgradeApplication.getCurrentEventSlug()});
        deleteAttachment("lead", String.valueOf(lead.getId()));
    }

    /**
     * Reads one webview of the current event by _id.
     */
    public Cursor retrieveWebviewById(long id) {
        return mSqliteDatabase.query("webview", new String[]{"_id", "name", "info", "sort", "type", "mode"},
                "_id = ? AND event_slug = ?",
                new String[]{String.valueOf(id), AppgradeApplication.getCurrentEventSlug()}, null, null, null);
    }

    /**
     * A null search becomes %% and matches any non-NULL search_ascii; rows whose search_ascii is
     * NULL never match a LIKE. Results follow the sort column.
     */
    public Cursor retrieveWebviewByType(String type, String search) {
        String selection = "search_ascii LIKE ? AND type = ? AND event_slug = ?";
        String[] selectionArgs = {"%" + (search == null ? "" : search) + "%", type,
                AppgradeApplication.getCurrentEventSlug()};
        return mSqliteDatabase.query("webview",
                new String[]{"_id", "name", "info", "icon", "sort", "type", "search_ascii", "mode"}, selection,
                selectionArgs, null, null, "sort");
    }

    /**
     * Pages 20 feed entries of the listed types with like and comment counts and the user's own
     * like. types goes inside IN ( ), so it is a list of quoted values. When it contains
     * person_post, author columns are added and person_post entries whose author has no person row
     * are dropped, while other types pass.
     */
    public Cursor retrieveEntries(String types, long page) {
        String selectPerson = "";
        String joinPerson = "";
        String wherePerson = "";
        // contains is a plain substring test on the whole types string.
        if (types.contains("person_post")) {
            selectPerson = ", person._id AS person_id, person.name AS person_name, person.photo AS person_photo ";
            joinPerson = " LEFT JOIN person ON  person._id=entry.from_person AND person.event_slug = entry.event_slug";
            wherePerson = " AND ((entry.type = 'person_post' AND person._id IS NOT NULL) OR entry.type != 'person_post')";
        }
        String whereEventSlug = " AND entry.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        // Push entries of every event are listed when unified login is enabled.
        if (types.contains("push")
                && ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())) {
            whereEventSlug = "";
        }
        // GROUP BY includes event_slug because, with the event filter removed, the same _id can
        // occur once per event under the (_id, event_slug) key. Entries dated in the future are
        // hidden. Sorting is by pin_date descending, where SQLite puts NULL last, then by
        // pub_date.
        String query = "SELECT entry.*, like_count.count AS like_count, comment_count.count AS comment_count,"
                + " bookmark.active AS bookmark_like_active, bookmark._id AS bookmark_like_id, bookmark.ralf_id AS bookmark_like_ralf_id "
                + selectPerson + " FROM entry" + joinPerson
                + " LEFT JOIN bookmark_count AS like_count  ON  like_count.link = entry._id AND like_count.mode = 'entry'"
                + " AND like_count.type = 'like' AND like_count.event_slug = entry.event_slug"
                + " LEFT JOIN bookmark_count AS comment_count  ON  comment_count.link = entry._id AND comment_count.mode = 'entry'"
                + " AND comment_count.type = 'comment' AND comment_count.event_slug = entry.event_slug"
                + " LEFT JOIN bookmark ON  bookmark.link = entry._id AND bookmark.mode = 'entry' AND bookmark.type = 'like'"
                + " AND bookmark.active = 1 AND bookmark.from_person = " + User.getParticipantId()
                + " AND bookmark.event_slug = entry.event_slug"
                + " WHERE entry.type IN (" + types + ")"
                + " AND entry.pub_date < " + Calendar.getInstance().getTimeInMillis() / 1000 + whereEventSlug
                + wherePerson
                + " GROUP BY entry._id, entry.event_slug ORDER BY entry.pin_date DESC, entry.pub_date DESC LIMIT 20 OFFSET "
                + 20L * page;
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Returns the hyperlinks attached to one entity in eventSlug.
     */
    public Cursor retrieveHyperlinksByEntityId(String entity, long id, String eventSlug) {
        return mSqliteDatabase.query("hyperlink", new String[]{"_id", "icon", "name", "url"},
                "mode =? AND link =? AND event_slug = ?", new String[]{entity, String.valueOf(id), eventSlug}, null,
                null, null);
    }

    /**
     * Static upsert: the (type, event_slug) key and CONFLICT_REPLACE leave one timestamp per table
     * and event, which retrieveLastUpdateForType reads back. Needs getInstance() to have run
     * first.
     */
    public static void updateLastUpdateForTable(String tableName, long lastUpdate, String eventSlug) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("lastUpdate", lastUpdate);
        contentValues.put("type", tableName);
        contentValues.put("event_slug", eventSlug);
        mSqliteDatabase.insertWithOnConflict("updateTable", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Gives the user's participant id to bookmarks of the current event whose from_person is 0.
     */
    public void updateUserIdFromBookmarks() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("from_person", User.getParticipantId());
        mSqliteDatabase.update("bookmark", contentValues, "from_person =? AND event_slug =?",
                new String[]{"0", AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * Reverse of updateUserIdFromBookmarks: the participant's bookmarks in eventSlug go back to
     * from_person 0. The string "0" is stored as an integer through the column's affinity.
     */
    public void removeUserIdFromBookmarks(String eventSlug) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("from_person", "0");
        mSqliteDatabase.update("bookmark", contentValues, "from_person =? AND event_slug =?",
                new String[]{String.valueOf(User.getParticipantId(eventSlug)), eventSlug});
    }

    /**
     * Deletes every recommendation bookmark of eventSlug, whoever made it; the next four methods
     * do the same for rsvp, poll_answer, rating and accessed bookmarks.
     */
    public void removeUserRecommendations(String eventSlug) {
        mSqliteDatabase.delete("bookmark", "type=?  AND event_slug =?", new String[]{"recommendation", eventSlug});
    }

    public void removeUserRSVP(String eventSlug) {
        mSqliteDatabase.delete("bookmark", "type=?  AND event_slug =?", new String[]{"rsvp", eventSlug});
    }

    public void removeUserPollAnswers(String eventSlug) {
        mSqliteDatabase.delete("bookmark", "type=?  AND event_slug =?", new String[]{"poll_answer", eventSlug});
    }

    public void removeUserRatings(String eventSlug) {
        mSqliteDatabase.delete("bookmark", "type=?  AND event_slug =?", new String[]{"rating", eventSlug});
    }

    public void removeUserAccessedEvents(String eventSlug) {
        mSqliteDatabase.delete("bookmark", "type=?  AND event_slug =?", new String[]{"accessed", eventSlug});
    }

    /**
     * Returns mode and link of the menu item with the lowest sort in the type.
     */
    public Cursor retrieveFirstMenu(String type) {
        return mSqliteDatabase.rawQuery("SELECT mode,link FROM menu WHERE type ='" + type + "' AND event_slug = '"
                + AppgradeApplication.getCurrentEventSlug() + "'  ORDER BY sort LIMIT 1 ", null);
    }

    /**
     * Loads every menu row of the event just to test whether any exists.
     */
    public boolean hasMenuByEventSlug(String eventSlug) {
        String query = "SELECT * FROM menu WHERE menu.event_slug='" + eventSlug + "'";
        Cursor cursor = mSqliteDatabase.rawQuery(query, null);
        int size = cursor.getCount();
        cursor.close();
        return size > 0;
    }

    /**
     * Returns the current event's menu rows with this link.
     */
    public Cursor retrieveMenuByLink(String link) {
        return mSqliteDatabase.rawQuery("SELECT * FROM menu WHERE link=? AND event_slug =?",
                new String[]{link, AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * Reads an app-level value from meta (mode 'app', link '0'); returns "" when no row exists.
     */
    public String retrieveResource(String name, String eventSlug) {
        String info = "";
        Cursor cursor = mSqliteDatabase.rawQuery("SELECT * FROM meta WHERE mode = ?  AND link =?  AND name =?  AND event_slug =?",
                new String[]{"app", "0", name, eventSlug});
        if (cursor.moveToFirst()) {
            info = cursor.getString(cursor.getColumnIndex("info"));
        }
        cursor.close();
        return info;
    }

    /**
     * Returns sessions of one company in eventSlug, by name.
     */
    public Cursor retrieveOnGoingsByCompanyId(long companyId, String eventSlug) {
        String query = "SELECT * FROM ongoing WHERE company = ? AND event_slug = ? ORDER BY name ASC";
        return mSqliteDatabase.rawQuery(query, new String[]{String.valueOf(companyId), eventSlug});
    }

    /**
     * company in WHERE resolves to product.company, since attachment has no such column; GROUP BY
     * keeps one row per product when several thumbnails match.
     */
    public Cursor retrieveProductsByCompanyId(long companyId, String eventSlug) {
        String query = "SELECT product.*, attachment.source AS attachment_source FROM product"
                + " LEFT JOIN attachment ON  attachment.link = product._id AND attachment.type = 'thumbnail'"
                + " AND attachment.mode = 'product' AND attachment.event_slug = product.event_slug"
                + " WHERE company = " + companyId + " AND product.event_slug = '" + eventSlug + "'"
                + " GROUP BY product._id ORDER BY product.name COLLATE LOCALIZED ASC";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Builds the IN list by appending each id and a comma, then cutting the last comma: [3, 7]
     * gives "3,7". An empty array leaves "" and substring(0, -1) throws
     * StringIndexOutOfBoundsException, so at least one id is needed.
     */
    public Cursor retrieveAllPersonsById(long[] personIds) {
        String ids = "";
        for (long personId : personIds) {
            ids = ids + personId + ",";
        }
        ids = ids.substring(0, ids.length() - 1);
        String query = "SELECT * FROM person WHERE _id IN (" + ids + ") AND event_slug = '"
                + AppgradeApplication.getCurrentEventSlug() + "'";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Lists other participants of the current event who are available for meeting and have a name,
     * by name; the LIKE clause and its argument appear only with a non-empty search.
     */
    public Cursor retrieveAllParticipants(String search) {
        String searchFilter = TextUtils.isEmpty(search) ? "" : " AND person.search_ascii LIKE ? ";
        String personTable = "person";
        String query = "SELECT person.* FROM person WHERE " + personTable + ".event_slug = '"
                + AppgradeApplication.getCurrentEventSlug() + "' AND " + personTable + ".type = 'participant' AND "
                + personTable + "._id != " + User.getParticipantId() + searchFilter + " AND " + personTable
                + ".is_available_for_meeting = 1  AND " + personTable + ".name IS NOT NULL AND " + personTable
                + ".name != '' ORDER BY " + personTable + ".name COLLATE LOCALIZED ASC";
        String[] selectionArgs = TextUtils.isEmpty(search) ? null : new String[]{"%" + search + "%"};
        return mSqliteDatabase.rawQuery(query, selectionArgs);
    }

    /**
     * Finds participants of the app event who share a subevent with the user, matched by apid.
     * queryApid is the user's apid; querySubeventsAccessed lists the other events where a person
     * with that apid exists; queryParticipant lists the non-empty apids present in those events.
     * Example: the user's apid occurs in events s1 and s2; a participant whose apid also occurs in
     * s1 is listed, one seen only in s3 is not.
     */
    public Cursor retrieveAllParticipantsByApid(String search) {
        String queryApid = "(SELECT apid FROM person WHERE _id = " + User.getParticipantId() + " AND event_slug = '"
                + AppgradeApplication.getCurrentEventSlug() + "')";
        String querySubeventsAccessed = "(SELECT DISTINCT event_slug FROM person p3 WHERE p3.apid = " + queryApid
                + " AND p3.event_slug != '" + AppgradeApplication.getAppEventSlug() + "')";
        String queryParticipant = "(SELECT DISTINCT  p2.apid FROM person p2 WHERE  p2.event_slug != '"
                + AppgradeApplication.getAppEventSlug() + "' AND  p2.event_slug IN " + querySubeventsAccessed
                + " AND  p2.apid != '')";
        String searchFilter = TextUtils.isEmpty(search) ? "" : " AND p1.search_ascii LIKE ? ";
        final String categoryRelationTableName = "categoryRelation";
        final String categoryTableName = "category";
        // Both category joins are LEFT and the color test sits in the ON clause, so a person
        // yields one row per category relation, with category columns NULL where the category has
        // no color, and a person without relations keeps one row.
        String categoryRelationTable = " LEFT JOIN categoryRelation AS " + categoryRelationTableName + " ON  "
                + categoryRelationTableName + ".mode = 'person' AND " + categoryRelationTableName
                + ".link = p1._id AND " + categoryRelationTableName
                + ".event_slug = p1.event_slug LEFT JOIN category AS " + categoryTableName + " ON  " + categoryTableName
                + "._id = " + categoryRelationTableName + ".category_id AND " + categoryTableName
                + ".color NOT NULL  AND " + categoryTableName + ".color!= ''  AND " + categoryTableName
                + ".event_slug = p1.event_slug";
        String query = "SELECT p1.*, " + categoryTableName + ".name AS category_name, " + categoryTableName
                + ".color AS category_color FROM person p1" + categoryRelationTable + " WHERE  p1.event_slug = '"
                + AppgradeApplication.getAppEventSlug() + "' AND  p1.type = 'participant' AND  p1._id != "
                + User.getParticipantId(AppgradeApplication.getAppEventSlug()) + searchFilter
                + " AND  p1.is_available_for_meeting = 1  AND  p1.name IS NOT NULL AND  p1.name != '' AND  p1.apid IN "
                + queryParticipant + " ORDER BY  p1.name COLLATE LOCALIZED ASC";
        String[] selectionArgs = TextUtils.isEmpty(search) ? null : new String[]{"%" + search + "%"};
        return mSqliteDatabase.rawQuery(query, selectionArgs);
    }

    /**
     * Returns persons of one company in eventSlug, by name.
     */
    public Cursor retrievePersonsByCompanyId(long companyId, String eventSlug) {
        String query = "SELECT * FROM person WHERE company = ? AND event_slug = ? ORDER BY name ASC";
        return mSqliteDatabase.rawQuery(query, new String[]{String.valueOf(companyId), eventSlug});
    }

    public String retrieveMeta(String entity, long entityId, String metaKey) {
        // Same lookup in the current event.
        return retrieveMeta(entity, entityId, metaKey, AppgradeApplication.getCurrentEventSlug());
    }

    /**
     * Returns the info of the first 'entity_meta' row for the entity and key, or "" when there is
     * none.
     */
    public String retrieveMeta(String entity, long entityId, String metaKey, String eventSlug) {
        String info = "";
        Cursor cursor = mSqliteDatabase.rawQuery("SELECT * FROM meta WHERE mode = ?  AND link =?  AND name =?  AND type =?  AND event_slug =?",
                new String[]{entity, String.valueOf(entityId), metaKey, "entity_meta", eventSlug});
        if (cursor.moveToFirst()) {
            info = cursor.getString(cursor.getColumnIndex("info"));
        }
        cursor.close();
        return info;
    }

    /**
     * entityName is a table name; an empty eventSlug falls back to the current event.
     */
    public Cursor retrieveByTableAndId(String entityName, long entityId, String eventSlug) {
        String query = "SELECT _id,name, type FROM " + entityName + " WHERE _id = " + entityId + " AND event_slug = '"
                + (!TextUtils.isEmpty(eventSlug) ? eventSlug : AppgradeApplication.getCurrentEventSlug()) + "' ";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Deletes every hyperlink attached to one entity in eventSlug.
     */
    public void deleteHyperlink(String entity, long id, String eventSlug) {
        mSqliteDatabase.delete("hyperlink", "mode = ? AND link =? AND event_slug =?",
                new String[]{entity, String.valueOf(id), eventSlug});
    }

    /**
     * Returns the current event's recommendation bookmarks in a new random order on each call.
     */
    public Cursor retrieveRandomRecommendations() {
        String query = "SELECT * FROM bookmark WHERE type = 'recommendation' AND event_slug = '"
                + AppgradeApplication.getCurrentEventSlug() + "' ORDER BY random()";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Returns a row of tableName with an attachment source; several attachments give several rows
     * for the same entity.
     */
    public Cursor retrieveEntityById(String tableName, long id) {
        String query = "SELECT " + tableName + ".*, attachment.source AS attachment_source FROM " + tableName
                + " LEFT JOIN attachment ON  attachment.link = " + tableName + "._id AND attachment.mode = '"
                + tableName + "' AND attachment.event_slug = " + tableName + ".event_slug WHERE " + tableName + "._id="
                + id + " AND " + tableName + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' ";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Counts the current event's recommendation bookmarks; COUNT(*) gives one row, so moveToFirst
     * succeeds.
     */
    public int getRecommendationCount() {
        String query = "SELECT count(*) FROM bookmark WHERE type='recommendation' AND event_slug = '"
                + AppgradeApplication.getCurrentEventSlug() + "' ";
        Cursor cursor = mSqliteDatabase.rawQuery(query, null);
        cursor.moveToFirst();
        int size = cursor.getInt(0);
        cursor.close();
        return size;
    }

    /**
     * Returns the team of the participant in eventSlug, or 0 when there is no matching person row.
     */
    public long getUserTeam(String eventSlug) {
        String query = "SELECT team FROM person WHERE _id= " + User.getParticipantId(eventSlug) + " AND event_slug ='"
                + eventSlug + "'";
        Cursor cursor = mSqliteDatabase.rawQuery(query, null);
        long teamId = 0;
        if (cursor.moveToFirst()) {
            teamId = cursor.getLong(cursor.getColumnIndex("team"));
        }
        cursor.close();
        return teamId;
    }

    /**
     * Returns each event slug that has at least one menu row.
     */
    public Cursor retrieveEventsAccessed() {
        String query = "SELECT DISTINCT(event_slug) FROM menu";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Clears participant_agenda for every event.
     */
    public void removeAllParticipantsAgenda() {
        String query = "DELETE FROM participant_agenda";
        mSqliteDatabase.execSQL(query);
    }

    /**
     * Lists the recipients of a mail in the unified-login event with, as additional_info, the
     * value of a 'confirmation' bookmark on that mail when one exists.
     */
    public Cursor retrievePersonByMailId(long mailId) {
        String query = "SELECT person.*, bookmark.value AS additional_info FROM person"
                + " INNER JOIN rel_person_mail ON  rel_person_mail.person_id = person._id AND rel_person_mail.mail_id = " + mailId
                + " AND rel_person_mail.event_slug = person.event_slug"
                + " LEFT JOIN bookmark ON  bookmark.mode= 'mail' AND bookmark.link= '" + mailId + "'"
                + " AND bookmark.type= 'confirmation' AND bookmark.event_slug= person.event_slug"
                + " WHERE person.event_slug = '" + AppgradeApplication.getEventSlugWithUnifiedLogin() + "' ORDER BY person.name";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Returns names and colors of the person's categories; only the category side is filtered on
     * the current event.
     */
    public Cursor retrievePersonCategories(long personId) {
        final String categoryRelationTableName = "categoryRelation2";
        final String categoryTableName = "category";
        String query = "SELECT " + categoryTableName + ".name," + categoryTableName + ".color FROM category AS "
                + categoryTableName + " INNER JOIN categoryRelation AS " + categoryRelationTableName + " ON "
                + categoryTableName + "._id = " + categoryRelationTableName + ".category_id WHERE "
                + categoryRelationTableName + ".mode = 'person' AND " + categoryRelationTableName + ".link = "
                + personId + " AND " + categoryTableName + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug()
                + "'";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Opens database.db at DATABASE_VERSION; SQLiteOpenHelper calls onCreate for a new file and
     * onUpgrade when the stored version is lower.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "database.db";

        public DatabaseHelper() {
            super(AppgradeApplication.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * A fresh database gets the schema straight from createAllTables; none of the
         * DatabaseVersionN steps run for it.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            createAllTables(db);
        }

        /**
         * Applies each step above oldVersion in ascending order. The checks are separate ifs, not
         * else-ifs, so an upgrade from 36 runs the steps for 37, 38 and 39 in turn. A new schema
         * version needs DATABASE_VERSION raised and a matching step appended at the end.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Writes the version change to the debug log before any step runs.
            Log.d("30984582", oldVersion + " -> " + newVersion);
            if (oldVersion < 3) {
                DatabaseVersion3.update(db);
            }

            if (oldVersion < 4) {
                DatabaseVersion4.update(db);
            }

            if (oldVersion < 5) {
                DatabaseVersion5.update(db);
            }

            if (oldVersion < 6) {
                DatabaseVersion6.update(db);
            }

            if (oldVersion < 7) {
                DatabaseVersion7.update(db);
            }

            if (oldVersion < 8) {
                DatabaseVersion8.update(db);
            }

            if (oldVersion < 9) {
                DatabaseVersion9.update(db);
            }

            if (oldVersion < 10) {
                DatabaseVersion10.update(db);
            }

            if (oldVersion < 11) {
                DatabaseVersion11.update(db);
            }

            if (oldVersion < 12) {
                DatabaseVersion12.update(db);
            }
            if (oldVersion < 13) {
                // The step for version 13 is the one that also receives oldVersion.
                DatabaseVersion13.update(db, oldVersion);
            }

            if (oldVersion < 14) {
                DatabaseVersion14.update(db);
            }

            if (oldVersion < 15) {
                DatabaseVersion15.update(db);
            }

            if (oldVersion < 16) {
                DatabaseVersion16.update(db);
            }

            if (oldVersion < 17) {
                DatabaseVersion17.update(db);
            }

            if (oldVersion < 18) {
                DatabaseVersion18.update(db);
            }

            if (oldVersion < 19) {
                DatabaseVersion19.update(db);
            }

            if (oldVersion < 20) {
                DatabaseVersion20.update(db);
            }

            if (oldVersion < 21) {
                DatabaseVersion21.update(db);
            }

            if (oldVersion < 22) {
                DatabaseVersion22.update(db);
            }

            if (oldVersion < 23) {
                DatabaseVersion23.update(db);
            }

            if (oldVersion < 24) {
                DatabaseVersion24.update(db);
            }

            if (oldVersion < 25) {
                DatabaseVersion25.update(db);
            }

            if (oldVersion < 26) {
                DatabaseVersion26.update(db);
            }

            if (oldVersion < 27) {
                DatabaseVersion27.update(db);
            }

            if (oldVersion < 28) {
                DatabaseVersion28.update(db);
            }

            if (oldVersion < 29) {
                DatabaseVersion29.update(db);
            }

            if (oldVersion < 30) {
                DatabaseVersion30.update(db);
            }

            if (oldVersion < 31) {
                DatabaseVersion31.update(db);
            }

            if (oldVersion < 32) {
                DatabaseVersion32.update(db);
            }

            if (oldVersion < 33) {
                DatabaseVersion33.update(db);
            }

            if (oldVersion < 34) {
                DatabaseVersion34.update(db);
            }

            if (oldVersion < 35) {
                DatabaseVersion35.update(db);
            }

            if (oldVersion < 36) {
                DatabaseVersion36.update(db);
            }

            if (oldVersion < 37) {
                DatabaseVersion37.update(db);
            }

            if (oldVersion < 38) {
                DatabaseVersion38.update(db);
            }

            if (oldVersion < 39) {
                DatabaseVersion39.update(db);
            }
        }

        /**
         * Creates the full table set. Most content tables key on (_id, event_slug), so the same
         * _id can exist once per event; attachment, note, lead, note_relation and bookmark use
         * local AUTOINCREMENT ids instead, which createNote, createLead and createBookmark hand
         * back.
         */
        public static void createAllTables(SQLiteDatabase db) {
            // One sync timestamp per (type, event_slug), the key that CONFLICT_REPLACE in
            // updateLastUpdateForTable relies on.
            db.execSQL("CREATE TABLE updateTable ("
                    + "event_slug TEXT,"
                    + "type TEXT NOT NULL,"
                    + "lastUpdate INTEGER NOT NULL,PRIMARY KEY ("
                    + "type,"
                    + "event_slug) )");

            db.execSQL("CREATE TABLE company ("
                    + "_id INTEGER,"
                    + "event_slug TEXT,"
                    + "type TEXT,"
                    + "ext_id TEXT,"
                    + "name TEXT NOT NULL,"
                    + "info TEXT,"
                    + "address TEXT,"
                    + "phone TEXT,"
                    + "email TEXT,"
                    + "site TEXT,"
                    + "photo TEXT,"
                    + "search_ascii TEXT,"
                    + "product_count INTEGER,"
                    + "company_place_name TEXT,"
                    + "premium INTEGER DEFAULT 0,"
                    + "note INTEGER DEFAULT 0,"
                    + "PRIMARY KEY (_id,event_slug) )");

            db.execSQL("CREATE TABLE category ("
                    + "_id INTEGER,"
                    + "event_slug TEXT,"
                    + "ext_id TEXT,"
                    + "name TEXT,"
                    + "parent INTEGER,"
                    + "info TEXT,"
                    + "color TEXT,"
                    + "login_option INTEGER,"
                    + "PRIMARY KEY (_id,event_slug) )");

            // The key spans _id, mode, link and event_slug, so one relation id can link several
            // entities.
            db.execSQL("CREATE TABLE categoryRelation ("
                    + "_id INTEGER,"
                    + "event_slug TEXT,"
                    + "category_id INTEGER,"
                    + "link TEXT,"
                    + "mode TEXT,"
                    + "PRIMARY KEY (_id,mode,link,event_slug) )");

            db.execSQL("CREATE TABLE ongoing ("
                    + "_id INTEGER,"
                    + "event_slug TEXT,"
                    + "ext_id TEXT,"
                    + "type TEXT,"
                    + "name TEXT,"
                    + "info TEXT,"
                    + "startdate INTEGER DEFAULT 0,"
                    + "enddate INTEGER DEFAULT 0,"
                    + "search_ascii TEXT,"
                    + "ongoing_place_name TEXT,"
                    + "slido TEXT,"
                    + "alarm INTEGER DEFAULT 0,"
                    + "company INTEGER, "
                    + "place INTEGER,"
                    + "PRIMARY KEY (_id,event_slug) )");

            db.execSQL("CREATE TABLE person ("
                    + "_id INTEGER,"
                    + "event_slug TEXT,"
                    + "ext_id TEXT,"
                    + "type TEXT,"
                    + "name TEXT,"
                    + "info TEXT,"
                    + "job_title TEXT, "
                    + "headline TEXT, "
                    + "phone TEXT, "
                    + "premium INTEGER DEFAULT 0, "
                    + "mail TEXT, "
                    + "city TEXT, "
                    + "state TEXT, "
                    + "country TEXT, "
                    + "team INTEGER DEFAULT 0, "
                    + "credential_id TEXT, "
                    + "company INTEGER, "
                    + "company_name TEXT, "
                    + "attending_start_time TEXT,"
                    + "attending_end_time TEXT,"
                    + "is_available_for_meeting TEXT,"
                    + "search_ascii TEXT,"
                    + "apid TEXT,"
                    + "photo TEXT,"
                    + "PRIMARY KEY (_id,event_slug) )");

            db.execSQL("CREATE TABLE rel_ongoing_person ("
                    + "ongoing_id INTEGER NOT NULL,"
                    + "person_id INTEGER NOT NULL,"
                    + "ongoing_type TEXT,"
                    + "event_slug TEXT,"
                    + "PRIMARY KEY (ongoing_id, "
                    + "person_id,"
                    + "event_slug) )");


            db.execSQL("CREATE TABLE place ("
                    + "_id INTEGER,"
                    + "event_slug TEXT,"
                    + "ext_id TEXT,"
                    + "type TEXT,"
                    + "name TEXT,"
                    + "info TEXT,"
                    + "x INTEGER,"
                    + "y INTEGER,"
                    + "width INTEGER,"
                    + "height INTEGER,"
                    + "floor INTEGER,"
                    + "PRIMARY KEY (_id,event_slug) )");

            db.execSQL("CREATE TABLE rel_company_place ("
                    + "company_id INTEGER NOT NULL,"
                    + "place_id INTEGER NOT NULL,"
                    + "event_slug TEXT,"
                    + "PRIMARY KEY (company_id, "
                    + "place_id,"
                    + "event_slug) ) ");

            db.execSQL("CREATE TABLE rel_person_place ("
                    + "ongoing_id INTEGER NOT NULL,"
                    + "place_id INTEGER NOT NULL,"
                    + "event_slug TEXT,"
                    + "PRIMARY KEY (ongoing_id, "
                    + "place_id,"
                    + "event_slug) ) ");

            db.execSQL("CREATE TABLE rel_entry_place ("
                    + "ongoing_id INTEGER NOT NULL,"
                    + "place_id INTEGER NOT NULL,"
                    + "event_slug TEXT,"
                    + "PRIMARY KEY (ongoing_id, "
                    + "place_id,"
                    + "event_slug) ) ");

            db.execSQL("CREATE TABLE rel_person_mail ("
                    + "mail_id INTEGER NOT NULL,"
                    + "person_id INTEGER NOT NULL,"
                    + "event_slug TEXT,"
                    + "PRIMARY KEY (mail_id, "
                    + "person_id,"
                    + "event_slug) ) ");

            db.execSQL("CREATE TABLE advertisement ("
                    + "_id INTEGER,"
                    + "event_slug TEXT,"
                    + "mode TEXT,"
                    + "link TEXT,"
                    + "photo TEXT,"
                    + "type TEXT,"
                    + "PRIMARY KEY (_id,event_slug"
                    + ") )");

            db.execSQL("CREATE TABLE product ("
                    + "_id INTEGER,"
                    + "event_slug TEXT,"
                    + "ext_id TEXT,"
                    + "type TEXT,"
                    + "name TEXT,"
                    + "info TEXT,"
                    + "cod TEXT,"
                    + "brand TEXT,"
                    + "sort TEXT,"
                    + "product_place_name TEXT,"
                    + "premium INTEGER DEFAULT 0,"
                    + "search_ascii TEXT,"
                    + "ongoing INTEGER DEFAULT 0,"
                    + "place INTEGER DEFAULT 0,"
                    + "company INTEGER DEFAULT 0,"
                    + "person INTEGER DEFAULT 0,"
                    + "PRIMARY KEY (_id,event_slug) )");

            // link is INTEGER NOT NULL; the deletes bind it as text, and SQLite's integer affinity
            // converts the text for the comparison.
            db.execSQL("CREATE TABLE attachment ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "event_slug TEXT,"
                    + "type TEXT,"
                    + "source TEXT,"
                    + "mode TEXT,"
                    + "link INTEGER NOT NULL,"
                    + "sync INTEGER DEFAULT 0)");

            db.execSQL("CREATE TABLE note ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "ralf_id INTEGER,"
                    + "event_slug TEXT,"
                    + "sync INTEGER DEFAULT 0,"
                    + "active INTEGER,"
                    + "pub_date INTEGER DEFAULT 0,"
                    + "type TEXT,"
                    + "name TEXT,"
                    + "info TEXT)"
            );

            db.execSQL("CREATE TABLE lead ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "ralf_id INTEGER,"
                    + "event_slug TEXT,"
                    + "sync INTEGER DEFAULT 0,"
                    + "active INTEGER,"
                    + "credential_id TEXT,"
                    + "scanned_info TEXT,"
                    + "search_ascii TEXT,"
                    + "job_title TEXT,"
                    + "company_name TEXT,"
                    + "type TEXT,"
                    + "name TEXT,"
                    + "info TEXT,"
                    + "person_id INTEGER,"
                    + "from_person INTEGER,"
                    + "team INTEGER,"
                    + "phone TEXT,"
                    + "email TEXT,"
                    + "city TEXT, "
                    + "state TEXT, "
                    + "country TEXT, "
                    + "credential_type TEXT,"
                    + "pub_date INTEGER DEFAULT 0)"
            );

            db.execSQL("CREATE TABLE note_relation ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "event_slug TEXT,"
                    + "note_id INTEGER,"
                    + "mode TEXT,"
                    + "link TEXT)"
            );

            db.execSQL("CREATE TABLE entry ("
                    + "_id INTEGER,"
                    + "event_slug TEXT,"
                    + "name TEXT,"
                    + "info TEXT,"
                    + "type TEXT,"
                    + "mode TEXT,"
                    + "link TEXT,"
                    + "language TEXT,"
                    + "image TEXT,"
                    + "from_person INTEGER,"
                    + "pub_date INTEGER,"
                    + "pin_date INTEGER,"
                    + "premium INTEGER,"
                    + "PRIMARY KEY (_id,event_slug) )");


            db.execSQL("CREATE TABLE webview ("
                    + "_id INTEGER,"
                    + "event_slug TEXT,"
                    + "type TEXT,"
                    + "name TEXT,"
                    + "info TEXT,"
                    + "icon TEXT,"
                    + "sort INTEGER,"
                    + "search_ascii TEXT,"
                    + "mode TEXT,"
                    + "PRIMARY KEY (_id,event_slug) )");

            // The key (mode, link, name, event_slug) allows one row per entity, name and event,
            // whatever its type.
            db.execSQL("CREATE TABLE meta ("
                    + "_id INTEGER,"
                    + "event_slug TEXT,"
                    + "type TEXT,"
                    + "name TEXT,"
                    + "info TEXT,"
                    + "sort INTEGER,"
                    + "mode TEXT,"
                    + "link TEXT, "
                    + "PRIMARY KEY (mode, link,name,event_slug) )");

            db.execSQL("CREATE TABLE mail ("
                    + "_id INTEGER,"
                    + "event_slug TEXT,"
                    + "type TEXT,"
                    + "ext_id TEXT,"
                    + "name TEXT,"
                    + "info TEXT,"
                    + "createddate TEXT,"
                    + "startdate TEXT,"
                    + "enddate TEXT,"
                    + "local TEXT,"
                    + "from_person INTEGER DEFAULT 0,"
                    + "status INTEGER,"
                    + "parent INTEGER DEFAULT 0,"
                    + "alarm INTEGER DEFAULT 0,"
                    + "mandatory INTEGER DEFAULT 0,"
                    + "updated_time INTEGER DEFAULT 0,"
                    + "PRIMARY KEY (_id,event_slug) )");

            db.execSQL("CREATE TABLE menu ("
                    + "_id INTEGER,"
                    + "event_slug TEXT,"
                    + "name TEXT,"
                    + "info TEXT,"
                    + "mode TEXT,"
                    + "link TEXT,"
                    + "type TEXT,"
                    + "icon TEXT,"
                    + "sort INTEGER,"
                    + "user_level INTEGER,"
                    + "PRIMARY KEY (_id,event_slug) )");

            db.execSQL("CREATE TABLE hyperlink ("
                    + "_id INTEGER,"
                    + "event_slug TEXT,"
                    + "name TEXT,"
                    + "url TEXT,"
                    + "mode TEXT,"
                    + "link TEXT,"
                    + "icon TEXT,"
                    + "PRIMARY KEY (_id,event_slug) )");

            // value, mode and link are NOT NULL, so createBookmark's insert fails and returns -1
            // when any of them is null; temp_link defaults to 0.
            db.execSQL("CREATE TABLE bookmark ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "event_slug TEXT,"
                    + "ext_id TEXT,"
                    + "ralf_id INTEGER DEFAULT 0,"
                    + "active INTEGER,"
                    + "name TEXT,"
                    + "info TEXT,"
                    + "type TEXT,"
                    + "value TEXT NOT NULL,"
                    + "last_update INTEGER,"
                    + "sync INTEGER DEFAULT 0,"
                    + "mode TEXT NOT NULL,"
                    + "link TEXT NOT NULL,"
                    + "pub_date INTEGER,"
                    + "from_person INTEGER,"
                    + "temp_link INTEGER DEFAULT 0)");

            // The four-column key is what CONFLICT_REPLACE in updateBookmarkCount replaces on.
            db.execSQL("CREATE TABLE bookmark_count ("
                    + "type TEXT,"
                    + "count INTEGER,"
                    + "mode TEXT,"
                    + "link TEXT,"
                    + "event_slug TEXT, "
                    + "PRIMARY KEY (type, "
                    + "mode, "
                    + "link, "
                    + "event_slug)" + ")");

            db.execSQL("CREATE TABLE subevent ("
                    + "_id INTEGER,"
                    + "event_slug TEXT,"
                    + "ext_id TEXT,"
                    + "type TEXT,"
                    + "name TEXT,"
                    + "info TEXT,"
                    + "slug TEXT,"
                    + "timezone TEXT,"
                    + "start_time INTEGER,"
                    + "end_time INTEGER,"
                    + "pub_time INTEGER,"
                    + "address TEXT,"
                    + "search_ascii TEXT,"
                    + "custom_url TEXT,"
                    + "user_level INTEGER,"
                    + "restricted INTEGER,"
                    + "register_enable INTEGER,"
                    + "PRIMARY KEY (_id,event_slug) )");

            // Questions are keyed per event and tied to their target through mode and link, as in
            // retrieveQuestionsByOnGoingId.
            db.execSQL("CREATE TABLE question ("
                    + "_id INTEGER,"
                    + "event_slug TEXT,"
                    + "ext_id TEXT,"
                    + "type TEXT,"
                    + "mode TEXT,"
                    + "link TEXT,"
                    + "info TEXT,"
                    + "pub_date INTEGER,"
                    + "status INTEGER,"
                    + "premium INTEGER,"
                    + "from_person INTEGER,"
                    + "PRIMARY KEY (_id,event_slug) )");

            // Holds agenda rows per person, read by retrieveParticipantSchedule and emptied by
            // removeAllParticipantsAgenda.
            db.execSQL("CREATE TABLE participant_agenda ("
                    + "_id INTEGER,"
                    + "event_slug TEXT,"
                    + "id INTEGER,"
                    + "name TEXT,"
                    + "type TEXT,"
                    + "person_id INTEGER,"
                    + "startdate INTEGER,"
                    + "enddate INTEGER,"
                    + "recorddate INTEGER,"
                    + "PRIMARY KEY (_id,event_slug) )");
        }
    }
}
