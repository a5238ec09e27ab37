/*
 * Fetches meta items page by page: ContentCallback stores each reply and asks for the next page
 * through requestPage while the previous page came back full.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.model.ralf.RawMeta;

public class MetaCallback extends ContentCallback<RawMeta> {

    public MetaCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void requestPage() {
        mParams.request.responseMeta(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page, mParams.rpp, this);
    }
}
