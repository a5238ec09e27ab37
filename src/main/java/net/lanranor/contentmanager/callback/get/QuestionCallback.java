/*
 * Fetches questions page by page; requestPage asks again for mParams.page, already advanced by
 * ContentCallback, with the same type, lastUpdate, language, source and rpp as before.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.model.ralf.RawQuestion;

public class QuestionCallback extends ContentCallback<RawQuestion> {

    public QuestionCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void requestPage() {
        mParams.request.responseQuestion(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page, mParams.rpp, this);
    }
}
