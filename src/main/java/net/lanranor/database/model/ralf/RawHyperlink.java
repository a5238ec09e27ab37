/*
 * Holds a hyperlink as the server sends it. It has both url and link, plus mode and icon, all
 * read-only through getters.
 */
package net.lanranor.database.model.ralf;

public class RawHyperlink extends RawEntity {

    private String name;
    private String url;
    private String mode;
    private String link;
    private String icon;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getMode() {
        return mode;
    }

    public String getLink() {
        return link;
    }

    public String getIcon() {
        return icon;
    }
}
