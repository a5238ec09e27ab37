/*
 * Pages through products: each full reply makes ContentCallback raise mParams.page and call
 * requestPage, which resends every other parameter as it was and reuses this callback.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.model.ralf.RawProduct;

public class ProductCallback extends ContentCallback<RawProduct> {

    public ProductCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void requestPage() {
        mParams.request.responseProduct(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page, mParams.rpp, this);
    }
}
