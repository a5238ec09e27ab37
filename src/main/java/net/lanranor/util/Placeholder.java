package net.lanranor.util;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;

/**
 * Images shown while a picture loads or when there is none. They come from the application
 * context, so they can be taken before any screen exists.
 */
public class Placeholder {

    public static Drawable emptyPersonImage() {
        return get(R.drawable.person_placeholder);
    }

    public static Drawable loadingPersonImage() {
        return get(R.drawable.placeholder_person_loading);
    }

    public static Drawable emptyThumbnailImage() {
        return get(R.drawable.placeholder_thumbnail_empty);
    }

    public static Drawable loadingThumbnailImage() {
        return get(R.drawable.placeholder_thumbnail_loading);
    }

    private static Drawable get(int resId) {
        return ContextCompat.getDrawable(AppgradeApplication.getContext(), resId);
    }
}
