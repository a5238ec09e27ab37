/*
 * Holds the request body for a participant. Retrofit's default Gson converter serialises it field
 * by field, so the snake_case field names become the JSON keys. meta always holds a Meta object.
 * Links are built with createHyperlink and then added to the list that getHyperlink returns.
 */
package net.lanranor.contentmanager.callback.put.jsonbody;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's participant as sent on registration and on profile edits.
 */
public class PersonBody {
    private long id;
    private String name;
    private String email;
    private String info;
    private String job_title;
    private String phone;
    /**
     * An int rather than a boolean, so it is serialised as a number; there is no getter for it.
     */
    private int is_available_for_meeting;
    private String type;
    /**
     * Starts non-null, and setMeta keeps it so, letting callers call getMeta().setCompanyName
     * without a null check.
     */
    private Meta meta = new Meta();
    /**
     * Returned by getHyperlink itself, not copied, which is how callers add links.
     */
    private List<Hyperlink> hyperlink = new ArrayList<>();

    public static class Meta {
        private String company_name;

        public void setCompanyName(String companyName) {
            this.company_name = companyName;
        }
    }

    public static class Hyperlink {
        private String name;
        private String icon;
        private String url;

        public void setName(String name) {
            this.name = name;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * The new Hyperlink is not attached; the caller must add it to getHyperlink() for it to be
     * sent.
     */
    public Hyperlink createHyperlink() {
        return new Hyperlink();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getJobTitle() {
        return job_title;
    }

    public void setJobTitle(String jobTitle) {
        this.job_title = jobTitle;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setIsAvailableForMeeting(int isAvailableForMeeting) {
        this.is_available_for_meeting = isAvailableForMeeting;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Meta getMeta() {
        return meta;
    }

    /**
     * A null argument is replaced by an empty Meta, so meta is never null.
     */
    public void setMeta(Meta meta) {
        this.meta = meta != null ? meta : new Meta();
    }

    public List<Hyperlink> getHyperlink() {
        return hyperlink;
    }

    /**
     * Left null until setCategory is called; it has no getter.
     */
    private List<Long> category;

    public void setCategory(List<Long> category) {
        this.category = category;
    }
}
