/*
 * Read-only person record with getters only. PersonQuery copies each of its twenty fields to the
 * person column of the same name and builds search_ascii from name, company name and job title.
 */
package net.lanranor.database.model.ralf;

public class RawPerson extends RawEntity {

    private String type;
    private String name;
    private String info;
    private String job_title;
    private String headline;
    private String phone;
    private int premium;
    private String mail;
    private String city;
    private String state;
    private String country;
    /**
     * Number stored unchanged in the team column.
     */
    private long team;
    private String credential_id;
    /**
     * Numeric company value, stored as is in the company column. The readable name travels
     * separately in company_name.
     */
    private long company;
    private String company_name;
    /**
     * Attending times are text, not numbers like the subevent times, and are stored unparsed.
     */
    private String attending_start_time;
    private String attending_end_time;
    /**
     * A String, not a boolean; its text is written to the column exactly as received.
     */
    private String is_available_for_meeting;
    private String apid;
    private String photo;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getJobTitle() {
        return job_title;
    }

    public String getHeadline() {
        return headline;
    }

    public String getPhone() {
        return phone;
    }

    public int getPremium() {
        return premium;
    }

    public String getMail() {
        return mail;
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

    public long getTeam() {
        return team;
    }

    public String getCredentialId() {
        return credential_id;
    }

    public long getCompany() {
        return company;
    }

    public String getCompanyName() {
        return company_name;
    }

    public String getAttendingStartTime() {
        return attending_start_time;
    }

    public String getAttendingEndTime() {
        return attending_end_time;
    }

    public String getIsAvailableForMeeting() {
        return is_available_for_meeting;
    }

    public String getApid() {
        return apid;
    }

    public String getPhoto() {
        return photo;
    }
}
