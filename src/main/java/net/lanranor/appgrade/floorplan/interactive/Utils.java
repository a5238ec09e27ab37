package net.lanranor.appgrade.floorplan.interactive;

public class Utils {

    /**
     * True when the two rectangles overlap.
     */
    static boolean collide(float x, float y, float w, float h, float x2, float y2, float w2, float h2) {
        return x < x2 + w2 && x2 < x + w && y < y2 + h2 && y2 < y + h;
    }

    /**
     * True when the two circles overlap.
     */
    static boolean collideCircular(float x1, float y1, float x2, float y2, double r1, double r2) {
        double dx = x1 - x2;
        double dy = y1 - y2;
        return dx * dx + dy * dy < (r1 + r2) * (r1 + r2);
    }
}
