package net.lanranor.appgrade.floorplan.interactive;

/**
 * One pixel of a path found by AStar.
 */
public class Nodo {

    int x;
    int y;

    Nodo(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
