package net.lanranor.appgrade.floorplan;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

import net.lanranor.appgrade.floorplan.interactive.FloorplanFragment;
import net.lanranor.model.Place;

/**
 * Opens the floorplan, on the given places or on none.
 */
public class FloorplanManager {

    public static Fragment showFloorplan(ArrayList<Place> places) {
        return FloorplanFragment.newInstance(places);
    }
}
