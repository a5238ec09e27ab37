package net.lanranor.util;

import android.support.v4.app.Fragment;

/**
 * Base of screens that take photos from the camera or the gallery.
 */
public class ImagePickerFragment extends Fragment {

    void allowWritePermission() {
    }

    void createImageIntents() {
    }
}
