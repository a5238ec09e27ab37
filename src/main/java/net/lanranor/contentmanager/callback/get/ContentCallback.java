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
 * Stores each page of one content type. While a paged type comes back full the next page is asked
 * for; the last page is stored with the first page's last update, so that a download cut short
 * is asked for again and what changed meanwhile comes next time. After the last page
 * "&lt;type&gt;_broadcast" is sent and the type counts as finished for EventContentManager. A
 * failure finishes the type as well and leaves its last update as it was.
 */
public abstract class ContentCallback<T> implements Callback<RequestJson<T>> {

    protected final RequestParams mParams;
    private long mLastUpdate;

    public ContentCallback(RequestParams params) {
        mParams = params;
    }

    /** Sends the request again for mParams.page, with this callback. */
    protected abstract void requestPage();

    @Override
    public void success(RequestJson<T> json, Response response) {
        boolean hasMorePages = mParams.hasPagination && json.content != null && json.content.size() >= mParams.rpp;
        if (mParams.page == 1) {
            mLastUpdate = json.last_update;
        }
        json.last_update = hasMorePages ? 0 : mLastUpdate;
        if (json.content != null) {
            InsertionContentManager.manageContent(mParams.type, json, mParams.eventSlug);
        }
        if (hasMorePages) {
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
