/*
 * Handles the reply to a unified login, which sends a name and pass hash in place of typed
 * credentials. Storage and error mapping reuse UserAttendeeCallback's static helpers. Only the
 * broadcast action differs, so unified logins reach their own receivers.
 */
package net.lanranor.contentmanager.callback.post;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonbody.UserPasshash;
import net.lanranor.database.model.ralf.RawUser;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Unified login into an event with the pass hash of the app's event; the outcome goes out as
 * "form_login_unified_broadcast".
 */
public class UserAttendeePasshashCallback implements Callback<RawUser> {

    public static final String FORM_LOGIN_UNIFIED_BROADCAST = "form_login_unified_broadcast";

    private final RequestParams mParams;

    public UserAttendeePasshashCallback(RequestParams params, UserPasshash user) {
        mParams = params;
    }

    @Override
    public void success(RawUser user, Response response) {
        // Stored exactly as an ordinary login: the person row first, then the session through
        // User.login.
        UserAttendeeCallback.storeLogin(mParams.eventSlug, user);
        UserAttendeeCallback.sendResult(FORM_LOGIN_UNIFIED_BROADCAST, mParams.eventSlug, 0);
    }

    @Override
    public void failure(RetrofitError error) {
        // The same status mapping as a typed login, for example 401 gives 1 and 404 gives 6.
        UserAttendeeCallback.sendResult(FORM_LOGIN_UNIFIED_BROADCAST, mParams.eventSlug, UserAttendeeCallback.errorCode(error));
    }
}
