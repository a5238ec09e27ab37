/*
 * Builds the sign-in screen as tabs in a ViewPager: a login form, plus a register form in front of
 * it when the event has no external registration site and registration is not disabled. The event
 * slug comes from the arguments or, failing that, the current event, and it drives the string and
 * flag lookups. Above the tabs, a banner image sized to the screen width is shown, or, in
 * app-container mode, a colored title. A global layout listener hides that banner or title while
 * the keyboard appears to cover more than 200dp. Subclasses can change the tabs through the
 * protected configureTabs and the two fragment factory methods.
 */
package net.lanranor.appgrade.login;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.login.restricted.RestrictedFormRegisterUserFragment;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.TabPagerAdapter;

public class FormAuthFragment extends ContentFragment {

    protected static final String EVENT_SLUG = "event_slug";
    /**
     * Set in onCreate before any view exists; onPrepareOptionsMenu and configureTabs rely on it.
     */
    protected String mEventSlug;

    /**
     * Banner aspect ratio: height 440 for width 960.
     */
    private static final int BANNER_IMAGE_SIZE_HEIGHT = 440;
    private static final int BANNER_IMAGE_SIZE_WIDTH = 960;

    @Bind(R.id.form_auth_frame_layout) protected FrameLayout mFrameLayout;
    @Bind(R.id.header) protected ImageView mHeader;
    @Bind(R.id.tabs) protected TabLayout mTabLayout;
    @Bind(R.id.pages) protected ViewPager mViewPager;
    @Bind(R.id.form_auth_title) protected TextView mFormAuthTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // An explicit slug in the arguments wins over the current event.
        if (getArguments() != null && getArguments().containsKey(EVENT_SLUG)) {
            mEventSlug = getArguments().getString(EVENT_SLUG);
        } else {
            mEventSlug = AppgradeApplication.getCurrentEventSlug();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getBaseActivity().configureActionBar("");

        View view = inflater.inflate(R.layout.fragment_form_auth, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Every menu item is hidden only in container mode, and only when this screen is for the
        // app's own event.
        if (AppgradeApplication.isAppContainer() && mEventSlug.equals(AppgradeApplication.getAppEventSlug())) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);
                menuItem.setVisible(false);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        configureHideHeader();
        configureHeader();
        configureTabs();

        // Runs after configureTabs, once the tabs and header are in place.
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void configureHideHeader() {
        mFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(mHideHeaderListener);
    }

    /**
     * Listens on the window, so it is removed with this screen's view.
     */
    @Override
    public void onDestroyView() {
        mFrameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(mHideHeaderListener);
        super.onDestroyView();
    }

    /**
     * Runs on every layout pass of the window, so it tracks the keyboard opening and closing.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mHideHeaderListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                // Retrieve the area in which the window content is currently visible
                getBaseActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                // Height of the root view that is hidden, i.e. taken by the keyboard
                float keyboardHeight = mFrameLayout.getRootView().getHeight() - (rect.bottom - rect.top);
                // Create some value in DP that could be tested against a "normal" resolution.
                DisplayMetrics metrics = getBaseActivity().getResources().getDisplayMetrics();
                // For example, with a 1920px root and a 1100px visible frame, the keyboard
                // estimate is 820px. At density 3, 200dp is 600px, so 820 > 600 and the banner or
                // title is hidden.
                float defaultKeyboardHeightBase = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, metrics);

                // In container mode the banner never shows and only the title toggles; otherwise
                // the title stays hidden and only the banner toggles.
                if (AppgradeApplication.isAppContainer()) {
                    mHeader.setVisibility(View.GONE);
                    if (keyboardHeight > defaultKeyboardHeightBase) {
                        mFormAuthTitle.setVisibility(View.GONE);
                    } else {
                        mFormAuthTitle.setVisibility(View.VISIBLE);
                    }
                } else {
                    mFormAuthTitle.setVisibility(View.GONE);
                    if (keyboardHeight > defaultKeyboardHeightBase) {
                        mHeader.setVisibility(View.GONE);
                    } else {
                        mHeader.setVisibility(View.VISIBLE);
                    }
                }
            }
    };

    private void configureHeader() {
        // An empty image string means no banner is loaded and the header is hidden.
        String imageResource = ResourceManager.getString(R.string.event_login_image);
        if (AppgradeApplication.isAppContainer()) {
            mHeader.setVisibility(View.GONE);
            mFormAuthTitle.setBackgroundColor(ResourceManager.getColor(R.color.main_bar_color, AppgradeApplication.getCurrentEventSlug()));
            mFormAuthTitle.setVisibility(View.VISIBLE);
            mFormAuthTitle.setText(ResourceManager.getString(R.string.container_form_auth_title));
            setBannerViewSizeProportion(mFormAuthTitle);
        } else if (!TextUtils.isEmpty(imageResource)) {
            // The placeholder covers loading, failure and an empty URI; the image is cached both
            // in memory and on disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.menu_cover_placeholder)
                .showImageOnLoading(R.drawable.menu_cover_placeholder)
                .showImageForEmptyUri(R.drawable.menu_cover_placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
            ImageLoader.getInstance().displayImage(imageResource, mHeader, options);
            setBannerViewSizeProportion(mHeader);
        } else {
            mHeader.setVisibility(View.GONE);
        }
    }

    protected void configureTabs() {
        ArrayList<Tab> tabs = new ArrayList<Tab>();

        // The register tab is added only when no external registration site is set and the disable
        // flag is off. Added first, it becomes the leftmost tab.
        if (TextUtils.isEmpty(ResourceManager.getString(R.string.login_registration_site, mEventSlug)) && !ResourceManager.getFlag("login_register_disable", mEventSlug)) {
            tabs.add(new Tab(ResourceManager.getString(R.string.register_title, mEventSlug), retrieveRegisterFragment(), ""));
        }

        tabs.add(new Tab(ResourceManager.getString(R.string.login_title, mEventSlug), retrieveLoginFragment(), ""));

        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        tabPagerAdapter.setTabs(tabs);
        mViewPager.setAdapter(tabPagerAdapter);

        mTabLayout.setBackgroundColor(AppgradeApplication.mainColor);
        mTabLayout.setupWithViewPager(mViewPager);

        // A lone login tab needs no tab strip, so the strip is hidden.
        if (tabs.size() <= 1) {
            mTabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Protected so subclasses can supply their own login form.
     */
    protected FormLoginFragment retrieveLoginFragment() {
        return new FormLoginFragment();
    }

    protected FormRegisterUserFragment retrieveRegisterFragment() {
        // A restricted event registers through its restricted forms.
        if (ResourceManager.getFlag("event_restricted", mEventSlug)) {
            return new RestrictedFormRegisterUserFragment();
        }
        return new FormRegisterUserFragment();
    }

    private void setBannerViewSizeProportion(View view) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // 440/960 ≈ 0.458, so a 1080px-wide screen gets a 494px-high banner after the int cast.
        float bannerImageProportion = (float) BANNER_IMAGE_SIZE_HEIGHT / BANNER_IMAGE_SIZE_WIDTH;
        int estimatedBannerSize = (int) (width * bannerImageProportion);

        // Changes the view's existing layout params in place; requestLayout applies the new
        // height.
        view.getLayoutParams().height = estimatedBannerSize;
        view.requestLayout();
    }
}
