package net.lanranor.database.model.ralf;

import java.util.List;

/**
 * A message, meeting or match between persons of an event; person lists its participants.
 */
public class RawMail extends RawEntity {
    public String type;
    public String name;
    public String info;
    public String createddate;
    public String startdate;
    public String enddate;
    public String local;
    public long from_person;
    public int status;
    public long parent;
    public int mandatory;
    public long updated_time;
    public List<Long> person;
}
