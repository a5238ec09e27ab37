/*
 * Lets a screen take an image either from the camera or from the gallery through one chooser.
 * pickImage starts the flow through the permissions dispatcher. createImageIntents prepares a
 * fresh camera file and starts the chooser. onActivityResult hands the picked image's address to
 * onImagePicked, which subclasses override.
 */
package net.lanranor.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

import net.lanranor.BuildConfig;
import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;

/**
 * Base of screens that take a photo from the camera or the gallery. pickImage asks for the
 * permissions, then offers both; the chosen image's address arrives in onImagePicked.
 */
public class ImagePickerFragment extends ContentFragment {

    private static final int REQUEST_IMAGE = 200;

    /**
     * Set in createImageIntents and read back when the result arrives, so a camera photo is found
     * only if this fragment instance still holds it.
     */
    private File mCameraFile;

    public void pickImage() {
        ImagePickerFragmentPermissionsDispatcher.allowWritePermissionWithCheck(this);
    }

    void allowWritePermission() {
        ImagePickerFragmentPermissionsDispatcher.createImageIntentsWithCheck(this);
    }

    void createImageIntents() {
        File directory = new File(getActivity().getExternalFilesDir(null), "images");
        directory.mkdirs();
        // Named after the current time in milliseconds, so each pick writes a new file under
        // "images".
        mCameraFile = new File(directory, System.currentTimeMillis() + ".jpg");
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(),
                BuildConfig.APPLICATION_ID + ".fileprovider", mCameraFile));
        camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
        gallery.setType("image/*");

        // The gallery is the main choice, and the camera is added as an extra option through
        // EXTRA_INITIAL_INTENTS.
        Intent chooser = Intent.createChooser(gallery, ResourceManager.getString(R.string.image_picker_title));
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        startActivityForResult(chooser, REQUEST_IMAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a cancelled pick, goes to the superclass.
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            // The gallery hands back the image's address; the camera wrote into its file.
            Uri image = data != null && data.getData() != null ? data.getData() : Uri.fromFile(mCameraFile);
            onImagePicked(image.toString());
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Empty here; subclasses override it to use the picked image.
     */
    protected void onImagePicked(String source) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passed on to the dispatcher, which has the grant results for the permission request.
        ImagePickerFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
