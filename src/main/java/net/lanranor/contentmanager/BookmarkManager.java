/*
 * Records a user's action on an entity as a local bookmark row and posts it to the event's server.
 * saveActionAsync finds or creates the bookmark for the action type, rewrites it as unsynced and
 * calls send; each sync variant reloads matching unsynced rows and sends them. send resolves a
 * pending lead link, guards against duplicate requests with sSending, creates or updates on the
 * server depending on ralf_id, and markSynced writes the result back. A failed request only clears
 * the guard, so the row stays unsynced for a later sync.
 */
package net.lanranor.contentmanager;

import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.AsyncEntity;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.User;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The user's actions on an entity (favorite, rating, accessed...) are stored as bookmarks on the
 * device, then sent. An entity made on the device (a lead) is linked by its local id until it
 * has a ralf_id.
 */
public class BookmarkManager {

    /** Local ids of the bookmarks whose POST or PUT is under way: none is sent twice at once. */
    private static final Set<Long> sSending = Collections.synchronizedSet(new HashSet<Long>());

    /**
     * Shorthand for an action with empty info and active set to 1.
     */
    public static void saveActionAsync(Entity entity, String type, int value) {
        saveActionAsync(entity, type, "", value, 1);
    }

    public static void saveActionAsync(Entity entity, String type, String info, int value, int active) {
        // The entity's own event is used when it has one; otherwise the current event.
        String eventSlug = !TextUtils.isEmpty(entity.getEventSlug()) ? entity.getEventSlug() : AppgradeApplication.getCurrentEventSlug();
        // An AsyncEntity looks up its rating bookmarks and any other entity its single bookmarks;
        // both maps are keyed by type, so an existing bookmark of that type is reused rather than
        // duplicated.
        Bookmark bookmark = entity instanceof AsyncEntity
                ? Bookmark.retrieveRatingByAsyncEntityId((AsyncEntity) entity, eventSlug).get(type)
                : Bookmark.retrieveSingleBookmarksByEntityId(entity, eventSlug).get(type);
        boolean isNew = bookmark == null;
        if (isNew) {
            bookmark = new Bookmark();
            bookmark.setType(type);
            bookmark.setMode(entity.getEntity());
            bookmark.setPubDate(System.currentTimeMillis() / 1000);
            if (entity instanceof AsyncEntity) {
                // When the entity's ralf_id is 0, link becomes "0" and temp_link keeps the local
                // id, which send later uses to resolve the link.
                bookmark.setLink(String.valueOf(((AsyncEntity) entity).getRalfId()));
                bookmark.setTempLink(entity.getId());
            } else {
                bookmark.setLink(String.valueOf(entity.getId()));
            }
        }
        // These fields are rewritten on every save, so repeating an action updates the same row;
        // synced returns to false until the server confirms.
        bookmark.setEventSlug(eventSlug);
        bookmark.setFromPerson(User.getParticipantId(eventSlug));
        bookmark.setInfo(info);
        bookmark.setValue(value);
        bookmark.setActive(active);
        bookmark.setSynced(false);
        bookmark.setLastUpdate(System.currentTimeMillis() / 1000);
        if (isNew) {
            // createBookmark's return value becomes the local id that sSending and later updates
            // key on.
            bookmark.setId(AppgradeDatabase.getInstance().createBookmark(bookmark, eventSlug));
        } else {
            AppgradeDatabase.getInstance().updateBookmark(bookmark);
        }
        send(bookmark);
    }

    /** Sends the unsynced bookmarks of the user in the event. */
    public static void sync(String eventSlug) {
        // Selects only the current participant's unsynced rows in this event.
        sync(eventSlug, "sync = 0 AND event_slug = ? AND from_person = ?",
                new String[]{eventSlug, String.valueOf(User.getParticipantId(eventSlug))});
    }

    /** Sends the unsynced bookmarks that waited for the entity's ralf_id (a lead's ratings). */
    public static void sync(AsyncEntity entity, String eventSlug) {
        // Selects by temp_link, the entity's local id; calling it once the entity has a ralf_id
        // lets send resolve the "0" links.
        sync(eventSlug, "sync = 0 AND event_slug = ? AND mode = ? AND temp_link = ?",
                new String[]{eventSlug, entity.getEntity(), String.valueOf(entity.getId())});
    }

    private static void sync(String eventSlug, String selection, String[] selectionArgs) {
        // Every column is read into a new Bookmark; the event slug comes from the argument, since
        // both selections fix event_slug to it.
        Cursor cursor = AppgradeDatabase.mSqliteDatabase.query("bookmark", null, selection, selectionArgs, null, null, null);
        while (cursor.moveToNext()) {
            Bookmark bookmark = new Bookmark();
            bookmark.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            bookmark.setEventSlug(eventSlug);
            bookmark.setRalfId(cursor.getLong(cursor.getColumnIndex("ralf_id")));
            bookmark.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
            bookmark.setActive(cursor.getInt(cursor.getColumnIndex("active")));
            bookmark.setName(cursor.getString(cursor.getColumnIndex("name")));
            bookmark.setInfo(cursor.getString(cursor.getColumnIndex("info")));
            bookmark.setType(cursor.getString(cursor.getColumnIndex("type")));
            bookmark.setValue(cursor.getLong(cursor.getColumnIndex("value")));
            bookmark.setMode(cursor.getString(cursor.getColumnIndex("mode")));
            bookmark.setLink(cursor.getString(cursor.getColumnIndex("link")));
            bookmark.setTempLink(cursor.getLong(cursor.getColumnIndex("temp_link")));
            bookmark.setFromPerson(cursor.getLong(cursor.getColumnIndex("from_person")));
            bookmark.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date")));
            bookmark.setLastUpdate(cursor.getLong(cursor.getColumnIndex("last_update")));
            send(bookmark);
        }
        cursor.close();
    }

    private static void send(final Bookmark bookmark) {
        if ("0".equals(bookmark.getLink())) {
            // the linked lead has no ralf_id yet: LeadManager sends this once it has one
            Cursor cursor = AppgradeDatabase.mSqliteDatabase.query(bookmark.getMode(), new String[]{"ralf_id"}, "_id = ? AND event_slug = ?",
                    new String[]{String.valueOf(bookmark.getTempLink()), bookmark.getEventSlug()}, null, null, null);
            // A missing row or a ralf_id of 0 leaves the link at "0" and the bookmark is skipped;
            // a found id such as 42 becomes link "42". The resolved link is held only in memory
            // until markSynced saves the row.
            if (cursor.moveToFirst() && cursor.getLong(0) != 0) {
                bookmark.setLink(String.valueOf(cursor.getLong(0)));
            }
            cursor.close();
            if ("0".equals(bookmark.getLink())) {
                return;
            }
        }
        // add returns false when this id already has a request open, so a second send returns
        // here; the success and failure paths both remove the id.
        if (!sSending.add(bookmark.getId())) {
            return;
        }
        Map<String, Object> body = new HashMap<>();
        body.put("type", bookmark.getType());
        body.put("mode", bookmark.getMode());
        body.put("link", bookmark.getLink());
        body.put("info", bookmark.getInfo());
        body.put("value", bookmark.getValue());
        body.put("active", bookmark.getActive());
        body.put("from_person", bookmark.getFromPerson());
        body.put("pub_date", bookmark.getPubDate());
        RalfRequest request = RestManager.createEventClient(bookmark.getEventSlug());
        // A ralf_id of 0 means the server has no copy yet, so it is POSTed and the returned id
        // kept; otherwise the existing server copy is PUT by that id.
        if (bookmark.getRalfId() == 0) {
            request.createBookmark(body, RequestParams.SOURCE, new Callback<List<Long>>() {
                @Override
                public void success(List<Long> ids, Response response) {
                    // The first returned id is stored, so later saves of this row take the update
                    // branch instead of creating again.
                    bookmark.setRalfId(ids.get(0));
                    markSynced(bookmark);
                }

                @Override
                public void failure(RetrofitError error) {
                    // Failure only frees the id; the row stays unsynced and a later sync sends it
                    // again.
                    sSending.remove(bookmark.getId());
                }
            });
        } else {
            request.updateBookmark(bookmark.getRalfId(), body, RequestParams.SOURCE, new Callback<JsonObject>() {
                @Override
                public void success(JsonObject json, Response response) {
                    markSynced(bookmark);
                }

                @Override
                public void failure(RetrofitError error) {
                    sSending.remove(bookmark.getId());
                }
            });
        }
    }

    private static void markSynced(Bookmark bookmark) {
        // The id is freed and the row is saved as synced, so neither sync selection, both of which
        // require sync = 0, picks it up again.
        sSending.remove(bookmark.getId());
        bookmark.setSynced(true);
        AppgradeDatabase.getInstance().updateBookmark(bookmark);
    }
}
