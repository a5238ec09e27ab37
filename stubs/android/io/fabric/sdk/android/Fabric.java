// Stand-in for Fabric (crash reporting host, not served by any registry): keeps the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static List<Kit> sKits;

    public static void with(Context context, Kit... kits) {
        sKits = Arrays.asList(kits);
    }
}
