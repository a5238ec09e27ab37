/*
 * Gates two ImagePickerFragment actions on runtime permissions. allowWritePermission needs
 * WRITE_EXTERNAL_STORAGE and uses request code 0; createImageIntents needs CAMERA and uses code 1.
 * Each WithCheck method runs its action at once when the permission is held, otherwise it asks
 * through the fragment. onRequestPermissionsResult then runs the matching action only when the
 * grant succeeded.
 */
package net.lanranor.util;

import permissions.dispatcher.PermissionUtils;

final class ImagePickerFragmentPermissionsDispatcher {
  private static final int REQUEST_ALLOWWRITEPERMISSION = 0;

  private static final int REQUEST_CREATEIMAGEINTENTS = 1;

  private static final String[] PERMISSION_ALLOWWRITEPERMISSION = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final String[] PERMISSION_CREATEIMAGEINTENTS = new String[] {"android.permission.CAMERA"};

  private ImagePickerFragmentPermissionsDispatcher() {
  }

  static void allowWritePermissionWithCheck(ImagePickerFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ALLOWWRITEPERMISSION)) {
      target.allowWritePermission();
    } else {
      // Requesting through the fragment rather than the activity sends the result to the
      // fragment's own onRequestPermissionsResult.
      target.requestPermissions(PERMISSION_ALLOWWRITEPERMISSION, REQUEST_ALLOWWRITEPERMISSION);
    }
  }

  static void createImageIntentsWithCheck(ImagePickerFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CREATEIMAGEINTENTS)) {
      target.createImageIntents();
    } else {
      target.requestPermissions(PERMISSION_CREATEIMAGEINTENTS, REQUEST_CREATEIMAGEINTENTS);
    }
  }

  static void onRequestPermissionsResult(ImagePickerFragment target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_ALLOWWRITEPERMISSION:
        // For targets below API 23, a permission that is still missing skips the action whatever
        // grantResults reports.
        if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ALLOWWRITEPERMISSION)) {
          break;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.allowWritePermission();
        }
        break;
      case REQUEST_CREATEIMAGEINTENTS:
        if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CREATEIMAGEINTENTS)) {
          break;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.createImageIntents();
        }
        break;
      // Unknown request codes are ignored.
      default:
        break;
    }
  }
}
