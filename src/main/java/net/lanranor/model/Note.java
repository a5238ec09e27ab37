/*
 * Holds a user's note as a synced entity, with its photo sources and the ids of the entities it
 * links to. The photo list and the link map start empty, so callers can add to them directly.
 */
package net.lanranor.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A note of the user, with its photos and the entities it is linked to, by entity name.
 */
public class Note extends AsyncEntity {

    public static final String ENTITY = "note";

    private long pubDate;
    private List<String> photoArrayList = new ArrayList<String>();
    /**
     * Maps an entity name to the ids of that kind linked to the note; a name with no links has no
     * key.
     */
    private HashMap<String, ArrayList<Long>> assocHashMap = new HashMap<String, ArrayList<Long>>();

    public Note() {
        super(ENTITY);
    }

    public long getPubDate() {
        return pubDate;
    }

    public void setPubDate(long pubDate) {
        this.pubDate = pubDate;
    }

    public List<String> getPhotoArrayList() {
        return photoArrayList;
    }

    public void setPhotoArrayList(List<String> photoArrayList) {
        this.photoArrayList = photoArrayList;
    }

    public HashMap<String, ArrayList<Long>> getAssocHashMap() {
        return assocHashMap;
    }

    public void setAssocHashMap(HashMap<String, ArrayList<Long>> assocHashMap) {
        this.assocHashMap = assocHashMap;
    }
}
