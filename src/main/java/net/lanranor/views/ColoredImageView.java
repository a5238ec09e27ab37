package net.lanranor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.lanranor.AppgradeApplication;

/**
 * Icon tinted with the event's main colour; callers may set another tint.
 */
public class ColoredImageView extends ImageView {

    public ColoredImageView(Context context) {
        this(context, null);
    }

    public ColoredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorFilter(AppgradeApplication.mainColor);
    }
}
