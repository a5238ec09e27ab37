/*
 * Handles the reply to a participant edit. The returned person replaces the stored row through the
 * shared "person" writer. The outcome is broadcast on the login form action.
 */
package net.lanranor.contentmanager.callback.put;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.UserAttendeeCallback;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.database.model.ralf.RawPerson;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Stores the participant as the server returns it after an edit.
 */
public class EditMyParticipantCallback implements Callback<RawPerson> {

    private final RequestParams mParams;

    public EditMyParticipantCallback(RequestParams params, PersonBody person) {
        mParams = params;
    }

    @Override
    public void success(RawPerson person, Response response) {
        UserAttendeeCallback.storePerson(mParams.eventSlug, person);
        // It reuses the login form action, so receivers of that action also get edit results, told
        // apart only by event slug and error code.
        UserAttendeeCallback.sendResult(UserAttendeeCallback.FORM_LOGIN_BROADCAST, mParams.eventSlug, 0);
    }

    @Override
    public void failure(RetrofitError error) {
        // Coarser than errorCode: every non-network failure, whatever its HTTP status, gives 3.
        int code = error.getKind() == RetrofitError.Kind.NETWORK ? 2 : 3;
        UserAttendeeCallback.sendResult(UserAttendeeCallback.FORM_LOGIN_BROADCAST, mParams.eventSlug, code);
    }
}
