/*
 * Fires one-off asynchronous requests against the event backend and the accounts server, and each
 * call builds its own client through RestManager. Replies are either written to the database
 * through the query classes or turned into local broadcasts. Several calls do nothing on failure.
 * sendMail chains into getMails, so a sent reply is followed by a fresh download of the mail table
 * and then MAIL_BROADCAST. Post bodies are plain maps whose keys the server reads, and their times
 * are in whole seconds.
 */
package net.lanranor.contentmanager;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lanranor.AppgradeApplication;
import net.lanranor.BuildConfig;
import net.lanranor.contentmanager.callback.post.CreateOrganizationLeadCallback;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateLead;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawMail;
import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.database.table.MailQuery;
import net.lanranor.database.table.PersonQuery;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.User;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Single requests outside the content update. Each result is stored or broadcast locally.
 */
public class RequestsManager {

    /** "recovery_password_broadcast" follows with "success", whatever the outcome. */
    public static void sendPasswordRecovery(String email, String eventSlug) {
        Map<String, String> body = new HashMap<>();
        body.put("email", email);
        body.put("event", eventSlug);
        // The client points at the accounts server's endpoint rather than the event's, and the
        // reply body is never read: only success or failure matters.
        RestManager.createRalfClient(BuildConfig.PASSPORT_ENDPOINT, 120).sendPasswordRecovery(body, RequestParams.SOURCE, new Callback<Response>() {
            @Override
            public void success(Response o, Response response) {
                sendRecoveryResult(true);
            }

            @Override
            public void failure(RetrofitError error) {
                sendRecoveryResult(false);
            }
        });
    }

    /**
     * Both outcomes of sendPasswordRecovery end here, so each request yields exactly one
     * broadcast, with success set to true or false.
     */
    private static void sendRecoveryResult(boolean success) {
        Intent intent = new Intent("recovery_password_broadcast");
        intent.putExtra("success", success);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }

    public static void createOrganizationLead(CreateLead lead) {
        // Uses the currently selected event rather than a parameter, and
        // CreateOrganizationLeadCallback handles the reply.
        RestManager.createEventClient(AppgradeApplication.getCurrentEventSlug()).createOrganizationLead(lead, RequestParams.SOURCE, new CreateOrganizationLeadCallback());
    }

    /** The user's mails of the event, stored in the mail table. */
    public static void getMails(final String eventSlug) {
        // last_update is fixed at 0. The reply is written through MailQuery.update before
        // MAIL_BROADCAST goes out, so receivers can read stored data; a failure sends no
        // broadcast.
        RestManager.createEventClient(eventSlug).getMails(User.getParticipantId(eventSlug), 0, RequestParams.SOURCE, new Callback<RequestJson<RawMail>>() {
            @Override
            public void success(RequestJson<RawMail> json, Response response) {
                new MailQuery(json, eventSlug).update();
                LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(new Intent(MAIL_BROADCAST));
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /** The recommendations the server made for the user, in place of the stored ones. */
    public static void getRecommendations(final String eventSlug) {
        RestManager.createEventClient(eventSlug).getBookmarks(User.getParticipantId(eventSlug), Bookmark.TYPE_RECOMMENDATION, RequestParams.SOURCE, new Callback<RequestJson<Bookmark>>() {
            @Override
            public void success(RequestJson<Bookmark> json, Response response) {
                // Stored recommendations are removed before the reply is inserted, so an empty
                // reply leaves none, while a failed request leaves the old ones in place.
                AppgradeDatabase.getInstance().removeUserRecommendations(eventSlug);
                for (Bookmark bookmark : json.content) {
                    // The id parsed from the reply is the server's, so it is copied into ralf_id,
                    // and the row is marked synced because it came from the server.
                    bookmark.setRalfId(bookmark.getId());
                    bookmark.setSynced(true);
                    AppgradeDatabase.getInstance().createBookmark(bookmark, eventSlug);
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    public static void getSinglePerson(long id, final String eventSlug) {
        RestManager.createEventClient(eventSlug).getSinglePerson(id, RequestParams.SOURCE, new Callback<RequestJson<RawPerson>>() {
            @Override
            public void success(RequestJson<RawPerson> json, Response response) {
                // The person is stored without any broadcast, and on failure nothing is stored.
                new PersonQuery(json, eventSlug).update();
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * The RSVP count of the entity is stored and sent as "bookmark_count" with "rsvp_count" and
     * "entity_id".
     */
    public static void getBookmarkCount(final Entity entity, int page) {
        // The count requested is of type rsvp, with the entity's kind as mode and its id as link.
        RestManager.createEventClient(entity.getEventSlug()).getBookmarkCount("rsvp", entity.getEntity(), entity.getId(), page, RequestParams.SOURCE, new Callback<JsonObject>() {
            @Override
            public void success(JsonObject json, Response response) {
                // The count is stored before the broadcast, so a receiver can also read it from
                // the database. For example, count 12 for entity 7 sends rsvp_count 12 and
                // entity_id 7.
                int count = json.get("count").getAsInt();
                AppgradeDatabase.getInstance().updateBookmarkCount("rsvp", entity, count);
                Intent intent = new Intent("bookmark_count");
                intent.putExtra("rsvp_count", count);
                intent.putExtra("entity_id", entity.getId());
                LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * The action getMails sends after storing mails; because sendMail ends in getMails, a sent
     * reply produces it too.
     */
    public static final String MAIL_BROADCAST = "mail_broadcast";

    /**
     * Shared no-op reply handler for posts whose returned ids and failures go unused, as in
     * sendQuestion and sendFeedback.
     */
    private static final Callback<List<Long>> IGNORED = new Callback<List<Long>>() {
        @Override
        public void success(List<Long> ids, Response response) {
        }

        @Override
        public void failure(RetrofitError error) {
        }
    };

    /** A question to a session; it waits for the moderator (status 0). */
    public static void sendQuestion(long onGoingId, String info, String eventSlug) {
        Map<String, Object> body = new HashMap<>();
        body.put("type", "question");
        body.put("mode", "ongoing");
        // The session id is sent as a string in link, while from_person is the numeric participant
        // id.
        body.put("link", String.valueOf(onGoingId));
        body.put("info", info);
        body.put("status", 0);
        body.put("active", 1);
        // pub_date is in whole seconds: integer division drops the milliseconds, so 5,999 ms
        // becomes 5.
        body.put("pub_date", System.currentTimeMillis() / 1000);
        body.put("from_person", User.getParticipantId(eventSlug));
        RestManager.createEventClient(eventSlug).createQuestion(body, RequestParams.SOURCE, IGNORED);
    }

    /** A reply to the thread's participants; the mails are fetched again once it is stored. */
    public static void sendMail(long threadId, String info, final String eventSlug) {
        List<Long> persons = new ArrayList<>();
        // Every person id tied to the thread in the local database becomes a recipient; a thread
        // with none still sends an empty list.
        Cursor cursor = AppgradeDatabase.getInstance().retrievePersonIdByThreadId(threadId, eventSlug);
        while (cursor.moveToNext()) {
            persons.add(cursor.getLong(0));
        }
        cursor.close();
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> body = new HashMap<>();
        body.put("type", "message");
        body.put("parent", threadId);
        body.put("info", info);
        body.put("from_person", User.getParticipantId(eventSlug));
        body.put("person", persons);
        // The same second is sent twice: as a string in createddate and as a number in
        // updated_time.
        body.put("createddate", String.valueOf(now));
        body.put("updated_time", now);
        body.put("active", 1);
        RestManager.createEventClient(eventSlug).createMail(body, RequestParams.SOURCE, new Callback<List<Long>>() {
            @Override
            public void success(List<Long> ids, Response response) {
                // Downloading the mails again stores the new message with the others and then
                // broadcasts MAIL_BROADCAST.
                getMails(eventSlug);
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /** The event's feedback form: a rating of 1 to 5 (0 when not given) and a comment. */
    public static void sendFeedback(String type, int rating, String comment, String eventSlug) {
        Map<String, Object> body = new HashMap<>();
        body.put("type", type);
        // The rating goes into value unchanged, so a missing rating reaches the server as 0.
        body.put("value", rating);
        body.put("info", comment);
        body.put("active", 1);
        body.put("pub_date", System.currentTimeMillis() / 1000);
        body.put("from_person", User.getParticipantId(eventSlug));
        RestManager.createEventClient(eventSlug).createFeedback(body, RequestParams.SOURCE, IGNORED);
    }

    /**
     * Asks the server to add the person to the user's team; "team_member_broadcast" follows with
     * "success".
     */
    public static void addTeamMember(long personId, String email) {
        // The event is the currently selected one, and the user's login and pass hash travel in
        // the body with the new member's person id and email.
        String eventSlug = AppgradeApplication.getCurrentEventSlug();
        Map<String, Object> body = new HashMap<>();
        body.put("person", personId);
        body.put("email", email);
        body.put("name", User.getLogin(eventSlug));
        body.put("pass_hash", User.getPassHash(eventSlug));
        RestManager.createEventClient(eventSlug).addTeamMember(body, RequestParams.SOURCE, new Callback<JsonObject>() {
            @Override
            public void success(JsonObject json, Response response) {
                sendTeamMemberResult(true);
            }

            @Override
            public void failure(RetrofitError error) {
                sendTeamMemberResult(false);
            }
        });
    }

    /**
     * Both outcomes of addTeamMember end here, giving one team_member_broadcast per request.
     */
    private static void sendTeamMemberResult(boolean success) {
        Intent intent = new Intent("team_member_broadcast");
        intent.putExtra("success", success);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
