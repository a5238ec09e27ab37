/*
 * Loads a person's profile for an event from the database. Every profile lookup goes through
 * fromCursor, which takes ownership of the cursor it is given, maps only its first row and closes
 * it. A missing person therefore still yields a Person object, with its fields left unset. The
 * retrieveMyData overloads narrow down to the participant stored at login for an event and then to
 * retrieveSimpleData. Two more helpers fetch the person's ongoing items and hyperlinks through
 * inherited queries keyed by ENTITY.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;

/**
 * A person of an event. The readers never return null: with no row the person keeps id 0.
 */
public class Person extends Entity {

    public static final String ENTITY = "person";

    private String companyName;
    private String jobTitle;
    private String phone;
    private String mail;
    private String city;
    private String state;
    private String country;
    private String credentialId;

    public Person() {
        super(ENTITY);
    }

    public static Person retrieveMyData() {
        // Uses the current event.
        return retrieveMyData(AppgradeApplication.getCurrentEventSlug());
    }

    public static Person retrieveMyData(String eventSlug) {
        // Takes the participant id stored at login for that event, which is 0 when nobody is
        // logged in there.
        return retrieveMyData(User.getParticipantId(eventSlug), eventSlug);
    }

    public static Person retrieveMyData(long participantId, String eventSlug) {
        // The participant id is used directly as the person id.
        return retrieveSimpleData(participantId, eventSlug);
    }

    public static Person retrieveSimpleData(long personId, String eventSlug) {
        return fromCursor(AppgradeDatabase.getInstance().retrievePersonById(personId, eventSlug));
    }

    public static Person retrieveByCredentialId(String credentialId) {
        // The lookup is by credential alone, with no event slug, and the first matching row is
        // used.
        return fromCursor(AppgradeDatabase.getInstance().retrievePersonByCredentialId(credentialId));
    }

    private static Person fromCursor(Cursor c) {
        Person person = new Person();
        // With no row, every field keeps the value a new Person has.
        if (c.moveToFirst()) {
            person.setId(c.getLong(c.getColumnIndex("_id")));
            person.setEventSlug(c.getString(c.getColumnIndex("event_slug")));
            person.setExtId(c.getString(c.getColumnIndex("ext_id")));
            person.setType(c.getString(c.getColumnIndex("type")));
            person.setName(c.getString(c.getColumnIndex("name")));
            person.setInfo(c.getString(c.getColumnIndex("info")));
            person.setPhoto(c.getString(c.getColumnIndex("photo")));
            person.setJobTitle(c.getString(c.getColumnIndex("job_title")));
            person.setPhone(c.getString(c.getColumnIndex("phone")));
            person.setMail(c.getString(c.getColumnIndex("mail")));
            person.setCity(c.getString(c.getColumnIndex("city")));
            person.setState(c.getString(c.getColumnIndex("state")));
            person.setCountry(c.getString(c.getColumnIndex("country")));
            // The stored credential id is the value that retrieveByCredentialId looks up.
            person.setCredentialId(c.getString(c.getColumnIndex("credential_id")));
            person.setCompanyName(c.getString(c.getColumnIndex("company_name")));
        }
        c.close();
        return person;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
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

    public String getCredentialId() {
        return credentialId;
    }

    public void setCredentialId(String credentialId) {
        this.credentialId = credentialId;
    }

    public static HashMap<String, List<Entity>> retrieveOnGoings(long personId, String eventSlug) {
        // The cursor of the person's ongoing items is handed to the inherited grouping helper,
        // which keys the result by string.
        return getOnGoingHashMap(AppgradeDatabase.getInstance().retrieveOnGoingsByPersonId(personId, eventSlug));
    }

    public static ArrayList<Hyperlink> retrieveHyperlinks(long personId, String eventSlug) {
        // ENTITY marks these links as belonging to a person.
        return retrieveHyperlinksByEntityId(ENTITY, personId, eventSlug);
    }
}
