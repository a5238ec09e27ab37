package net.lanranor.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

import net.lanranor.AppgradeApplication;
import net.lanranor.util.BitmapUtils;

/**
 * Button of a bottom bar: its icon above its word, both in the event's button colour, the
 * pressed colour while pressed.
 */
public class BottomImageButton extends Button {

    public BottomImageButton(Context context) {
        this(context, null);
    }

    public BottomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
        setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{AppgradeApplication.pressedColor, AppgradeApplication.buttonColor}));
        BitmapUtils.tintCompoundColoredDrawables(this, AppgradeApplication.buttonColor);
    }
}
