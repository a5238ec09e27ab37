/*
 * Sends every note row of an event that still has sync 0 to the server, one request per row, and
 * writes the result back into the same row. Rows without a ralf_id are created with a POST and
 * take the first id of the reply. Rows that have one are sent as a PUT to that id. The requests
 * are asynchronous, so markNoteSynced marks each row synced only when its reply arrives, after
 * sync has already returned.
 */
package net.lanranor.contentmanager;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.User;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Sends the user's notes of an event; the server's id comes back as ralf_id.
 */
public class NoteManager {

    /** Sends the notes changed on the device; each is marked synced with its ralf_id. */
    public static void sync(String eventSlug) {
        // A null column list reads every column, and the selection visits only this event's unsent
        // rows.
        Cursor cursor = AppgradeDatabase.mSqliteDatabase.query("note", null, "sync = 0 AND event_slug = ?",
                new String[]{eventSlug}, null, null, null);
        while (cursor.moveToNext()) {
            final long id = cursor.getLong(cursor.getColumnIndex("_id"));
            final long ralfId = cursor.getLong(cursor.getColumnIndex("ralf_id"));
            // The body is built from the cursor now because the callbacks run after the cursor is
            // closed; only the captured id and ralfId reach them.
            Map<String, Object> body = new HashMap<>();
            body.put("name", cursor.getString(cursor.getColumnIndex("name")));
            body.put("info", cursor.getString(cursor.getColumnIndex("info")));
            body.put("type", cursor.getString(cursor.getColumnIndex("type")));
            body.put("active", cursor.getInt(cursor.getColumnIndex("active")));
            body.put("pub_date", cursor.getLong(cursor.getColumnIndex("pub_date")));
            body.put("from_person", User.getParticipantId(eventSlug));
            if (ralfId == 0) {
                RestManager.createEventClient(eventSlug).createNote(body, RequestParams.SOURCE, new Callback<List<Long>>() {
                    @Override
                    public void success(List<Long> ids, Response response) {
                        markNoteSynced(id, ids.get(0));
                    }

                    // On failure the row keeps sync 0, so the next call to sync selects it and
                    // sends it again.
                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
            } else {
                RestManager.createEventClient(eventSlug).updateNote(ralfId, body, RequestParams.SOURCE, new Callback<JsonObject>() {
                    @Override
                    public void success(JsonObject json, Response response) {
                        // An update keeps the ralf_id the row already had, so only its sync flag
                        // changes to 1.
                        markNoteSynced(id, ralfId);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
            }
        }
        cursor.close();
    }

    private static void markNoteSynced(long id, long ralfId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ralf_id", ralfId);
        contentValues.put("sync", 1);
        AppgradeDatabase.mSqliteDatabase.update("note", contentValues, "_id = ?", new String[]{String.valueOf(id)});
    }
}
