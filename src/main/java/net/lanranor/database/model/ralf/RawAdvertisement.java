/*
 * Holds an advertisement as the server sends it; getters only. Id, activity and meta come from
 * RawEntity.
 */
package net.lanranor.database.model.ralf;

public class RawAdvertisement extends RawEntity {

    private String type;
    private String mode;
    private String link;
    private String photo;

    public String getType() {
        return type;
    }

    public String getMode() {
        return mode;
    }

    public String getLink() {
        return link;
    }

    public String getPhoto() {
        return photo;
    }
}
