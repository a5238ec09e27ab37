/*
 * Builds the button's state background and text colour in code from the application's colour
 * fields, which are read once at construction.
 */
package net.lanranor.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import net.lanranor.AppgradeApplication;

/**
 * Flat button in the event's button colour: pressed and disabled states take their own colours,
 * the text stays white.
 */
public class BorderlessButton extends Button {

    public BorderlessButton(Context context) {
        this(context, null);
    }

    public BorderlessButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        StateListDrawable background = new StateListDrawable();
        // A StateListDrawable uses the first entry that matches, so disabled comes first and wins
        // over pressed, and the empty state set comes last and matches every other state.
        background.addState(new int[]{-android.R.attr.state_enabled}, new ColorDrawable(AppgradeApplication.disabledColor));
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(AppgradeApplication.pressedColor));
        background.addState(new int[]{}, new ColorDrawable(AppgradeApplication.buttonColor));
        setBackgroundDrawable(background);
        // One white for every state.
        setTextColor(ColorStateList.valueOf(0xFFFFFFFF));
    }
}
