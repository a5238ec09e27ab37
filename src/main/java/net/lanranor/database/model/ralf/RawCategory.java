/*
 * Holds a category as the server sends it. parent is stored as a plain long, and the class has
 * only getters besides what RawEntity provides.
 */
package net.lanranor.database.model.ralf;

public class RawCategory extends RawEntity {

    private String name;
    private String info;
    private long parent;
    private String color;
    private int login_option;

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public long getParent() {
        return parent;
    }

    public String getColor() {
        return color;
    }

    public int getLoginOption() {
        return login_option;
    }
}
