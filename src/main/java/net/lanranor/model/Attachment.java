/*
 * Holds the image sources of an item as two lists, thumbnails and full images. Both start empty,
 * so readers can add to them without a null check, and each setter replaces the whole list.
 */
package net.lanranor.model;

import java.util.ArrayList;
import java.util.List;

public class Attachment {

    private List<String> thumbnail = new ArrayList<String>();
    private List<String> image = new ArrayList<String>();

    public List<String> getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(ArrayList<String> thumbnail) {
        this.thumbnail = thumbnail;
    }

    public List<String> getImage() {
        return image;
    }

    public void setImage(ArrayList<String> image) {
        this.image = image;
    }
}
