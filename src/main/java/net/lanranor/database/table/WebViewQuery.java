/*
 * Turns the web-view records in a request's content into rows of the "webview" table for one
 * event, tagging each row with the event slug and a search column built from the name.
 */
package net.lanranor.database.table;

import android.content.ContentValues;

import net.lanranor.database.model.ralf.RawWebView;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Writes the pages of an event.
 */
public class WebViewQuery extends EntityUpdater<RawWebView> {

    public WebViewQuery(RequestJson<RawWebView> jsonData, String eventSlug) {
        this.mTableName = "webview";
        this.mData = jsonData.content;
        this.mEventSlug = eventSlug;
    }

    @Override
    protected void insert(RawWebView webview) {
        ContentValues cv = new ContentValues();
        cv.put("_id", webview.getId());
        cv.put("event_slug", mEventSlug);
        cv.put("type", webview.getType());
        cv.put("name", webview.getName());
        cv.put("info", webview.getInfo());
        cv.put("icon", webview.getIcon());
        cv.put("sort", webview.getSort());
        cv.put("mode", webview.getMode());
        // Only the name feeds search_ascii; type, info, icon and mode are stored as they come.
        cv.put("search_ascii", searchAscii(webview.getName()));
        replace(cv);
    }
}
