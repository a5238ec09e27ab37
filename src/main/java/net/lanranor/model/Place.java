package net.lanranor.model;

import java.io.Serializable;

/**
 * A stand or area of the floorplan. Serializable because place lists travel in Bundles.
 */
public class Place implements Serializable {

    private long id;
    private String name;
    private String eventSlug;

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

    public String getEventSlug() {
        return eventSlug;
    }

    public void setEventSlug(String eventSlug) {
        this.eventSlug = eventSlug;
    }
}
