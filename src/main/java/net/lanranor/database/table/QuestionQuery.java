/*
 * Stores a question reply for one event. Active questions are written field for field, replacing
 * the stored row with the same key; questions with active 0 are removed by id and slug. No side
 * tables are touched.
 */
package net.lanranor.database.table;

import android.content.ContentValues;

import net.lanranor.database.model.ralf.RawQuestion;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Writes the questions asked in an event's sessions; mode and link name the session.
 */
public class QuestionQuery extends EntityUpdater<RawQuestion> {

    public QuestionQuery(RequestJson<RawQuestion> jsonData, String eventSlug) {
        this.mTableName = "question";
        this.mData = jsonData.content;
        this.mEventSlug = eventSlug;
    }

    @Override
    protected void insert(RawQuestion question) {
        ContentValues cv = new ContentValues();
        cv.put("_id", question.getId());
        cv.put("event_slug", mEventSlug);
        cv.put("type", question.getType());
        cv.put("ext_id", question.getExtId());
        cv.put("mode", question.getMode());
        cv.put("link", question.getLink());
        cv.put("info", question.getInfo());
        cv.put("pub_date", question.getPubDate());
        cv.put("status", question.getStatus());
        cv.put("premium", question.getPremium());
        // from_person is stored as a plain number with no check against the person table.
        cv.put("from_person", question.getFromPerson());
        replace(cv);
    }
}
