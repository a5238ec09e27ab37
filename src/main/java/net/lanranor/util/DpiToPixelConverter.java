/*
 * Turns dp values into whole pixels for the current screen density.
 */
package net.lanranor.util;

import android.content.Context;
import android.util.TypedValue;

public class DpiToPixelConverter {

    /**
     * Density-independent pixels to pixels on this screen.
     */
    public static int convert(Context context, int dp) {
        // Rounds to the nearest pixel, e.g. 1 dp at density 1.5 gives 2 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
