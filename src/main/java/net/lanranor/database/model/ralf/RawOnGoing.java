/*
 * Holds one on-going item with its time range, name, info, type, company and place ids and the ids
 * of linked persons, plus the meta key names that OnGoingQuery reads. Its accessors give the
 * fields other names: title for name, start and end date for the two times, and description for
 * info.
 */
package net.lanranor.database.model.ralf;

import java.util.List;

public class RawOnGoing extends RawEntity {

    /**
     * These keys are looked up in the inherited meta map. Place name and slido fill ongoing
     * columns, while the question and RSVP flags become rows in the meta table.
     */
    public static final String META_PLACE_NAME = "place_name";
    public static final String META_QUESTION_ENABLE = "question_enable";
    public static final String META_RSVP_ENABLE = "rsvp_enable";
    public static final String META_SLIDO = "slido";

    private long end_time;
    private long start_time;
    private String name;
    private String info;
    private String type;
    private long company;
    private long place;
    /**
     * This may be null, and then no person links are written for this item.
     */
    private List<Long> person;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return name;
    }

    public void setTitle(String title) {
        this.name = title;
    }

    public long getStartDate() {
        return start_time;
    }

    public void setStartDate(long startDate) {
        this.start_time = startDate;
    }

    public long getEndDate() {
        return end_time;
    }

    public void setEndDate(long endDate) {
        this.end_time = endDate;
    }

    public String getDescription() {
        return info;
    }

    public void setDescription(String description) {
        this.info = description;
    }

    public List<Long> getPerson() {
        return person;
    }

    public void setPerson(List<Long> person) {
        this.person = person;
    }

    public long getCompany() {
        return company;
    }

    public void setCompany(long company) {
        this.company = company;
    }

    public long getPlace() {
        return place;
    }

    public void setPlace(long place) {
        this.place = place;
    }

}
