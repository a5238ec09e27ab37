/*
 * Read-only question record. QuestionQuery writes every field unchanged to the column of the same
 * name: pub_date and from_person as longs, status and premium as ints, and the rest as text.
 */
package net.lanranor.database.model.ralf;

public class RawQuestion extends RawEntity {

    private String type;
    private String mode;
    private String link;
    private String info;
    private long pub_date;
    private int status;
    private int premium;
    private long from_person;

    public String getType() {
        return type;
    }

    public String getMode() {
        return mode;
    }

    public String getLink() {
        return link;
    }

    public String getInfo() {
        return info;
    }

    public long getPubDate() {
        return pub_date;
    }

    public int getStatus() {
        return status;
    }

    public int getPremium() {
        return premium;
    }

    public long getFromPerson() {
        return from_person;
    }
}
