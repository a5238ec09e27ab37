/*
 * Read-only name, text value and int sort position. MetaQuery stores these as a config row with
 * mode app and link 0.
 */
package net.lanranor.database.model.ralf;

/**
 * One value of the event's config.
 */
public class RawMeta extends RawEntity {

    private String name;
    private String info;
    private int sort;

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public int getSort() {
        return sort;
    }
}
