package net.lanranor.framework.app;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewConfiguration;

import java.lang.reflect.Field;

import net.lanranor.R;

/**
 * Activity that hosts the screens in R.id.content_frame, with the action bar, the progress dialog
 * and the banner strip they share.
 */
public class BaseActivity extends AppCompatActivity {

    private ProgressDialog mProgressDialog;
    private boolean mReturningWithResult;
    private Fragment mResultFragment;

    public void configureActionBar(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Replaces the content and adds it to the back stack.
     */
    public void switchContent(Fragment fragment) {
        if (!isFinishing()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment, null)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();
        }
    }

    public ProgressDialog showProgressDialog(String message) {
        dismissProgressDialog();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(message);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        return mProgressDialog;
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }

    /**
     * Shows the overflow menu even on devices with a menu key.
     */
    public void useOverflowMenu() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            menuKeyField.setBoolean(config, false);
        } catch (Exception e) {
            // The field is missing on this platform: the overflow follows the device
        }
    }

    /**
     * Fragments can't be committed from onActivityResult: the fragment is switched in once the
     * activity has resumed.
     */
    public void setReturningWithResult(boolean returningWithResult, Fragment fragment) {
        mReturningWithResult = returningWithResult;
        mResultFragment = fragment;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (mReturningWithResult && mResultFragment != null) {
            switchContent(mResultFragment);
        }
        mReturningWithResult = false;
        mResultFragment = null;
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
    }
}
