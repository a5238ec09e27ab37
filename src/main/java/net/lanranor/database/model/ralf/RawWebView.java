/*
 * Read-only holder for one web view item: type, name, info, icon and mode texts plus an int sort
 * position, reachable only through getters.
 */
package net.lanranor.database.model.ralf;

public class RawWebView extends RawEntity {

    private String type;
    private String name;
    private String info;
    private String icon;
    private int sort;
    private String mode;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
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

    public String getMode() {
        return mode;
    }
}
