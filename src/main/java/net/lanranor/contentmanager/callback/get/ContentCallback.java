package net.lanranor.contentmanager.callback.get;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RequestJson;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Stores each page of one content type, with the reply's last update. While a paged type comes
 * back full the next page is asked for; after the last page "&lt;type&gt;_broadcast" is sent and
 * the type counts as finished for EventContentManager. A failure finishes the type as well.
 */
public abstract class ContentCallback<T> implements Callback<RequestJson<T>> {

    protected final RequestParams mParams;

    public ContentCallback(RequestParams params) {
        mParams = params;
    }

    /** Sends the request again for mParams.page, with this callback. */
    protected abstract void requestPage();

    @Override
    public void success(RequestJson<T> json, Response response) {
        if (json.content != null) {
            InsertionContentManager.manageContent(mParams.type, json, mParams.eventSlug);
        }
        if (mParams.hasPagination && json.content != null && json.content.size() >= mParams.rpp) {
            mParams.page++;
            requestPage();
            return;
        }
        finished();
    }

    @Override
    public void failure(RetrofitError error) {
        finished();
    }

    private void finished() {
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(new Intent(mParams.type + "_broadcast"));
        EventContentManager.requestFinished();
    }
}
