/*
 * Builds OnGoing sessions from local database cursors, with all queries going through the shared
 * AppgradeDatabase instance. retrieveAllData and retrieveSessions each turn every cursor row into
 * a light OnGoing for list screens. retrieveData reads one row and then runs further lookups for
 * bookmarks, persons, categories, hyperlinks, meta flags and places. Stored start and end dates
 * are multiplied by 1000 when read, and each cursor is closed once its rows are copied.
 */
package net.lanranor.model

import android.database.Cursor
import android.provider.BaseColumns
import android.text.TextUtils
import net.lanranor.database.AppgradeDatabase

class OnGoing : ScheduleEntity(ENTITY) {
    var slido: String? = null
    var company: Company? = null
    var isQuestionEnable: Boolean = false
    var isRSVPEnable: Boolean = false
    /**
     * Only getPlace fills this, and only when company is non-null; otherwise it stays null.
     */
    var place: ArrayList<Place>? = null
    var placeName: String? = null
    /**
     * Only retrieveData fills this, using the map built by Entity.getEntityHashMap for persons
     * linked to the session.
     */
    var persons: HashMap<String, List<Entity>>? = null
    var rsvpCount: Int = 0
    var questionCount: Int = 0
    /**
     * Only retrieveSessions sets this; rsvpCount is set only by retrieveData.
     */
    var questionPendingCount: Int = 0

    companion object {
        const val TYPE_CONFERENCE = "conference"
        const val ENTITY = "ongoing"

        /**
         * The second database argument is false in both branches. When normal is false, only page
         * and listType come from the caller; the rest are fixed to an empty complement, favorite
         * off, recommendation on, and empty category and search strings.
         */
        fun retrieveAllData(page: Long, normal: Boolean,
                            listType: String, queryComplement: String, isFavorite: Boolean,
                            isRecommendation: Boolean, categoryIds: String?,
                            search: String?): ArrayList<OnGoing> {
            val onGoings = ArrayList<OnGoing>()
            val cursor: Cursor
            if (normal) {
                cursor = AppgradeDatabase.getInstance().retrieveAllCalendarOnGoingsByType(page,
                                false, listType, queryComplement, isFavorite, isRecommendation, categoryIds, search)
            } else {
                cursor = AppgradeDatabase.getInstance().retrieveAllCalendarOnGoingsByType(page,
                                false, listType, "", false, true, "", "")
            }
            while (cursor.moveToNext()) {
                val onGoing = OnGoing()
                // Each row gets fresh collections, so the non-null assertions below cannot fail.
                onGoing.category = ArrayList()
                onGoing.bookmarks = HashMap<String, Bookmark>()
                onGoing.setId(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)))
                onGoing.setName(cursor.getString(cursor.getColumnIndex("name")))
                // Stored in seconds, kept in milliseconds
                onGoing.setStartDate(cursor.getLong(cursor.getColumnIndex("startdate")) * 1000)
                // For example, a stored 90 becomes 90000.
                onGoing.setEndDate(cursor.getLong(cursor.getColumnIndex("enddate")) * 1000)
                // Only the value 1 counts as true; 0 or any other number gives false.
                onGoing.isAlarm = cursor.getInt(cursor.getColumnIndex("alarm")) == 1

                // Each flag column equal to 1 adds an active bookmark under its own key, so a
                // missing key means the flag is off; a row can carry up to three bookmarks.
                if (cursor.getLong(cursor.getColumnIndex("favorite")) == 1L) {
                    val bookmark = Bookmark()
                    bookmark.active = 1
                    onGoing.bookmarks!!.put("favorite", bookmark)
                }

                if (cursor.getLong(cursor.getColumnIndex("rsvp")) == 1L) {
                    val bookmark = Bookmark()
                    bookmark.active = 1
                    onGoing.bookmarks!!.put("rsvp", bookmark)
                }

                if (cursor.getLong(cursor.getColumnIndex("recommendation")) == 1L) {
                    val bookmark = Bookmark()
                    bookmark.active = 1
                    onGoing.bookmarks!!.put("recommendation", bookmark)
                }

                // A row adds at most one category, and only when the name is neither null nor
                // empty; otherwise the list stays empty.
                val categoryName = cursor.getString(cursor.getColumnIndex("category_name"))
                if (!TextUtils.isEmpty(categoryName)) {
                    val category = Category()
                    category.name = categoryName
                    category.color = cursor.getString(cursor.getColumnIndex("category_color"))
                    onGoing.category!!.add(category)
                }
                // This runs one extra meta query per row. Only the exact string "1" enables RSVP,
                // so null or any other value gives false.
                val metaRSVPEnable = AppgradeDatabase.getInstance().retrieveMeta(ENTITY, onGoing.getId(), "rsvp_enable")
                onGoing.isRSVPEnable = metaRSVPEnable == "1"
                onGoings.add(onGoing)
            }
            cursor.close()
            return onGoings
        }

        /**
         * The id and slug arguments are set first, but the row's event_slug column later replaces
         * the slug field, while the bookmark, person and category lookups keep using the argument.
         */
        fun retrieveData(onGoingId: Long, eventSlug: String): OnGoing {
            val database = AppgradeDatabase.getInstance()
            val cursor = database.retrieveOnGoingById(onGoingId, eventSlug)
            cursor.moveToFirst()
            val onGoing = OnGoing()
            onGoing.id = onGoingId
            onGoing.eventSlug = eventSlug
            onGoing.extId = cursor.getString(cursor.getColumnIndex("ext_id"))
            onGoing.name = cursor.getString(cursor.getColumnIndex("name"))
            onGoing.setType(cursor.getString(cursor.getColumnIndex("type")))
            onGoing.info = cursor.getString(cursor.getColumnIndex("info"))
            onGoing.isAlarm = cursor.getInt(cursor.getColumnIndex("alarm")) == 1
            onGoing.slido = cursor.getString(cursor.getColumnIndex("slido"))
            onGoing.rsvpCount = cursor.getInt(cursor.getColumnIndex("rsvp_count"))
            onGoing.questionCount = cursor.getInt(cursor.getColumnIndex("question_count"))
            onGoing.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")))
            onGoing.setStartDate(cursor.getLong(cursor.getColumnIndex("startdate")) * 1000)
            onGoing.setEndDate(cursor.getLong(cursor.getColumnIndex("enddate")) * 1000)
            // Bookmarks come from a separate query rather than from the flag columns that
            // retrieveAllData uses.
            onGoing.bookmarks = Bookmark.retrieveSingleBookmarksByEntityId(onGoing, eventSlug)
            // A Company is built from the row's columns every time, so company is never null here,
            // and getPlace always queries the company's place and places.
            val company = Company()
            company.id = cursor.getLong(cursor.getColumnIndex("company"))
            company.eventSlug = eventSlug
            company.name = cursor.getString(cursor.getColumnIndex("company_name"))
            company.photo = cursor.getString(cursor.getColumnIndex("company_photo"))
            onGoing.company = company
            onGoing.persons = retrieveAllPersons(onGoingId, eventSlug)
            onGoing.category = Entity.retrieveAllCategoriesByEntity(ENTITY, onGoing.getId(), eventSlug)
            onGoing.hyperlinks = Entity.retrieveHyperlinksByEntityId(ENTITY, onGoing.getId(), eventSlug)
            // Only a meta value of exactly "1" turns on questions or RSVP.
            onGoing.isQuestionEnable = database.retrieveMeta(ENTITY, onGoingId, "question_enable", eventSlug) == "1"
            onGoing.isRSVPEnable = database.retrieveMeta(ENTITY, onGoingId, "rsvp_enable", eventSlug) == "1"
            // This must run after company is set, because getPlace reads it, and before the cursor
            // is closed, because it reads the ongoing_place_name and place_name columns.
            OnGoing.getPlace(cursor, onGoing)
            cursor.close()
            return onGoing
        }

        /**
         * The time bounds and the flag go straight to the database query; each row yields only the
         * name, dates, category string and the two question counts.
         */
        fun retrieveSessions(startDate: Long, endDate: Long, isOnGoingSession: Boolean): List<OnGoing> {
            val sessionList = ArrayList<OnGoing>()
            val database = AppgradeDatabase.getInstance()
            val cursor = database.retrieveOnGoingSessionsByTime(startDate, endDate, isOnGoingSession)
            while (cursor.moveToNext()) {
                val onGoing = OnGoing()
                onGoing.setId(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)))
                onGoing.setName(cursor.getString(cursor.getColumnIndex("name")))
                onGoing.setStartDate(cursor.getLong(cursor.getColumnIndex("startdate")) * 1000)
                onGoing.setEndDate(cursor.getLong(cursor.getColumnIndex("enddate")) * 1000)
                onGoing.setCategorySession(cursor.getString(cursor.getColumnIndex("category")))
                onGoing.questionCount = cursor.getInt(cursor.getColumnIndex("question_count"))
                onGoing.questionPendingCount = cursor.getInt(cursor.getColumnIndex("question_count_pending"))
                sessionList.add(onGoing)
            }
            cursor.close()
            return sessionList
        }

        // Place name falls back from the session to the place, then to the company's place
        private fun getPlace(cursor: Cursor, onGoing: OnGoing) {
            // TextUtils.isEmpty treats null and "" alike, so an empty ongoing_place_name falls
            // through. For example, "" then "Hall A" gives "Hall A".
            onGoing.placeName = cursor.getString(cursor.getColumnIndex("ongoing_place_name"))
            if (TextUtils.isEmpty(onGoing.placeName)) {
                onGoing.placeName = cursor.getString(cursor.getColumnIndex("place_name"))
            }
            val company = onGoing.company

            if (company != null) {
                if (TextUtils.isEmpty(onGoing.placeName)) {
                    // The company query runs only when both session columns are empty; if no
                    // company row is found, placeName keeps the empty value it already had.
                    val cursorCompany = AppgradeDatabase.getInstance().retrieveCompanyById(company.id,
                            company.eventSlug)
                    if (cursorCompany.moveToFirst()) {
                        onGoing.placeName = cursorCompany.getString(cursorCompany.getColumnIndex("company_place_name"))
                    }
                    cursorCompany.close()
                }
                // The list holds the company's places, not places tied to the session itself, and
                // it is empty when the company has none.
                val placeList = ArrayList<Place>()
                val cursorPlaces = AppgradeDatabase.getInstance().retrievePlaceByCompanyId(company.id,
                        company.eventSlug)
                while (cursorPlaces.moveToNext()) {
                    val place = Place()
                    place.id = cursorPlaces.getLong(cursorPlaces.getColumnIndex("_id"))
                    place.name = cursorPlaces.getString(cursorPlaces.getColumnIndex("name"))
                    placeList.add(place)
                }
                cursorPlaces.close()
                onGoing.place = placeList
            }
        }

        /**
         * Persons are grouped by Entity.getEntityHashMap under Person.ENTITY, and that helper
         * reads the cursor.
         */
        private fun retrieveAllPersons(ongoingId: Long, eventSlug: String): HashMap<String, List<Entity>> {
            val cursor = AppgradeDatabase.getInstance().retrievePersonByOnGoingId(ongoingId, eventSlug)
            return Entity.getEntityHashMap(Person.ENTITY, cursor)
        }
    }
}
