/*
 * A frame with the same padding on all sides around a default ProgressBar placed in its centre.
 */
package net.lanranor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import net.lanranor.util.DpiToPixelConverter;

/**
 * List footer shown while the next page loads.
 */
public class LoadingView extends FrameLayout {

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 is passed through DpiToPixelConverter before it is used as padding.
        int padding = DpiToPixelConverter.convert(context, 12);
        setPadding(padding, padding, padding, padding);
        // FrameLayout.LayoutParams with Gravity.CENTER keep the bar at its own size in the middle
        // of the padded area.
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
