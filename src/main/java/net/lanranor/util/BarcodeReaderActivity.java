/*
 * Scans a code with the camera and returns it to the caller as the CAPTURED_TEXT extra of an OK
 * result. With the "isContainer" extra the scan must resolve to a known subevent, and the slug is
 * returned. Otherwise any decoded text is returned as is, with the code format optionally
 * restricted by configuration. A timer started on each resume shows a "not recognized" dialog if
 * nothing is accepted in time; that dialog either returns an empty result or retries. Camera
 * permission is checked through BarcodeReaderActivityPermissionsDispatcher.
 */
package net.lanranor.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.model.Subevent;

public class BarcodeReaderActivity extends AppCompatActivity {

    /**
     * Result extra key; the value is the scanned text, the container slug, or "" when the user
     * picks the dialog's alternative button.
     */
    public static final String CAPTURED_TEXT = "captured_text";
    @Bind(R.id.barcode_view)
    CompoundBarcodeView mBarcodeView;

    @Bind(R.id.lead_register_cancel_button)
    ImageButton mRegisterCancelButton;

    @Bind(R.id.lead_capture_description)
    TextView mScannerDescription;

    @Bind(R.id.lead_qr_code_background)
    ImageView mQRCodeBackground;

    @Bind(R.id.lead_qr_code_scanner)
    ImageView mQRCodeScanner;

    /**
     * Values passed to the scanner view through an intent extra named SCAN_MODE, selecting
     * one-dimensional codes or QR codes.
     */
    private static final String BARCODE_MODE = "ONE_D_MODE";
    private static final String QR_CODE_MODE = "QR_CODE_MODE";
    private static final String SCAN_MODE = "SCAN_MODE";
    /**
     * Values of the lead_scan_code_type setting; any other value leaves the view's default
     * formats.
     */
    private static final int BAR_CODE_TYPE = 1;
    private static final int QR_CODE_TYPE = 2;

    private BarcodeCallback readerCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            String scannedInfo = result.getText();
            // A container code is accepted only if the text contains "lanranor.app.link" and its
            // slug query parameter finds a subevent with a non-zero id.
            if(getIntent().hasExtra("isContainer")){
                Uri uri = Uri.parse(scannedInfo);

                // Stays empty when the text is not a hierarchical URI or has no slug parameter,
                // and that empty slug is still looked up.
                String containerSlug = "";
                if(uri.isHierarchical() && uri.getQueryParameter("slug") != null){
                    containerSlug = uri.getQueryParameter("slug");
                }

                Subevent subevent = Subevent.retrieveData(containerSlug);
                if(scannedInfo.contains("lanranor.app.link") && subevent.getId() != 0){
                    closeActivity(containerSlug);
                }else{
                    showContainerCodeNotRecognizedDialog();
                }
            }else{
                // Lead mode accepts any decoded text without checks.
                closeActivity(scannedInfo);
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    /**
     * Created lazily by setTimerHandler and reused after that; removeTimerHandler does nothing
     * while it is null.
     */
    private Handler mScannerCredentialHandler;
    /**
     * Delay in milliseconds before the not-recognized dialog.
     */
    private int mScannerCredentialTimeout;

    /**
     * Runs when the timeout passes without an accepted code and picks the dialog that matches the
     * mode.
     */
    protected Runnable mRunnableScannerCredential = new Runnable(){
        @Override
        public void run() {
            removeTimerHandler();
            if(getIntent().hasExtra("isContainer")){
                showContainerCodeNotRecognizedDialog();
            }else{
                showLeadCodeNotRecognizedDialog();
            }
        }
    };

    @OnClick(R.id.lead_register_cancel_button)
    public void cancelLeadRegister(){
        // Finishes without setResult, so the caller receives RESULT_CANCELED and no captured text.
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_reader);

        ButterKnife.bind(this);

        String scannerCredentialTimeoutConfig = ResourceManager.getString("scanner_credential_timeout", AppgradeApplication.getAppEventSlug());
        // The setting is in seconds. Empty or "0" falls back to 10000 ms, otherwise e.g. "15"
        // gives 15000 ms; a non-numeric value throws NumberFormatException.
        mScannerCredentialTimeout = TextUtils.isEmpty(scannerCredentialTimeoutConfig) || scannerCredentialTimeoutConfig.equals("0") ? 10000 : Integer.parseInt(scannerCredentialTimeoutConfig) * 1000;

        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }

        // Container mode skips the format setting and scans with the view's defaults.
        if(!getIntent().hasExtra("isContainer")){
            String leadScanCodeTypeConfig = ResourceManager.getString("lead_scan_code_type", AppgradeApplication.getAppEventSlug());
            // An empty setting maps to 0, which matches neither type and keeps the default
            // formats.
            int leadScanCodeType = TextUtils.isEmpty(leadScanCodeTypeConfig) ? 0 : Integer.parseInt(leadScanCodeTypeConfig);
            if (leadScanCodeType == BAR_CODE_TYPE) {
                Intent intent = new Intent();
                intent.putExtra(SCAN_MODE, BARCODE_MODE);
                mBarcodeView.initializeFromIntent(intent);

            } else if (leadScanCodeType == QR_CODE_TYPE) {
                Intent intent = new Intent();
                intent.putExtra(SCAN_MODE, QR_CODE_MODE);
                mBarcodeView.initializeFromIntent(intent);

            }
        }

        // Continuous decoding calls readerCallback for each decoded frame until it is stopped, so
        // the callback can run again while a dialog is shown.
        mBarcodeView.decodeContinuous(readerCallback);
        mBarcodeView.setStatusText("");

        if (ResourceManager.getFlag("qr_code_preference_enable")) {
            // The flag swaps the library viewfinder for the layout's own background and scanner
            // images.
            mBarcodeView.getViewFinder().setVisibility(View.INVISIBLE);
            mQRCodeBackground.setVisibility(View.VISIBLE);
            mQRCodeScanner.setVisibility(View.VISIBLE);

        }

        if(getIntent().hasExtra("isContainer")){
            mScannerDescription.setText(ResourceManager.getString(R.string.container_capture_hint_text));
        }else{
            mScannerDescription.setText(ResourceManager.getString(R.string.lead_capture_hint_text));
        }

        // The camera itself starts in onResume. The dispatcher only calls the empty barcodeResume
        // when permission is already granted, or asks for it.
        BarcodeReaderActivityPermissionsDispatcher.barcodeResumeWithCheck(this);
    }

    public void barcodeResume(){

    }

    /**
     * Removes any pending callback before posting, so only one timeout is queued on this handler
     * and each call restarts the full delay.
     */
    private void setTimerHandler() {
        //set the timer to be called after the timeout
        if (mScannerCredentialHandler == null) {
            mScannerCredentialHandler = new Handler();
        } else {
            mScannerCredentialHandler.removeCallbacks(mRunnableScannerCredential);
        }
        mScannerCredentialHandler.postDelayed(mRunnableScannerCredential, mScannerCredentialTimeout);
    }

    private void removeTimerHandler() {
        if (mScannerCredentialHandler != null) {
            mScannerCredentialHandler.removeCallbacks(mRunnableScannerCredential);
        }
    }

    /**
     * Not cancelable, so the user must choose. Decoding and the timeout stop while it shows, so no
     * second dialog opens over it. The positive button returns an empty result, and retry
     * restarts decoding and the timeout.
     */
    private void showContainerCodeNotRecognizedDialog(){
        removeTimerHandler();
        mBarcodeView.getBarcodeView().stopDecoding();
        //create dialog when code is not recognized
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(ResourceManager.getString(R.string.container_code_not_recognized_title))
                .setMessage(ResourceManager.getString(R.string.container_code_not_recognized_description))
                .setPositiveButton(ResourceManager.getString(R.string.container_code_not_recognized_open_event_list), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        closeActivity("");
                    }
                })
                .setNegativeButton(ResourceManager.getString(R.string.button_retry), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        mBarcodeView.decodeContinuous(readerCallback);
                        setTimerHandler();
                    }
                })
                .setCancelable(false);

        builder.show();
    }

    /**
     * Same buttons as the container dialog, with lead texts; decoding goes on behind it. The
     * positive button returns an empty result for manual entry.
     */
    private void showLeadCodeNotRecognizedDialog() {
        //create dialog when code is not recognized
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(ResourceManager.getString(R.string.lead_code_not_recognized_title))
                .setMessage(ResourceManager.getString(R.string.lead_code_not_recognized_description))
                .setPositiveButton(ResourceManager.getString(R.string.lead_code_not_recognized_manual), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        closeActivity("");
                    }
                })
                .setNegativeButton(ResourceManager.getString(R.string.button_retry), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Decoding was never stopped for this dialog, so retry only restarts the
                        // timeout.
                        setTimerHandler();
                    }
                })
                .setCancelable(false);

        builder.show();
    }

    /**
     * Each resume restarts the camera and the full timeout, so time spent paused does not count
     * toward it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //resume the scan
        mBarcodeView.resume();

        //Handle case when not recognized
        setTimerHandler();
    }

    /**
     * Releases the camera and cancels the timeout, so no dialog opens while the activity is in the
     * background.
     */
    @Override
    protected void onPause() {
        super.onPause();

        //pause the scan
        mBarcodeView.pause();

        //Remove handler callbacks
        removeTimerHandler();
    }

    /**
     * Puts the result on the launching intent itself, so the caller gets back the original extras,
     * such as isContainer, along with CAPTURED_TEXT.
     */
    public void closeActivity(String capturedText) {
        getIntent().putExtra(CAPTURED_TEXT, capturedText);
        setResult(Activity.RESULT_OK, getIntent());
        super.finish();
    }
}
