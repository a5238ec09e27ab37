package net.lanranor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import net.lanranor.AppgradeApplication;

/**
 * Icon button of a bottom bar, tinted with the event's button colour, the pressed colour while
 * pressed.
 */
public class BottomImageButton extends ImageButton {

    public BottomImageButton(Context context) {
        this(context, null);
    }

    public BottomImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorFilter(AppgradeApplication.buttonColor);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setColorFilter(isPressed() ? AppgradeApplication.pressedColor : AppgradeApplication.buttonColor);
    }
}
