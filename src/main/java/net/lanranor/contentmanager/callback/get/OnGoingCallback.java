/*
 * Pages through ongoing items: requestPage resends the request for the page ContentCallback has
 * advanced to, keeping lastUpdate, language, source and rpp from mParams unchanged.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.model.ralf.RawOnGoing;

public class OnGoingCallback extends ContentCallback<RawOnGoing> {

    public OnGoingCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void requestPage() {
        mParams.request.responseOnGoing(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page, mParams.rpp, this);
    }
}
