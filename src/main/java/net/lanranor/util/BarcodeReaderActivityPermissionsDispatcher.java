/*
 * Gates BarcodeReaderActivity.barcodeResume on the CAMERA permission. It calls the method at once
 * when the permission is granted; otherwise it requests the permission and calls the method from
 * the result only if granted, and a denial does nothing.
 */
package net.lanranor.util;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class BarcodeReaderActivityPermissionsDispatcher {
  /**
   * Request code matched in onRequestPermissionsResult; other codes are ignored there.
   */
  private static final int REQUEST_BARCODERESUME = 2;

  private static final String[] PERMISSION_BARCODERESUME = new String[] {"android.permission.CAMERA"};

  private BarcodeReaderActivityPermissionsDispatcher() {
  }

  static void barcodeResumeWithCheck(BarcodeReaderActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_BARCODERESUME)) {
      target.barcodeResume();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_BARCODERESUME, REQUEST_BARCODERESUME);
    }
  }

  static void onRequestPermissionsResult(BarcodeReaderActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_BARCODERESUME:
        // For apps targeting below API 23 the real permission state is rechecked, and if it is
        // still missing the callback is skipped whatever grantResults says.
        if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_BARCODERESUME)) {
          break;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.barcodeResume();
        }
        break;
      default:
        break;
    }
  }
}
