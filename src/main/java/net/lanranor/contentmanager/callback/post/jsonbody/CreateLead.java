package net.lanranor.contentmanager.callback.post.jsonbody;

import java.util.HashMap;

/**
 * A lead as sent to the server: a captured lead, or the organizer's contact form ("buy the lead
 * feature"), which fills only the first six fields.
 */
public class CreateLead {
    public String name;
    public String email;
    public String phone;
    public String company_name;
    public String job_title;
    public long pub_date;
    public String credential_id;
    public String info;
    public String city;
    public String state;
    public String country;
    public String scanned_info;
    public String type;
    public long person_id;
    public long from_person;
    public long team;
    public int active = 1;
    public HashMap<String, String> meta = new HashMap<>();
}
