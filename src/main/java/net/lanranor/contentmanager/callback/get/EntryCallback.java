/*
 * Pages through entries: each full page makes ContentCallback increment mParams.page and call
 * requestPage, which asks again with the same type, language, source and rpp.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.model.ralf.RawEntry;

public class EntryCallback extends ContentCallback<RawEntry> {

    public EntryCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void requestPage() {
        mParams.request.responseEntry(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page, mParams.rpp, this);
    }
}
