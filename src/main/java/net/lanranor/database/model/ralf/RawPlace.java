/*
 * Read-only floorplan place: type, name and info texts, a position x, y and a size width, height
 * as doubles, and an int floor. PlaceQuery stores each field unchanged.
 */
package net.lanranor.database.model.ralf;

public class RawPlace extends RawEntity {

    private String type;
    private String name;
    private String info;
    private double x;
    private double y;
    private double width;
    private double height;
    private int floor;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public int getFloor() {
        return floor;
    }
}
