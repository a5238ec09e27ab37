/*
 * Plain holder of a category's id, name and color. The color is kept as the string it was given
 * and is not parsed or checked here.
 */
package net.lanranor.model;

public class Category {

    private long id;
    private String name;
    private String color;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
