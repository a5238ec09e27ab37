/*
 * Connects the views of a BarcodeReaderActivity to its fields by resource id and wires the cancel
 * button to cancelLeadRegister. bind must run before the activity reads any of these fields, and
 * unbind clears them all again. Each lookup uses findRequiredView, so a layout that lacks one of
 * these ids fails at bind time. The quoted descriptions only name the field or method for that
 * error message.
 */
package net.lanranor.util;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import net.lanranor.R;

/**
 * Binds the scanner view, its overlay images and the cancel button.
 */
public class BarcodeReaderActivity$$ViewBinder<T extends BarcodeReaderActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.barcode_view, "field 'mBarcodeView'");
    target.mBarcodeView = finder.castView(view, R.id.barcode_view, "field 'mBarcodeView'");
    // The cancel button view is kept in the local so that the click listener below can be attached
    // to it before view is reused.
    view = finder.findRequiredView(source, R.id.lead_register_cancel_button, "field 'mRegisterCancelButton' and method 'cancelLeadRegister'");
    target.mRegisterCancelButton = finder.castView(view, R.id.lead_register_cancel_button, "field 'mRegisterCancelButton'");
    // DebouncingOnClickListener ignores a tap that comes right after another, so quick double taps
    // call cancelLeadRegister once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.cancelLeadRegister();
      }
    });
    view = finder.findRequiredView(source, R.id.lead_capture_description, "field 'mScannerDescription'");
    target.mScannerDescription = finder.castView(view, R.id.lead_capture_description, "field 'mScannerDescription'");
    view = finder.findRequiredView(source, R.id.lead_qr_code_background, "field 'mQRCodeBackground'");
    target.mQRCodeBackground = finder.castView(view, R.id.lead_qr_code_background, "field 'mQRCodeBackground'");
    view = finder.findRequiredView(source, R.id.lead_qr_code_scanner, "field 'mQRCodeScanner'");
    target.mQRCodeScanner = finder.castView(view, R.id.lead_qr_code_scanner, "field 'mQRCodeScanner'");
  }

  /**
   * Drops every bound reference so the activity holds no views after unbinding; the click listener
   * stays on the button itself.
   */
  @Override public void unbind(T target) {
    target.mBarcodeView = null;
    target.mRegisterCancelButton = null;
    target.mScannerDescription = null;
    target.mQRCodeBackground = null;
    target.mQRCodeScanner = null;
  }
}
