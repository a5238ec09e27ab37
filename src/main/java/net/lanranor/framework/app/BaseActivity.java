package net.lanranor.framework.app;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewConfiguration;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.Placeholder;

/**
 * Activity that hosts the screens in R.id.content_frame, with the action bar, the progress dialog
 * and the banner strip they share.
 */
public class BaseActivity extends AppCompatActivity {

    private ProgressDialog mProgressDialog;
    private boolean mReturningWithResult;
    private Fragment mResultFragment;
    private ImageView mBanner;
    private boolean mHasBanner;
    private int mBannerVisibility = View.VISIBLE;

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
     * Shows the event's banner (its first "banner" advertisement) in R.id.banner_image, when the
     * layout has one; a tap opens the advertisement's mode and link.
     */
    public void showBannerFragment() {
        mBanner = (ImageView) findViewById(R.id.banner_image);
        if (mBanner == null) {
            return;
        }
        mHasBanner = false;
        String photo = null;
        String mode = null;
        String link = null;
        Cursor cursor = AppgradeDatabase.getInstance().retrieveAdvertisementsByType("banner");
        if (cursor.moveToFirst()) {
            mHasBanner = true;
            photo = cursor.getString(cursor.getColumnIndex("photo"));
            mode = cursor.getString(cursor.getColumnIndex("mode"));
            link = cursor.getString(cursor.getColumnIndex("link"));
        }
        cursor.close();

        if (mHasBanner) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(Placeholder.emptyThumbnailImage())
                    .showImageOnFail(Placeholder.emptyThumbnailImage())
                    .cacheInMemory(true).cacheOnDisk(true).build();
            ImageLoader.getInstance().displayImage(photo, mBanner, options);
            final String bannerMode = mode == null ? "" : mode;
            final String bannerLink = link == null ? "" : link;
            mBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavigationManager.INSTANCE.open(BaseActivity.this, bannerMode, bannerLink);
                }
            });
        }
        setBannerBehavior(mBannerVisibility);
    }

    /**
     * Shows or hides the banner for the current screen; without an advertisement it stays hidden.
     */
    public void setBannerBehavior(int visibility) {
        mBannerVisibility = visibility;
        if (mBanner != null) {
            mBanner.setVisibility(mHasBanner ? visibility : View.GONE);
        }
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
