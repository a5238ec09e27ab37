/*
 * Read-only holder for one menu item of an event: label, type, mode, link, info and icon texts,
 * plus an int sort position and an int user level. It has only getters, so values stay as the
 * object was built.
 */
package net.lanranor.database.model.ralf;

public class RawMenu extends RawEntity {

    private String name;
    private String type;
    private String mode;
    private String link;
    private String info;
    private String icon;
    private int sort;
    private int user_level;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getMode() {
        return mode;
    }

    public String getLink() {
        return link;
    }

    public String getInfo() {
        return info;
    }

    public String getIcon() {
        return icon;
    }

    public int getSort() {
        return sort;
    }

    public int getUserLevel() {
        return user_level;
    }
}
