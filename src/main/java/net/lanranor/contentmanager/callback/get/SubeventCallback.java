/*
 * Downloads subevents through ContentCallback's paging; requestPage resends the request for the
 * next page, already set in mParams.page, and hands this callback to receive the reply.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.model.ralf.RawSubevent;

public class SubeventCallback extends ContentCallback<RawSubevent> {

    public SubeventCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void requestPage() {
        mParams.request.responseSubevent(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page, mParams.rpp, this);
    }
}
