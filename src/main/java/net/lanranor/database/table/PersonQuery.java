/*
 * Stores a person reply for one event. Each active person's twenty profile fields, plus id, ext_id
 * and slug, go into one person row that replaces any with the same key; then the person's category
 * links are rebuilt and meta entries added.
 */
package net.lanranor.database.table;

import android.content.ContentValues;

import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Writes the people of an event with their categories and meta.
 */
public class PersonQuery extends EntityUpdater<RawPerson> {

    public PersonQuery(RequestJson<RawPerson> jsonData, String eventSlug) {
        this.mTableName = "person";
        this.mData = jsonData.content;
        this.mEventSlug = eventSlug;
    }

    @Override
    protected void insert(RawPerson person) {
        ContentValues cv = new ContentValues();
        cv.put("_id", person.getId());
        cv.put("event_slug", mEventSlug);
        cv.put("type", person.getType());
        cv.put("ext_id", person.getExtId());
        cv.put("name", person.getName());
        cv.put("info", person.getInfo());
        cv.put("job_title", person.getJobTitle());
        cv.put("headline", person.getHeadline());
        cv.put("phone", person.getPhone());
        cv.put("premium", person.getPremium());
        cv.put("mail", person.getMail());
        cv.put("city", person.getCity());
        cv.put("state", person.getState());
        cv.put("country", person.getCountry());
        cv.put("team", person.getTeam());
        cv.put("credential_id", person.getCredentialId());
        cv.put("company", person.getCompany());
        cv.put("company_name", person.getCompanyName());
        cv.put("attending_start_time", person.getAttendingStartTime());
        cv.put("attending_end_time", person.getAttendingEndTime());
        cv.put("is_available_for_meeting", person.getIsAvailableForMeeting());
        cv.put("apid", person.getApid());
        cv.put("photo", person.getPhoto());
        // Search text joins name, company name and job title, skipping empty parts; ("A", "B",
        // null) yields the normalized form of "A B".
        cv.put("search_ascii", searchAscii(person.getName(), person.getCompanyName(), person.getJobTitle()));
        replace(cv);
        // Category links are rebuilt from scratch, then meta rows are added. A person with active
        // 0 uses the base delete, which removes only the person row.
        manageCategoryRelations(person);
        manageMeta(person);
    }
}
