/*
 * Holds a lead as the server sends it, read-only. Its text fields match CreateLead's, and it adds
 * an attachment with image lists. InsertionContentManager stores these under the "lead" type
 * through LeadQuery.
 */
package net.lanranor.database.model.ralf;

public class RawLead extends RawEntity {

    private String credential_id;
    private String name;
    private String info;
    private String type;
    private String company_name;
    private String job_title;
    private String phone;
    private String email;
    private String city;
    private String state;
    private String country;
    private String scanned_info;
    /**
     * person_id, from_person and team are kept as separate numeric ids; nothing here links them.
     */
    private long person_id;
    private long from_person;
    private long team;
    private long pub_date;
    /**
     * It may be absent from a reply, and the getter then returns null.
     */
    private RawAttachment attachment;

    public String getCredentialId() {
        return credential_id;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getType() {
        return type;
    }

    public String getCompanyName() {
        return company_name;
    }

    public String getJobTitle() {
        return job_title;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getScannedInfo() {
        return scanned_info;
    }

    public long getPersonId() {
        return person_id;
    }

    public long getFromPerson() {
        return from_person;
    }

    public long getTeam() {
        return team;
    }

    public long getPubDate() {
        return pub_date;
    }

    public RawAttachment getAttachment() {
        return attachment;
    }
}
