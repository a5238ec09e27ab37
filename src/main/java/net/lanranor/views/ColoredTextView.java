package net.lanranor.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.TextView;

import net.lanranor.AppgradeApplication;

/**
 * Text in the event's main colour (titles and links); pressed it takes the pressed colour.
 */
public class ColoredTextView extends TextView {

    public ColoredTextView(Context context) {
        this(context, null);
    }

    public ColoredTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{AppgradeApplication.pressedColor, AppgradeApplication.mainColor}));
    }
}
