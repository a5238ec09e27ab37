/*
 * Downloads persons page by page; after each full page ContentCallback raises mParams.page and
 * requestPage asks for it, passing this callback to receive the reply.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.model.ralf.RawPerson;

public class PersonCallback extends ContentCallback<RawPerson> {

    public PersonCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void requestPage() {
        mParams.request.responsePerson(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page, mParams.rpp, this);
    }
}
