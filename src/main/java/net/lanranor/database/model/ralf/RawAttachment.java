/*
 * Holds the image and thumbnail lists of a lead. Getters return the lists as held, not copies.
 */
package net.lanranor.database.model.ralf;

import java.util.List;

public class RawAttachment {

    private List<String> image;
    private List<String> thumbnail;

    public List<String> getImage() {
        return image;
    }

    public List<String> getThumbnail() {
        return thumbnail;
    }
}
