/*
 * Downloads companies through ContentCallback's paging loop; requestPage resends with mParams.page
 * already raised by the base class and passes this callback to handle the next reply.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.model.ralf.RawCompany;

public class CompanyCallback extends ContentCallback<RawCompany> {

    public CompanyCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void requestPage() {
        mParams.request.responseCompany(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page, mParams.rpp, this);
    }
}
