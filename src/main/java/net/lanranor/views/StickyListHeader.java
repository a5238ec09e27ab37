package net.lanranor.views;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.lanranor.AppgradeApplication;
import net.lanranor.util.DpiToPixelConverter;

/**
 * Section header of a sticky list: one line of white text on the list section colour.
 */
public class StickyListHeader extends FrameLayout {

    public TextView mText;

    public StickyListHeader(Context context) {
        super(context);
        setBackgroundColor(AppgradeApplication.listSectionColor);
        mText = new TextView(context);
        mText.setTextColor(Color.WHITE);
        int padding = DpiToPixelConverter.convert(context, 8);
        mText.setPadding(2 * padding, padding, 2 * padding, padding);
        addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
