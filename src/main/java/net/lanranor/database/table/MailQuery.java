/*
 * Stores a mail reply for one event. Each active mail becomes a mail row read from RawMail's
 * public fields, and its rel_person_mail rows are rebuilt from mail.person. A mail with active 0
 * goes through the base delete, which removes only the mail row.
 */
package net.lanranor.database.table;

import android.content.ContentValues;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawMail;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Writes the user's mails of an event and who takes part in each (rel_person_mail).
 */
public class MailQuery extends EntityUpdater<RawMail> {

    public MailQuery(RequestJson<RawMail> jsonData, String eventSlug) {
        this.mTableName = "mail";
        this.mData = jsonData.content;
        this.mEventSlug = eventSlug;
    }

    @Override
    protected void insert(RawMail mail) {
        ContentValues cv = new ContentValues();
        cv.put("_id", mail.getId());
        cv.put("event_slug", mEventSlug);
        cv.put("ext_id", mail.getExtId());
        // RawMail exposes plain fields instead of getters; id and ext_id still come through the
        // inherited getters.
        cv.put("type", mail.type);
        cv.put("name", mail.name);
        cv.put("info", mail.info);
        cv.put("createddate", mail.createddate);
        cv.put("startdate", mail.startdate);
        cv.put("enddate", mail.enddate);
        cv.put("local", mail.local);
        cv.put("from_person", mail.from_person);
        cv.put("status", mail.status);
        cv.put("parent", mail.parent);
        cv.put("mandatory", mail.mandatory);
        cv.put("updated_time", mail.updated_time);
        replace(cv);
        // Drops the old participants first, so the stored set follows mail.person. For example, a
        // list [4, 7] inserts two rows for this mail.
        AppgradeDatabase.mSqliteDatabase.delete("rel_person_mail", "mail_id = ? AND event_slug = ?",
                new String[]{String.valueOf(mail.getId()), mEventSlug});
        // A null list leaves the mail with no participant rows.
        if (mail.person != null) {
            for (Long personId : mail.person) {
                ContentValues rel = new ContentValues();
                rel.put("mail_id", mail.getId());
                rel.put("person_id", personId);
                rel.put("event_slug", mEventSlug);
                AppgradeDatabase.mSqliteDatabase.insert("rel_person_mail", null, rel);
            }
        }
    }
}
