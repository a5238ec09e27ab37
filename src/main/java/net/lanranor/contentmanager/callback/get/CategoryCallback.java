/*
 * Fetches categories page by page; requestPage repeats the request with the current mParams
 * values, so the page ContentCallback just incremented is the one asked for.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.model.ralf.RawCategory;

public class CategoryCallback extends ContentCallback<RawCategory> {

    public CategoryCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void requestPage() {
        mParams.request.responseCategory(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page, mParams.rpp, this);
    }
}
