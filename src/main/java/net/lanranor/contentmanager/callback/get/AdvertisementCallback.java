/*
 * Fetches advertisements page by page: ContentCallback stores each reply and, while pages come
 * back full, raises mParams.page and calls requestPage, which resends the request with this same
 * callback.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.model.ralf.RawAdvertisement;

public class AdvertisementCallback extends ContentCallback<RawAdvertisement> {

    public AdvertisementCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void requestPage() {
        mParams.request.responseAdvertisement(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page, mParams.rpp, this);
    }
}
