/*
 * Fetches web views page by page: ContentCallback stores each reply and, while a page comes back
 * full, calls requestPage to ask for the page it has just advanced to.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.model.ralf.RawWebView;

public class WebViewCallback extends ContentCallback<RawWebView> {

    public WebViewCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void requestPage() {
        mParams.request.responseWebView(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page, mParams.rpp, this);
    }
}
