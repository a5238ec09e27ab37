/*
 * Fetches places through ContentCallback's paging loop; requestPage repeats the request with the
 * current mParams, whose page field the base class has already incremented.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.model.ralf.RawPlace;

public class PlaceCallback extends ContentCallback<RawPlace> {

    public PlaceCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void requestPage() {
        mParams.request.responsePlace(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page, mParams.rpp, this);
    }
}
