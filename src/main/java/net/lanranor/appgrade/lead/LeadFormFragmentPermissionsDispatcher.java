/*
 * Runs a LeadFormFragment action only once its runtime permission is held: write storage for
 * allowWritePermission and camera for startCamera. A ...WithCheck call runs the action at once if
 * the permission is already held; otherwise it requests the permission. The fragment must forward
 * its permission results to onRequestPermissionsResult so that a grant starts the deferred action.
 */
package net.lanranor.appgrade.lead;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class LeadFormFragmentPermissionsDispatcher {

  /**
   * Request codes 5 and 6 tell the two requests apart in onRequestPermissionsResult, so they must
   * stay distinct.
   */
  private static final int REQUEST_ALLOWWRITEPERMISSION = 5;

  private static final String[] PERMISSION_ALLOWWRITEPERMISSION = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

  private static final int REQUEST_STARTCAMERA = 6;

  private static final String[] PERMISSION_STARTCAMERA = new String[]{Manifest.permission.CAMERA};

  private LeadFormFragmentPermissionsDispatcher() {
  }

  static void allowWritePermissionWithCheck(LeadFormFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ALLOWWRITEPERMISSION)) {
      target.allowWritePermission();
    } else {
      target.requestPermissions(PERMISSION_ALLOWWRITEPERMISSION, REQUEST_ALLOWWRITEPERMISSION);
    }
  }

  static void startCameraWithCheck(LeadFormFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_STARTCAMERA)) {
      target.startCamera();
    } else {
      target.requestPermissions(PERMISSION_STARTCAMERA, REQUEST_STARTCAMERA);
    }
  }

  static void onRequestPermissionsResult(LeadFormFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_ALLOWWRITEPERMISSION:
        // Below target SDK 23 the result is dropped unless the permission is actually held; from
        // 23 up, only grantResults decide.
        if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ALLOWWRITEPERMISSION)) {
          return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.allowWritePermission();
        }
        break;
      case REQUEST_STARTCAMERA:
        if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_STARTCAMERA)) {
          return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.startCamera();
        }
        break;
      default:
        // Unknown request codes are ignored.
        break;
    }
  }
}
