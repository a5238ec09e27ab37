/*
 * Starts the device camera app so that it writes a photo to a fixed file named from the given id.
 * The result comes back to the calling fragment with REQUEST_CODE. The same id always maps to the
 * same path, so a later photo replaces the earlier one.
 */
package net.lanranor.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import java.io.File;

import net.lanranor.AppgradeApplication;
import net.lanranor.BuildConfig;

/**
 * Takes a photo with the device camera into sPreFix + fileId + ".jpg"; the result comes back to
 * the fragment with request code 100.
 */
public class Camera {

    public static final int REQUEST_CODE = 100;

    /**
     * Worked out once, when the class loads, from the app's external files directory with a
     * trailing slash, e.g. id "42" gives that directory + "/42.jpg".
     */
    public static String sPreFix = AppgradeApplication.getContext().getExternalFilesDir(null) + "/";

    public static void start(Fragment fragment, String fileId) {
        File file = new File(sPreFix + fileId + ".jpg");
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(fragment.getContext(),
                    BuildConfig.APPLICATION_ID + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write to the content address it was given.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }
}
