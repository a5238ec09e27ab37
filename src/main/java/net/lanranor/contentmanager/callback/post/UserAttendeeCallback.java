/*
 * Handles the reply to a login or registration request. On success, storeLogin writes the returned
 * person to the database and records the session through User.login, then sendResult broadcasts
 * error 0. On failure, errorCode turns the Retrofit error into a form error code, and that code is
 * broadcast instead. storeLogin, storePerson, errorCode and sendResult are static, so the
 * unified-login and profile-edit callbacks reuse them for the same storage and broadcast path.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.database.model.ralf.RawUser;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.model.User;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Login or registration with the typed credentials. The session and the person are stored for
 * the request's event, and "form_login_broadcast" tells the form the outcome.
 */
public class UserAttendeeCallback implements Callback<RawUser> {

    public static final String FORM_LOGIN_BROADCAST = "form_login_broadcast";

    protected final RequestParams mParams;

    public UserAttendeeCallback(RequestParams params, User user) {
        mParams = params;
    }

    @Override
    public void success(RawUser user, Response response) {
        // The login is stored before the broadcast, so a receiver that reads the session on the
        // broadcast finds it already written.
        storeLogin(mParams.eventSlug, user);
        sendResult(FORM_LOGIN_BROADCAST, mParams.eventSlug, 0);
    }

    @Override
    public void failure(RetrofitError error) {
        sendResult(FORM_LOGIN_BROADCAST, mParams.eventSlug, errorCode(error));
    }

    /**
     * Ids and premium stay 0 when the reply carries no person; User.login is still called with the
     * user's own id and pass hash.
     */
    public static void storeLogin(String eventSlug, RawUser user) {
        long participantId = 0;
        long teamId = 0;
        int premium = 0;
        if (user.person != null) {
            storePerson(eventSlug, user.person);
            participantId = user.person.getId();
            teamId = user.person.getTeam();
            premium = user.person.getPremium();
        }
        User.login(eventSlug, user.name, user.pass_hash, user.id, participantId, teamId, premium);
    }

    /**
     * Wraps the single person in a one-item content list so that it goes through the same "person"
     * writer as downloaded pages.
     */
    public static void storePerson(String eventSlug, RawPerson person) {
        RequestJson<RawPerson> json = new RequestJson<>();
        json.content = new ArrayList<>();
        json.content.add(person);
        InsertionContentManager.manageContent("person", json, eventSlug);
    }

    /** The FormCallbackFragment error code of a failed request. */
    public static int errorCode(RetrofitError error) {
        // Network failures give 2 whatever the status. Otherwise the HTTP status is used: for
        // example 409 gives 4, and a reply-less error gives status 0 and so 5.
        if (error.getKind() == RetrofitError.Kind.NETWORK) {
            return 2;
        }
        int status = error.getResponse() != null ? error.getResponse().getStatus() : 0;
        switch (status) {
            case 401:
                return 1;
            case 403:
                return 8;
            case 404:
                return 6;
            case 409:
                return 4;
            default:
                return 5;
        }
    }

    /**
     * The intent carries the event slug and the error code; 0 means success and any other value is
     * a code from errorCode.
     */
    public static void sendResult(String action, String eventSlug, int error) {
        Intent intent = new Intent(action);
        intent.putExtra("event_slug", eventSlug);
        intent.putExtra("error", error);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
