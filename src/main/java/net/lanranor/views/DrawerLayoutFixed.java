/*
 * Passes every constructor straight to DrawerLayout and guards only touch interception.
 */
package net.lanranor.views;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * DrawerLayout that survives the "pointerIndex out of range" the support drawer throws on some
 * multi-touch gestures.
 */
public class DrawerLayoutFixed extends DrawerLayout {

    public DrawerLayoutFixed(Context context) {
        super(context);
    }

    public DrawerLayoutFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayoutFixed(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
