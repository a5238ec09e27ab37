/*
 * Read-only record of an event listed under another. SubeventQuery stores every scalar field,
 * builds search_ascii from name and address, and rebuilds the subevent's category links and
 * picture rows.
 */
package net.lanranor.database.model.ralf;

public class RawSubevent extends RawEntity {

    private String type;
    private String name;
    private String info;
    private String slug;
    private String timezone;
    /**
     * start_time, end_time and pub_time are longs in seconds and are stored unconverted. timezone
     * is kept apart as text.
     */
    private long start_time;
    private long end_time;
    private long pub_time;
    private String address;
    private String custom_url;
    private int user_level;
    private int restricted;
    private int register_enable;
    /**
     * Null means the subevent's stored picture rows are deleted and none are added.
     */
    private RawAttachment attachment;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getSlug() {
        return slug;
    }

    public String getTimezone() {
        return timezone;
    }

    public long getStartTime() {
        return start_time;
    }

    public long getEndTime() {
        return end_time;
    }

    public long getPubTime() {
        return pub_time;
    }

    public String getAddress() {
        return address;
    }

    public String getCustomUrl() {
        return custom_url;
    }

    public int getUserLevel() {
        return user_level;
    }

    public int getRestricted() {
        return restricted;
    }

    public int getRegisterEnable() {
        return register_enable;
    }

    public RawAttachment getAttachment() {
        return attachment;
    }
}
