/*
 * Clips the ImageView's own drawing to the largest circle centred in the view, and reuses one Path
 * across draws.
 */
package net.lanranor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round person photo. ImageLoader displays into it like any ImageView.
 */
public class PersonCircleImageView extends ImageView {

    private final Path mClip = new Path();

    public PersonCircleImageView(Context context) {
        super(context);
    }

    public PersonCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersonCircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPlaceholder(int drawableRes) {
        setImageResource(drawableRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 120 by 80 view gets radius 40 centred at (60, 40), which cuts off the sides
        // of the wider dimension.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        mClip.reset();
        mClip.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // save and restore keep the clip from affecting anything drawn later on the same canvas.
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
