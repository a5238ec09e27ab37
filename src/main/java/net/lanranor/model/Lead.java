/*
 * Models a lead and builds it in three ways: from one database row with its photo and rating, from
 * each row of a paged list query, or from vCard text. The constructor stamps the signed-in
 * participant, the team and the current time. fill then overwrites those defaults whenever a row
 * exists, so a reader that finds nothing still returns a fresh, unsaved lead rather than null.
 * Both database readers close every cursor they open before returning.
 */
package net.lanranor.model;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;

/**
 * A contact captured at the event by the user's team. pubDate is in seconds.
 */
public class Lead extends AsyncEntity {

    /**
     * Passed to the superclass and used as the owner type in the attachment lookup of
     * retrieveData.
     */
    public static final String ENTITY = "lead";
    /**
     * The type every new lead starts with; fill replaces it with the row's stored type.
     */
    public static final String TYPE_LEAD_RETRIEVED = "lead_retrieved";

    /**
     * Starts as "" and fill maps a null column to "", so only an explicit setter call can make it
     * null.
     */
    private String credentialId = "";
    private String credentialType;
    private String scannedInfo;
    private String jobTitle;
    private String companyName;
    private String phone;
    private String email;
    private String city;
    private String state;
    private String country;
    private long personId;
    private long fromPerson;
    private long team;
    private long pubDate;

    /**
     * A new lead belongs to the user and the user's team, dated now.
     */
    public Lead() {
        super(ENTITY);
        setType(TYPE_LEAD_RETRIEVED);
        setActive(1);
        // Read from the login stored for the current event; both values are 0 when nobody is
        // logged in there.
        fromPerson = User.getParticipantId();
        team = User.getTeamId();
        // Converts milliseconds to seconds by integer division, which truncates: 5,999 ms gives 5
        // s.
        pubDate = System.currentTimeMillis() / 1000;
    }

    public static Lead retrieveData(long id, String eventSlug) {
        Lead lead = new Lead();
        // On a miss nothing below runs, and the caller gets the constructor defaults.
        Cursor c = AppgradeDatabase.getInstance().retrieveLeadById(id, eventSlug);
        if (c.moveToFirst()) {
            fill(lead, c);
            // Only the first attachment row is read, and its source becomes the photo.
            Cursor a = AppgradeDatabase.getInstance().retrieveAttachByEntityId(ENTITY, id, eventSlug);
            if (a.moveToFirst()) {
                lead.setPhoto(a.getString(a.getColumnIndex("source")));
            }
            a.close();
            // Ratings are loaded only when the lead row was found.
            lead.setBookmarks(Bookmark.retrieveRatingByAsyncEntityId(lead, eventSlug));
        }
        c.close();
        return lead;
    }

    public static ArrayList<Lead> retrieveAllData(long page, String type, String queryComplement, String search,
                                                  String orderBy, long fromPerson) {
        ArrayList<Lead> leads = new ArrayList<Lead>();
        Cursor c = AppgradeDatabase.getInstance().retrieveAllLeadsByType(page, type, queryComplement, search,
                orderBy, fromPerson);
        while (c.moveToNext()) {
            Lead lead = new Lead();
            fill(lead, c);
            // The list query returns the photo source and the rating columns with each lead row,
            // so no extra query runs per lead as it does in retrieveData.
            lead.setPhoto(c.getString(c.getColumnIndex("source")));
            // A rating is built only when bookmark_active is 1; otherwise the lead's bookmarks are
            // left as they are.
            if (c.getInt(c.getColumnIndex("bookmark_active")) == 1) {
                Bookmark rating = new Bookmark();
                rating.setActive(1);
                rating.setType(Bookmark.TYPE_RATING);
                rating.setValue(c.getLong(c.getColumnIndex("bookmark_rating")));
                rating.setInfo(c.getString(c.getColumnIndex("bookmark_comment")));
                // Keyed by TYPE_RATING, so a lead carries at most one rating.
                lead.getBookmarks().put(Bookmark.TYPE_RATING, rating);
            }
            leads.add(lead);
        }
        c.close();
        return leads;
    }

    private static void fill(Lead lead, Cursor c) {
        lead.setId(c.getLong(c.getColumnIndex("_id")));
        lead.setRalfId(c.getLong(c.getColumnIndex("ralf_id")));
        lead.setEventSlug(c.getString(c.getColumnIndex("event_slug")));
        // The flag is stored as an integer, and only 1 counts as synced.
        lead.setSynced(c.getInt(c.getColumnIndex("sync")) == 1);
        lead.setActive(c.getInt(c.getColumnIndex("active")));
        lead.setType(c.getString(c.getColumnIndex("type")));
        lead.setName(c.getString(c.getColumnIndex("name")));
        lead.setInfo(c.getString(c.getColumnIndex("info")));
        String credentialId = c.getString(c.getColumnIndex("credential_id"));
        lead.setCredentialId(credentialId != null ? credentialId : "");
        lead.setCredentialType(c.getString(c.getColumnIndex("credential_type")));
        lead.setScannedInfo(c.getString(c.getColumnIndex("scanned_info")));
        lead.setJobTitle(c.getString(c.getColumnIndex("job_title")));
        lead.setCompanyName(c.getString(c.getColumnIndex("company_name")));
        lead.setPhone(c.getString(c.getColumnIndex("phone")));
        lead.setEmail(c.getString(c.getColumnIndex("email")));
        lead.setCity(c.getString(c.getColumnIndex("city")));
        lead.setState(c.getString(c.getColumnIndex("state")));
        lead.setCountry(c.getString(c.getColumnIndex("country")));
        lead.setPersonId(c.getLong(c.getColumnIndex("person_id")));
        lead.setFromPerson(c.getLong(c.getColumnIndex("from_person")));
        lead.setTeam(c.getLong(c.getColumnIndex("team")));
        lead.setPubDate(c.getLong(c.getColumnIndex("pub_date")));
    }

    /**
     * Reads a vCard (FN or N, ORG, TITLE, TEL, EMAIL, ADR, NOTE). Text that is not a vCard gives
     * a lead with empty fields.
     */
    public static Lead vCardToLead(String vCard) {
        // The result keeps the constructor defaults (owner, team, date) and has no database id.
        Lead lead = new Lead();
        String structuredName = null;
        // Null input is treated as empty text. Splitting on an optional carriage return accepts
        // both CRLF and LF line ends.
        for (String line : (vCard != null ? vCard : "").split("\\r?\\n")) {
            int colon = line.indexOf(':');
            // Lines without a colon carry no property and are skipped.
            if (colon < 0) {
                continue;
            }
            // Drops parameters and ignores case, so "tel;type=cell:555" gives the key "TEL".
            String key = line.substring(0, colon).split(";")[0].toUpperCase();
            String value = line.substring(colon + 1).trim();
            // Strips a group prefix, so "item1.EMAIL" gives "EMAIL".
            if (key.contains(".")) {
                key = key.substring(key.lastIndexOf('.') + 1);
            }
            if (key.equals("FN")) {
                lead.setName(value);
            } else if (key.equals("N")) {
                // The -1 limit keeps empty fields, so parts[1] exists even when it is blank.
                // "Doe;John;;;" gives "John Doe", and "Doe" alone gives "Doe".
                String[] parts = value.split(";", -1);
                structuredName = (parts.length > 1 ? parts[1] + " " : "") + parts[0];
            } else if (key.equals("ORG")) {
                // Organization units are joined with spaces: "Acme;Sales" gives "Acme Sales".
                lead.setCompanyName(value.replace(";", " ").trim());
            } else if (key.equals("TITLE")) {
                lead.setJobTitle(value);
            } else if (key.equals("TEL") && TextUtils.isEmpty(lead.getPhone())) {
                lead.setPhone(value);
            } else if (key.equals("EMAIL") && TextUtils.isEmpty(lead.getEmail())) {
                lead.setEmail(value);
            } else if (key.equals("ADR")) {
                // Takes the vCard address fields by position: "a;b;c;d;e;f;g" gives city d, state
                // e and country g. Missing positions become "", and a later ADR line overwrites an
                // earlier one.
                String[] parts = value.split(";", -1);
                lead.setCity(parts.length > 3 ? parts[3] : "");
                lead.setState(parts.length > 4 ? parts[4] : "");
                lead.setCountry(parts.length > 6 ? parts[6] : "");
            } else if (key.equals("NOTE")) {
                lead.setInfo(value);
            }
        }
        // The N name is used only when no FN gave a name, wherever N sits in the text. The trim
        // handles an empty given name: "Doe;;" builds " Doe", which becomes "Doe".
        if (TextUtils.isEmpty(lead.getName()) && structuredName != null) {
            lead.setName(structuredName.trim());
        }
        return lead;
    }

    /**
     * The team member who captured the lead.
     */
    public Person getOwner() {
        // A lead with no event slug, such as a new one, is looked up in the current event. The
        // result is never null and is an empty person when no row matches.
        return Person.retrieveSimpleData(fromPerson,
                getEventSlug() != null ? getEventSlug() : AppgradeApplication.getCurrentEventSlug());
    }

    public String getCredentialId() {
        return credentialId;
    }

    public void setCredentialId(String credentialId) {
        this.credentialId = credentialId;
    }

    public String getCredentialType() {
        return credentialType;
    }

    public void setCredentialType(String credentialType) {
        this.credentialType = credentialType;
    }

    public String getScannedInfo() {
        return scannedInfo;
    }

    public void setScannedInfo(String scannedInfo) {
        this.scannedInfo = scannedInfo;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public long getFromPerson() {
        return fromPerson;
    }

    public void setFromPerson(long fromPerson) {
        this.fromPerson = fromPerson;
    }

    public long getTeam() {
        return team;
    }

    public void setTeam(long team) {
        this.team = team;
    }

    public long getPubDate() {
        return pubDate;
    }

    public void setPubDate(long pubDate) {
        this.pubDate = pubDate;
    }
}
