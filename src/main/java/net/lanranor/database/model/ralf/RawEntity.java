package net.lanranor.database.model.ralf;

import java.util.HashMap;
import java.util.List;

/**
 * Fields every server item carries. An item with active 0 was removed on the server. category
 * holds the ids of its categories.
 */
public class RawEntity {

    private long id;
    private String ext_id;
    private int active;
    private HashMap<String, String> meta;
    private List<Long> category;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getExtId() {
        return ext_id;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public HashMap<String, String> getMeta() {
        return meta;
    }

    public List<Long> getCategory() {
        return category;
    }
}
