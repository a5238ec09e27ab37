/*
 * Holds an entry as the server sends it. Unlike the other models, it exposes setters for info,
 * type, publication date and pin date, so code can change those fields before passing an entry to
 * InsertionContentManager.createListItem.
 */
package net.lanranor.database.model.ralf;

public class RawEntry extends RawEntity {

    private String name;
    private String info;
    private String type;
    private String mode;
    private String link;
    private String language;
    /**
     * Stored as a numeric id, not a string name.
     */
    private long from_person;
    private long pub_date;
    private long pin_date;
    private int premium;
    private String image;

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    /**
     * The setters on info, type and the two dates are the only fields of this class that can
     * change after parsing.
     */
    public void setInfo(String info) {
        this.info = info;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMode() {
        return mode;
    }

    public String getLink() {
        return link;
    }

    public String getLanguage() {
        return language;
    }

    public long getFromPerson() {
        return from_person;
    }

    public long getPubDate() {
        return pub_date;
    }

    /**
     * The parameter keeps the snake_case field name, the same name the server uses.
     */
    public void setPubDate(long pub_date) {
        this.pub_date = pub_date;
    }

    public long getPinDate() {
        return pin_date;
    }

    public void setPinDate(long pin_date) {
        this.pin_date = pin_date;
    }

    public int getPremium() {
        return premium;
    }

    public String getImage() {
        return image;
    }
}
