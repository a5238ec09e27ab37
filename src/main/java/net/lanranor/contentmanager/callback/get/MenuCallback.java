/*
 * Downloads menu items through ContentCallback's paging; requestPage resends the request for
 * mParams.page, which the base class has just raised, with this same callback.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.model.ralf.RawMenu;

public class MenuCallback extends ContentCallback<RawMenu> {

    public MenuCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void requestPage() {
        mParams.request.responseMenu(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page, mParams.rpp, this);
    }
}
