package net.lanranor.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

public class BitmapUtils {

    /**
     * Tints the compound drawables (left, top, right, bottom) of a text view with one colour.
     */
    public static void tintCompoundColoredDrawables(TextView textView, int color) {
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
