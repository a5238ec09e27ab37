package net.lanranor.appgrade.floorplan.interactive;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

/**
 * A place on the map, in map pixels (y down). The rect is a fresh copy of the coordinate, so it
 * can be changed without touching the original.
 */
public class Stand {

    Rectangle coordinate;
    long standId;
    long exhibitorId;
    String exhibitorName;
    String type;
    int floor;
    int color;
    Rectangle rect;
    Vector2 center;
    // Radius of the circle that fits inside the stand, used for taps.
    float smallerSide;

    Stand(Rectangle coordinate, long standId, long exhibitorId, String exhibitorName, String type, int floor,
          int color) {
        this.coordinate = coordinate;
        this.standId = standId;
        this.exhibitorId = exhibitorId;
        this.exhibitorName = exhibitorName;
        this.type = type;
        this.floor = floor;
        this.color = color;
        rect = new Rectangle(coordinate);
        center = rect.getCenter(new Vector2());
        smallerSide = Math.min(rect.width, rect.height) / 2;
    }

    public String getExhibitorName() {
        return exhibitorName;
    }
}
