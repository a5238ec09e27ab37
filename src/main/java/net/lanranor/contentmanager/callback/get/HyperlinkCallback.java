/*
 * Fetches hyperlinks page by page; requestPage reuses every request parameter but the page, which
 * ContentCallback advances before calling it, and hands back this callback.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.model.ralf.RawHyperlink;

public class HyperlinkCallback extends ContentCallback<RawHyperlink> {

    public HyperlinkCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void requestPage() {
        mParams.request.responseHyperlink(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page, mParams.rpp, this);
    }
}
