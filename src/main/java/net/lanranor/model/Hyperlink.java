/*
 * Plain holder of a link's id, icon, display name and URL, the item type of the lists that
 * Person.retrieveHyperlinks returns. No field is checked or converted here.
 */
package net.lanranor.model;

public class Hyperlink {

    private long id;
    private String icon;
    private String name;
    private String url;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
