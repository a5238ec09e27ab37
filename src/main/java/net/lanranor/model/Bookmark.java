/*
 * Holds one bookmark record: its type, the mode and link that identify a target entity, a numeric
 * value and timestamps. It also provides static loaders that read bookmark rows from
 * AppgradeDatabase cursors into maps. The per-entity loaders key their map by bookmark type, so
 * one bookmark per type survives. The recommendation loader instead resolves each row's mode and
 * link to a full entity and keys the results by spaced list positions. Rating helpers map the
 * scores 1 to 5 to colors and localized texts, and each loader closes the cursors it opens once it
 * has finished reading.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.HashMap;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

public class Bookmark extends AsyncEntity {
    public static final String ENTITY = "bookmark";
    public static final String OWNER_USER = "userbookmark";
    public static final String OWNER_TEAM = "teambookmark";
    /**
     * These are the values found in the type column. The loaders use them as map keys, so a caller
     * looks up, for example, TYPE_RATING in the returned map.
     */
    public static final String TYPE_FAVORITE = "favorite";
    public static final String TYPE_RSVP = "rsvp";
    public static final String TYPE_ACCESSED = "accessed";
    public static final String TYPE_READ = "read";
    public static final String TYPE_VISITED = "visited";
    public static final String TYPE_CONFIRMATION = "confirmation";
    public static final String TYPE_COMMENT = "comment";
    public static final String TYPE_POLL_ANSWER = "poll_answer";
    public static final String TYPE_LIKE = "like";
    public static final String TYPE_RATING = "rating";
    public static final String TYPE_RECOMMENDATION = "recommendation";
    /**
     * These colors are resolved once, when the class is first initialized, so ResourceManager must
     * already be able to read resources at that point. Later resource changes are not reflected in
     * these values.
     */
    public static final int ratingColor1 = ResourceManager.getColor(R.color.rating1);
    public static final int ratingColor2 = ResourceManager.getColor(R.color.rating2);
    public static final int ratingColor3 = ResourceManager.getColor(R.color.rating3);
    public static final int ratingColor4 = ResourceManager.getColor(R.color.rating4);
    public static final int ratingColor5 = ResourceManager.getColor(R.color.rating5);

    /**
     * mode holds the target entity's kind and link holds its id as text;
     * retrieveRandomRecommendations parses link with Long.valueOf to find the entity.
     */
    private String mode;
    private String link;
    private long temp_link;
    /**
     * Both loaders fill this field with getInt, so only values in the int range reach this long.
     */
    private long value;
    private long lastUpdate;
    private long from_person;
    private Person person;
    private long pub_date;

    /**
     * Passes ENTITY to the AsyncEntity constructor, so every Bookmark is created with the same
     * entity string.
     */
    public Bookmark() {
        super(ENTITY);
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public long getFromPerson() {
        return from_person;
    }

    public void setFromPerson(long from_person) {
        this.from_person = from_person;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public long getPubDate() {
        return pub_date;
    }

    public void setPubDate(long pub_date) {
        this.pub_date = pub_date;
    }

    public long getTempLink() {
        return temp_link;
    }

    public void setTempLink(long temp_link) {
        this.temp_link = temp_link;
    }

    /**
     * Uses the current event slug from AppgradeApplication as the event scope.
     */
    public static HashMap<String, Bookmark> retrieveSingleBookmarksByEntityId(Entity entity) {
        return retrieveSingleBookmarksByEntityId(entity, AppgradeApplication.getCurrentEventSlug());
    }

    /**
     * Builds one Bookmark per cursor row and keys it by its type. This loader does not read
     * from_person or sync, so from_person stays 0 and the synced flag is never set here.
     */
    public static HashMap<String, Bookmark> retrieveSingleBookmarksByEntityId(Entity entity, String eventSlug) {
        Cursor mCursor = AppgradeDatabase.getInstance().retrieveBookmarkByEntityId(entity, eventSlug);
        HashMap<String, Bookmark> mHash = new HashMap<>();
        Bookmark mBookmark;

        while (mCursor.moveToNext()) {
            mBookmark = new Bookmark();
            mBookmark.setId(mCursor.getLong(mCursor.getColumnIndex("_id")));
            mBookmark.setRalfId(mCursor.getLong(mCursor.getColumnIndex("ralf_id")));
            mBookmark.setActive(mCursor.getInt(mCursor.getColumnIndex("active")));
            mBookmark.setExtId(mCursor.getString(mCursor.getColumnIndex("ext_id")));
            mBookmark.setName(mCursor.getString(mCursor.getColumnIndex("name")));
            mBookmark.setInfo(mCursor.getString(mCursor.getColumnIndex("info")));
            mBookmark.setMode(mCursor.getString(mCursor.getColumnIndex("mode")));
            mBookmark.setLink(mCursor.getString(mCursor.getColumnIndex("link")));
            mBookmark.setTempLink(mCursor.getLong(mCursor.getColumnIndex("temp_link")));
            mBookmark.setValue(mCursor.getInt(mCursor.getColumnIndex("value")));
            mBookmark.setType(mCursor.getString(mCursor.getColumnIndex("type")));
            mBookmark.setPubDate(mCursor.getLong(mCursor.getColumnIndex("pub_date")));
            mBookmark.setLastUpdate(mCursor.getLong(mCursor.getColumnIndex("last_update")));
            // If several rows share a type, the row read last replaces the earlier ones in the
            // map.
            mHash.put(mBookmark.getType(), mBookmark);
        }

        // The cursor is closed after the loop. When no rows match, an empty map is returned, never
        // null.
        mCursor.close();

        return mHash;
    }

    /**
     * Unlike retrieveSingleBookmarksByEntityId, this takes an AsyncEntity and also reads
     * from_person and the sync column. Entries are keyed by type in the same last-row-wins way.
     */
    public static HashMap<String, Bookmark> retrieveRatingByAsyncEntityId(AsyncEntity entity, String eventSlug) {
        Cursor mCursor = AppgradeDatabase.getInstance().retrieveBookmarkByAsyncEntityId(entity, eventSlug);
        HashMap<String, Bookmark> mHash = new HashMap<>();
        Bookmark mBookmark;

        while (mCursor.moveToNext()) {
            mBookmark = new Bookmark();
            mBookmark.setId(mCursor.getLong(mCursor.getColumnIndex("_id")));
            mBookmark.setRalfId(mCursor.getLong(mCursor.getColumnIndex("ralf_id")));
            mBookmark.setActive(mCursor.getInt(mCursor.getColumnIndex("active")));
            mBookmark.setExtId(mCursor.getString(mCursor.getColumnIndex("ext_id")));
            mBookmark.setName(mCursor.getString(mCursor.getColumnIndex("name")));
            mBookmark.setInfo(mCursor.getString(mCursor.getColumnIndex("info")));
            mBookmark.setMode(mCursor.getString(mCursor.getColumnIndex("mode")));
            mBookmark.setLink(mCursor.getString(mCursor.getColumnIndex("link")));
            mBookmark.setTempLink(mCursor.getLong(mCursor.getColumnIndex("temp_link")));
            mBookmark.setValue(mCursor.getInt(mCursor.getColumnIndex("value")));
            mBookmark.setType(mCursor.getString(mCursor.getColumnIndex("type")));
            mBookmark.setPubDate(mCursor.getLong(mCursor.getColumnIndex("pub_date")));
            mBookmark.setFromPerson(mCursor.getLong(mCursor.getColumnIndex("from_person")));
            mBookmark.setLastUpdate(mCursor.getLong(mCursor.getColumnIndex("last_update")));
            // Only the exact value 1 counts as synced; 0 or any other value gives false.
            mBookmark.setSynced(mCursor.getInt(mCursor.getColumnIndex("sync")) == 1 ? true : false);
            mHash.put(mBookmark.getType(), mBookmark);
        }

        mCursor.close();

        return mHash;
    }

    /**
     * Keys are the rating scores 1 to 5. Looking up any other score returns null, so callers must
     * clamp scores into that range first.
     */
    public static HashMap<Integer, Integer> hashRatingColors() {
        HashMap<Integer, Integer> mHashColors = new HashMap<>();

        mHashColors.put(1, ratingColor1);
        mHashColors.put(2, ratingColor2);
        mHashColors.put(3, ratingColor3);
        mHashColors.put(4, ratingColor4);
        mHashColors.put(5, ratingColor5);

        return mHashColors;
    }

    /**
     * The raw HashMap return type hides the Integer-to-String typing, so callers must cast the
     * values they read. The keys are 1 to 5, matching hashRatingColors.
     */
    public static HashMap hashRatingQualification() {
        HashMap<Integer, String> mHashRating = new HashMap<>();

        mHashRating.put(1, ResourceManager.getString(R.string.lead_rating_1));
        mHashRating.put(2, ResourceManager.getString(R.string.lead_rating_2));
        mHashRating.put(3, ResourceManager.getString(R.string.lead_rating_3));
        mHashRating.put(4, ResourceManager.getString(R.string.lead_rating_4));
        mHashRating.put(5, ResourceManager.getString(R.string.lead_rating_5));

        return mHashRating;
    }

    /**
     * Uses the same 1 to 5 keys as the other rating maps, running from very bad at 1 up to
     * excellent at 5.
     */
    public static HashMap hashRatingReview() {
        HashMap<Integer, String> mHashRating = new HashMap<>();

        mHashRating.put(1, ResourceManager.getString(R.string.rating_very_bad));
        mHashRating.put(2, ResourceManager.getString(R.string.rating_bad));
        mHashRating.put(3, ResourceManager.getString(R.string.rating_average));
        mHashRating.put(4, ResourceManager.getString(R.string.rating_good));
        mHashRating.put(5, ResourceManager.getString(R.string.rating_excellent));

        return mHashRating;
    }

    /**
     * Delegates straight to the database, with no event slug parameter.
     */
    public static int getRecommendationCount() {
        return AppgradeDatabase.getInstance().getRecommendationCount();
    }

    /**
     * Walks the recommendation rows, looks up each target entity by mode and numeric link, and
     * wraps each one found in OnGoing, Person or a plain Entity. numRows sets the spacing between
     * the map keys.
     */
    public static HashMap<Integer, Entity> retrieveRandomRecommendations(int numRows) {
        Cursor mCursor = AppgradeDatabase.getInstance().retrieveRandomRecommendations();
        HashMap<Integer, Entity> mHash = new HashMap<>();

        int i = 0;
        Entity mEntity;

        while (mCursor.moveToNext()) {
            String mMode = mCursor.getString(mCursor.getColumnIndex("mode"));
            String mLink = mCursor.getString(mCursor.getColumnIndex("link"));

            // Long.valueOf throws NumberFormatException if link is not a decimal number, which
            // aborts the whole load.
            Cursor cEntity = AppgradeDatabase.getInstance().retrieveEntityById(mMode, Long.valueOf(mLink));

            // When no entity matches, the row is skipped without advancing i, so keys stay evenly
            // spaced across found entities only.
            if(cEntity.moveToFirst()) {
                long mId = cEntity.getLong(cEntity.getColumnIndex("_id"));
                String mType = cEntity.getString(cEntity.getColumnIndex("type"));
                String mName = cEntity.getString(cEntity.getColumnIndex("name"));
                String mPhoto;
                long mStartDate = 0;
                long mEndDate = 0;
                String mCompanyName = "";

                // Company and person rows keep their image in "photo"; every other mode reads
                // "attachment_source" instead.
                if (mMode.equals("company") || mMode.equals("person")) {
                    mPhoto = cEntity.getString(cEntity.getColumnIndex("photo"));
                } else {
                    mPhoto = cEntity.getString(cEntity.getColumnIndex("attachment_source"));
                }

                // Dates are stored in seconds
                if (mMode.equals("ongoing")) {
                    // For example, a stored startdate of 1500 becomes 1500000 milliseconds.
                    mStartDate = cEntity.getLong(cEntity.getColumnIndex("startdate")) * 1000;
                    mEndDate = cEntity.getLong(cEntity.getColumnIndex("enddate")) * 1000;
                } else if (mMode.equals("person")) {
                    mCompanyName = cEntity.getString(cEntity.getColumnIndex("company_name"));
                }

                // Recommendations are keyed by list position, spaced numRows apart
                i += numRows;

                // With numRows 3, the first three found entities get the keys 3, 6 and 9; no
                // entity is ever stored under key 0.
                if (mMode.equals("ongoing")) {
                    OnGoing mOnGoing = new OnGoing();
                    mOnGoing.setName(mName);
                    mOnGoing.setId(mId);
                    mOnGoing.setType(mType);
                    mOnGoing.setPhoto(mPhoto);
                    mOnGoing.setStartDate(mStartDate);
                    mOnGoing.setEndDate(mEndDate);
                    mHash.put(i, mOnGoing);
                } else if (mMode.equals("person")) {
                    Person mPerson = new Person();
                    mPerson.setName(mName);
                    mPerson.setId(mId);
                    mPerson.setType(mType);
                    mPerson.setPhoto(mPhoto);
                    mPerson.setCompanyName(mCompanyName);
                    mHash.put(i, mPerson);
                } else {
                    // Any other mode, such as company, becomes a plain Entity created with the
                    // mode string, without dates or company name.
                    mEntity = new Entity(mMode);
                    mEntity.setName(mName);
                    mEntity.setId(mId);
                    mEntity.setType(mType);
                    mEntity.setPhoto(mPhoto);
                    mHash.put(i, mEntity);
                }
            }

            // This runs on every iteration, whether or not an entity was found, so each lookup
            // cursor is released before the next one opens.
            cEntity.close();

        }

        // The outer cursor is closed only after all lookups finish, because the loop reads mode
        // and link from it on each pass.
        mCursor.close();

        return mHash;
    }

}
