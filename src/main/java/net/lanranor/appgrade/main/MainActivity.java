/*
 * Hosts the main screen: a drawer layout whose left drawer holds the current event's menu, whose
 * right drawer holds notification and mail tabs, and whose content frame shows the chosen screen
 * as fragments. onCreate picks the event slug from a deep link, a notification's extras, saved
 * state or the application, then configures the theme, menus and drawer toggle and either opens
 * home or starts a download. An event change goes through prepareToChangeEvent, which sets the
 * application's current slug and starts EventContentManager. The end of a download reaches the
 * activity through the receivers registered while it is resumed. mEventSlug, the fragment back
 * stack and the selection fields are shared by navigation, the drawer callbacks and onBackPressed,
 * which reads them to choose between returning home, finishing and switching to the parent event.
 */
package net.lanranor.appgrade.main;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.internal.NavigationMenuItemView;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.container.ContainerHomeFragment;
import net.lanranor.appgrade.login.FormAuthFragment;
import net.lanranor.appgrade.login.ProfileFragment;
import net.lanranor.appgrade.mail.MailFragment;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.framework.app.EntityListFragment;
import net.lanranor.framework.model.Tab;
import net.lanranor.model.MenuApp;
import net.lanranor.model.Person;
import net.lanranor.model.Subevent;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.ListFragmentManager;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.notification.NotificationManager;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.TabPagerAdapter;
import net.lanranor.views.DrawerLayoutFixed;
import net.lanranor.views.PersonCircleImageView;

/**
 * The libGDX fragment callbacks are met only by the empty exit method.
 */
public class MainActivity extends BaseActivity implements AndroidFragmentApplication.Callbacks {

    /**
     * Menu position of the first item; mLastSelectedItemPosition holds it while home is showing,
     * and -1 means the screen is not at a menu position.
     */
    public static final int HOME = 0;
    // region ================== Static Final Fields ==================
    public static final String MODE = "entity_name";
    public static final String LINK = "element_id";
    /**
     * Local broadcast actions; the receivers for them are registered only between onResume and
     * onPause.
     */
    public static final String MENU_BROADCAST = "menu_broadcast";
    public static final String LOGIN_BROADCAST = "login_broadcast";
    public static final String EVENT_SLUG = "event_slug";
    public static final String IS_DEEP_LINK = "isDeepLink";
    // endregion
    private int mLastSelectedId;
    // region ================== DrawerLayout ==================
    @Bind(R.id.drawer_layout)
    DrawerLayoutFixed mDrawerLayout;
    @Bind(R.id.left_drawer_container)
    NavigationView mLeftNavigationViewContainer;
    @Bind(R.id.right_drawer_container)
    NavigationView mRightNavigationViewContainer;
    @Bind(R.id.left_drawer)
    NavigationView mLeftNavigationView;
    @Bind(R.id.content_frame)
    FrameLayout mContentFrame;
    @Bind(R.id.back_to_home_button)
    NavigationMenuItemView mBackToHomeButton;
    @Bind(R.id.back_top_parent_layout)
    View mBackTopParentLayout;
    // endregion
    // region ================== Fields ==================
    private BroadcastReceiver mMenuReceiver = new MenuBroadcastReceiver(this);
    private BroadcastReceiver mConfigReceiver = new ConfigBroadcastReceiver(this);
    private BroadcastReceiver mLoginReceiver = new LoginBroadcastReceiver(this);
    // A download that ends while the activity is paused is noted here and handed to
    // mConfigReceiver and mMenuReceiver on resume.
    private boolean mUpdateDoneWhilePaused;
    /**
     * Registered from onPause until the next onResume, and unregistered again in onDestroy.
     */
    private BroadcastReceiver mPausedUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mUpdateDoneWhilePaused = true;
        }
    };
    /**
     * Left menu item tapped while the drawer was open; its screen opens only once the drawer has
     * closed, in the toggle's onDrawerClosed, which then nulls it.
     */
    private MenuItem mSelectedMenu;

    /**
     * The item currently shown checked; it is unchecked before another is checked, so only one app
     * item shows as selected.
     */
    private MenuItem mPreviousMenuItem;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Order of the menu item on screen, or -1 for a screen outside the menu such as login. The
     * menu listener ignores a tap on the item at this position, so -1 lets every item be opened.
     */
    private int mLastSelectedItemPosition;
    /**
     * Indexed by menu order: the item with order n maps to mMenuApps.get(n) in onDrawerClosed and
     * selectHome, so it must be rebuilt with the menu.
     */
    private List<MenuApp> mMenuApps;

    private TextView mHeaderSubeventName;
    private View mHeaderLayout;
    private View mHeaderUserProfile;

    /**
     * Set only from a start's extras that are not a deep link, and emptied once their screen has
     * opened.
     */
    private String mNotificationMode;
    private String mNotificationLink;

    private String mEventSlug;
    /**
     * Subevent a deep link asked for while its event was still downloading; openWaitingEvent opens
     * it and then nulls it.
     */
    private String mDeepLinkSlug;
    /**
     * When set, Back is handed to it whenever the back stack holds more than one entry.
     */
    protected OnBackPressedListener onBackPressedListener;

    // endregion
    // region ================== Interfaces ==================
    public interface OnBackPressedListener {
        public void doBack();
    }

    // endregion

    @OnClick(R.id.back_to_home_button)
    public void backParentEventClickListener() {
        // Goes to the app's main event, where showIfIsSubevent hides this button again.
        prepareToChangeEvent(AppgradeApplication.getAppEventSlug());
    }

    /**
     * Opens login above home: the back stack is popped down to its first entry but keeps it, so
     * Back from login lands on home. The position is reset to -1 so any menu item, home included,
     * can be chosen next.
     */
    public void personInfoClickListener() {
        if (mPreviousMenuItem != null) {
            mPreviousMenuItem.setChecked(false);
            mPreviousMenuItem = null;
        }

        popStackUntilHome(false);

        NavigationManager.INSTANCE.open(this, "login", "login");
        mDrawerLayout.closeDrawers();
        mLastSelectedItemPosition = -1;
    }

    public void closeDrawers() {
        mDrawerLayout.closeDrawers();
    }

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreation without launch extras returns to the same event.
        outState.putString("mEventSlug", mEventSlug);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menudrawer);
        useOverflowMenu();

        configActionBar();
        showBannerFragment();

        ButterKnife.bind(this);

        mHeaderLayout = mLeftNavigationView.inflateHeaderView(R.layout.navigation_header);
        mHeaderSubeventName = ButterKnife.findById(mHeaderLayout, R.id.menu_subevent_name);

        // A link opened from outside (https://lanranor.app.link/...?slug=<event>) is a deep link.
        Uri deepLink = getIntent().getData();
        if (deepLink != null) {
            // The slug is put into the extras, so the branch below reads a deep link and a
            // notification from the same keys.
            getIntent().putExtra(IS_DEEP_LINK, true).putExtra(EVENT_SLUG, deepLink.getQueryParameter("slug"));
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getBoolean(IS_DEEP_LINK, false)) {
                mEventSlug = AppgradeApplication.getAppEventSlug();
            } else {
                // Without a slug in the extras the app's main event is used; the notification's
                // mode and link default to empty, which opens plain home.
                mEventSlug = extras.getString(EVENT_SLUG, AppgradeApplication.getAppEventSlug());
                mNotificationMode = extras.getString(MODE, "");
                mNotificationLink = extras.getString(LINK, "");
            }
            // After this, getIntent in this instance no longer returns the notification's or the
            // link's extras.
            setIntent(new Intent());
            AppgradeApplication.setCurrentEventSlug(mEventSlug);
        } else {
            // Without extras, saved state comes first, falling back to the main event; a first
            // start with neither takes the application's current slug.
            if (savedInstanceState != null) {
                mEventSlug = savedInstanceState.getString("mEventSlug", AppgradeApplication.getAppEventSlug());
                AppgradeApplication.setCurrentEventSlug(mEventSlug);
            } else {
                mEventSlug = AppgradeApplication.getCurrentEventSlug();
            }
        }

        configEvent();
        // Added once: each event change runs configEvent again.
        configureBackStackChangedListener();
        // Subscribes to pushes for the current event and participant; the application's current
        // slug was set just above in each branch that read a new one.
        configPush();

        // On a start where this event's menu is not stored yet, its content is downloaded first;
        // MenuBroadcastReceiver opens home, and a push's screen above it, when the download is
        // done. On recreation the fragment manager restores the back stack itself; selecting again
        // would stack a second home.
        if (!AppgradeDatabase.getInstance().hasMenuByEventSlug(mEventSlug)) {
            prepareToChangeEventWithoutNotification(mEventSlug);
        } else if (savedInstanceState == null) {
            // Only a first start opens home here.
            selectFragment();
        }

        // The deep-link subevent opens after the home screen is selected, so it sits above home in
        // the back stack. The target slug comes from the extras, while mEventSlug stays the app's
        // main event. While the event is still downloading, it opens with the event, once the
        // download is done. A recreation, which is handed the link again, keeps the restored
        // back stack.
        if (extras != null && extras.getBoolean(IS_DEEP_LINK, false)) {
            final String slug = extras.getString(EVENT_SLUG, AppgradeApplication.getAppEventSlug());
            if (AppgradeDatabase.getInstance().hasMenuByEventSlug(mEventSlug)) {
                if (savedInstanceState == null) {
                    Subevent sub = Subevent.retrieveData(slug);
                    NavigationManager.INSTANCE.open(this, "subevent", sub.getId());
                }
            } else {
                mDeepLinkSlug = slug;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // With login disabled no profile action is added, and the right drawer stays locked
        // closed.
        if (!ResourceManager.getFlag("event_login_disable")) {

            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.activity_main, menu);
            MenuItem menuItem = menu.findItem(R.id.userProfile);
            View actionView = menuItem.getActionView();
            // Tapping the picture inside the action view runs the same action as choosing the
            // userProfile item, which toggles the right drawer in onOptionsItemSelected.
            actionView.findViewById(R.id.drawer_header_person_picture).setOnClickListener(new View.OnClickListener() {
                                                                                              @Override
                                                                                              public void onClick(View v) {
                                                                                                  menu.performIdentifierAction(R.id.userProfile, 0);
                                                                                              }
                                                                                          }

            );
            RelativeLayout layout = (RelativeLayout) menuItem.getActionView();
            PersonCircleImageView headerPersonPicture = (PersonCircleImageView) layout.findViewById(R.id.drawer_header_person_picture);

            Person myPerson = Person.retrieveMyData(
                    AppgradeApplication.getEventSlugWithUnifiedLogin());
            // Only a logged-in user with a stored person (an id other than 0) gets a photo;
            // everyone else gets the placeholder.
            if (User.isLoggedIn() && myPerson.getId() != 0) {
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .showImageOnLoading(Placeholder.loadingPersonImage())
                        .showImageForEmptyUri(Placeholder.emptyPersonImage())
                        .showImageOnFail(Placeholder.emptyPersonImage())
                        .build();
                ImageLoader.getInstance().displayImage(myPerson.getPhoto(), headerPersonPicture, options);
            } else {
                headerPersonPicture.setPlaceholder(R.drawable.person_placeholder);
            }

        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, mRightNavigationViewContainer);
        }

        // Returning true shows the menu, even when it holds no items.
        return true;
    }

    // region ================== Config ==================

    private void configEvent() {
        // Runs at creation and on every event change, so each step rebuilds from the current
        // mEventSlug: the listener is replaced, the selection is reset to -1, the menus are
        // refilled and a new drawer toggle is made.
        mLeftNavigationView.setNavigationItemSelectedListener(new OnNavigationItemSelectedListener());

        mLastSelectedItemPosition = -1;

        configTheme();

        configureRightMenuTabs();
        configureMenuHeaderImage();
        configureMenuPersonInfo();
        setMenuData();
        configureActionBarDrawerToggle();

        showIfIsSubevent();
    }

    private void configPush() {
        // Uses the application's current slug, which onCreate has just set or read into
        // mEventSlug.
        NotificationManager.subscribe(AppgradeApplication.getCurrentEventSlug(), User.getParticipantId());
    }

    public void configTheme() {
        // Reapplied on each event change and through updateTheme, since the colours are read from
        // the application's current values every time.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(AppgradeApplication.mainColor));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(AppgradeApplication.mainColor);
        }

        mContentFrame.setBackgroundColor(AppgradeApplication.backgroundColor);

        mLeftNavigationView.setBackgroundColor(AppgradeApplication.sideMenuColor);

        // The header shows the current event's name; showIfIsSubevent hides it at the main event.
        mHeaderSubeventName.setText(Subevent.retrieveData(mEventSlug).getName());

        configBackToParentButton();
    }

    private void configBackToParentButton() {
        Drawable backIcon = getResources().getDrawable(R.drawable.menu_back);
        // mutate gives this drawable its own state, so the tint is not shared with other uses of
        // the same resource.
        backIcon.mutate().setColorFilter(AppgradeApplication.sideMenuColor, PorterDuff.Mode.SRC_ATOP);
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_pressed}  // pressed
        };

        // Every state gets the side-menu colour, so the title keeps a single colour whether it is
        // enabled, checked or pressed.
        int[] colors = new int[]{
                AppgradeApplication.sideMenuColor, AppgradeApplication.sideMenuColor, AppgradeApplication.sideMenuColor, AppgradeApplication.sideMenuColor
        };
        mBackToHomeButton.setIcon(backIcon);
        mBackToHomeButton.setCheckable(true);
        mBackToHomeButton.setTitle(
                AppgradeApplication.isAppContainer()
                        ? ResourceManager.getString(R.string.button_back_to_parent)
                        : ResourceManager.getString(R.string.menu_back_to_events));
        mBackToHomeButton.setTextColor(new ColorStateList(states, colors));
        mBackTopParentLayout.setBackgroundColor(AppgradeApplication.sideMenuColor);
    }

    private void configActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Zero elevation removes the shadow under the action bar.
        actionBar.setElevation(0);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the recent-tasks entry shows the app's name, icon and main colour.
            setTaskDescription(new ActivityManager.TaskDescription(
                    ResourceManager.getString(R.string.app_name),
                    BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher),
                    AppgradeApplication.mainColor));
        }
    }

    /**
     * The right menu is composed by a tab layout, which will have two options:
     * the notifications page and the 'Mail' page.
     */
    protected void configureRightMenuTabs() {
        // The tabs live in a fragment inside the right drawer, so its view must already exist when
        // this runs after setContentView.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.viewPagerFragment);
        mHeaderUserProfile = findViewById(R.id.drawer_header_layout);
        mHeaderUserProfile.setBackgroundColor(AppgradeApplication.mainColor);
        mHeaderUserProfile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                personInfoClickListener();
            }
        });

        ViewPager viewPager = ButterKnife.findById(fragment.getView(), R.id.pages);
        TabLayout tabLayout = ButterKnife.findById(fragment.getView(), R.id.tabs);

        ArrayList<Tab> tabs = new ArrayList<>();
        // List order sets the tab index: 0 is the push list and 1 the mail, matching the icons set
        // below.
        tabs.add(new Tab("", ListFragmentManager.INSTANCE.open("entry", "push"), ""));
        tabs.add(new Tab("", new MailFragment(), ""));
        // The tab fragments belong to the drawer fragment's child manager, not to the activity's
        // back stack, so popStackUntilHome leaves them alone.
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(fragment.getChildFragmentManager());
        tabPagerAdapter.setTabs(tabs);
        viewPager.setAdapter(tabPagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                trackRightMenuTab();
            }
        });

        tabLayout.setBackgroundColor(AppgradeApplication.mainColor);
        tabLayout.setupWithViewPager(viewPager);
        // Icons are set while both tabs still exist; once the mail tab is removed, getTabAt(1)
        // would return null.
        tabLayout.getTabAt(0).setIcon(R.drawable.icon_notification);
        tabLayout.getTabAt(1).setIcon(R.drawable.icon_mail);

        // The mail flag is read for the app's main event, not for the current one.
        if (ResourceManager.getFlag("event_mail_disable", AppgradeApplication.getAppEventSlug())) {
            tabs.remove(1);
            tabPagerAdapter.notifyDataSetChanged();
        }

        // With only the push tab left the strip is hidden, and the drawer shows the pushes alone.
        if (tabs.size() <= 1) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The page view of the right menu's tab in sight, sent when it is shown: the notifications
     * list counts its own. The mail tab, resumed behind the drawer all along, reloads then, so a
     * thread read meanwhile shows read. The tab is the pager's own page, which after a recreation
     * is the fragment restored in place of the one the adapter was given.
     */
    private void trackRightMenuTab() {
        ViewPager viewPager = ButterKnife.findById(mRightNavigationViewContainer, R.id.pages);
        Fragment tab = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
        if (tab instanceof EntityListFragment) {
            ((EntityListFragment) tab).trackFirstTab();
        } else if (tab instanceof MailFragment) {
            ((MailFragment) tab).update();
        }
    }

    private void selectFragment() {
        // The whole back stack is popped, first entry included, so the screen opened next becomes
        // the single root entry that onBackPressed and the back stack listener treat as home.
        popStackUntilHome();
        if (!TextUtils.isEmpty(mNotificationMode)) {
            openModeLinkPushNotification();
        } else {
            selectHome();

        }
    }

    /**
     * Opens the screen given by the notification's mode and link.
     */
    private void openModeLinkPushNotification() {
        // The mail list opens first and the thread above it, so Back from the thread shows the
        // list.
        if (mNotificationMode.equals("mail")) {
            NavigationManager.INSTANCE.open(this, "mail", "mail");
            NavigationManager.INSTANCE.open(this, "mail", mNotificationLink);
        } else {
            // Home opens first, so the notification's screen sits above it and Back returns to
            // home.
            selectHome();
            // An id opens in the event the notification names, as a session's alarm does.
            if (mNotificationLink.matches("[0-9]+")) {
                NavigationManager.INSTANCE.open(this, mNotificationMode, Long.parseLong(mNotificationLink), mEventSlug);
            } else {
                NavigationManager.INSTANCE.open(this, mNotificationMode, mNotificationLink);
            }
        }
        // Cleared so a later selectFragment, such as after an event change, opens home and not the
        // same notification again.
        mNotificationMode = "";
        mNotificationLink = "";
    }

    /**
     * Tries to load the event_image, if unified login is not enabled.
     */
    private void configureMenuHeaderImage() {
        // The flag is read for the main event; with unified login the header keeps no event image.
        if (!ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())) {
            String imageUrl = ResourceManager.getString(R.string.event_image);
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageView headerBackgroundImage = ButterKnife.findById(mRightNavigationViewContainer, R.id.drawer_header_background);

                mHeaderUserProfile = findViewById(R.id.drawer_header_layout);
                mHeaderUserProfile.setVisibility(View.VISIBLE);
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(Placeholder.loadingThumbnailImage())
                        .showImageOnFail(Placeholder.emptyThumbnailImage())
                        .showImageForEmptyUri(Placeholder.emptyThumbnailImage())
                        .cacheInMemory(true)
                        .cacheOnDisk(true).build();
                ImageLoader.getInstance().displayImage(imageUrl, headerBackgroundImage, options);
            }
        } else {
            // With unified login the gradient over the header image is hidden.
            ButterKnife.findById(mRightNavigationViewContainer, R.id.gradientView).setVisibility(View.GONE);
        }
    }

    /**
     * Configures the top layout seen when accessing the right drawer menu.
     * It can be either a person which is logged in or a placeholder.
     *
     * If login is disabled, hide the top layout completely.
     */
    public void configureMenuPersonInfo() {
        // Both views sit in the right drawer's header.
        TextView headerPersonName = ButterKnife.findById(mRightNavigationViewContainer, R.id.drawer_header_person_name);
        PersonCircleImageView headerPersonPicture = ButterKnife.findById(mRightNavigationViewContainer, R.id.drawer_header_person_picture);
        // mHeaderUserProfile must already be set by configureRightMenuTabs, which runs before this
        // in both configEvent and reconfigureMainMenu.
        if (!ResourceManager.getFlag("event_login_disable")) {
            mHeaderUserProfile.setVisibility(View.VISIBLE);
            Person myPerson = Person.retrieveMyData(
                    AppgradeApplication.getEventSlugWithUnifiedLogin());
            // The login check uses the unified-login slug, the same slug the person is read from,
            // so a shared login shows in every event.
            if (User.isLoggedIn(AppgradeApplication.getEventSlugWithUnifiedLogin()) && myPerson.getId() != 0) {
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .showImageOnLoading(Placeholder.loadingPersonImage())
                        .showImageForEmptyUri(Placeholder.emptyPersonImage())
                        .showImageOnFail(Placeholder.emptyPersonImage())
                        .build();
                ImageLoader.getInstance().displayImage(myPerson.getPhoto(), headerPersonPicture, options);
                headerPersonName.setText(myPerson.getName());
            } else {
                headerPersonPicture.setPlaceholder(R.drawable.person_placeholder);
                headerPersonName.setText(ResourceManager.getString(R.string.login_open_button));
            }
        } else {
            mHeaderUserProfile.setVisibility(View.GONE);
        }
    }
    // endregion

    public void reconfigureMainMenu() {
        // The drawer parts of configEvent, without the theme, the toggle or the selection reset,
        // so the item on screen stays selected.
        configureRightMenuTabs();
        configureMenuHeaderImage();
        configureMenuPersonInfo();
        setMenuData();
    }

    private void showLastSelectedMenuItem() {
        // When no menu item has the stored id, findItem returns null and the menu is left with no
        // item checked.
        MenuItem item = mLeftNavigationView.getMenu().findItem(mLastSelectedId);

        if (mPreviousMenuItem != null) {
            mPreviousMenuItem.setChecked(false);
        }

        if (item != null) {
            item.setChecked(true);
            mPreviousMenuItem = item;
            // The order is the item's index in mMenuApps and in the menu.
            mLastSelectedItemPosition = item.getOrder();
        }
    }

    private void setMenuData() {
        // The returned list is read by item order, so it must match the menu just built; the
        // back-to-parent item is added after it.
        mMenuApps = MenuApp.configMainMenu(mLeftNavigationView.getMenu());
        addBackToParentButtonIfNeeded();
    }

    private void addBackToParentButtonIfNeeded() {
        if (AppgradeApplication.isAppContainer()) {
            // The item only appears when the current event's parent is itself a subevent; a parent
            // that is the main event is reached by the back-to-home button instead.
            String parentSlug = Subevent.retrieveData(mEventSlug).getEventSlug();
            if (parentSlug != null && !parentSlug.equals(AppgradeApplication.getAppEventSlug())) {
                String eventName = Subevent.retrieveData(parentSlug).getName();
                String backTo = ResourceManager.getString(R.string.menu_back_to_parent);
                // Id Integer.MAX_VALUE marks this item for OnNavigationItemSelectedListener, and
                // order mMenuApps.size() + 1 places it after every app item; with 5 apps it gets
                // order 6.
                MenuItem item = mLeftNavigationView.getMenu().add(0, Integer.MAX_VALUE, mMenuApps.size() + 1, backTo.replace("%s", eventName));
                item.setIcon(R.drawable.menu_back);
                item.setCheckable(true);

            }
        }
    }

    /**
     * position is also the menu index passed to getItem, so it must be below the menu's size.
     */
    private void selectItem(int position, String mode, String link) {
        mLastSelectedItemPosition = position;
        mLastSelectedId = mLeftNavigationView.getMenu().getItem(position).getItemId();
        NavigationManager.INSTANCE.open(this, mode, link);
    }

    @Override
    protected void onResume() {
        // Receivers are registered only while resumed; a download that ended while paused is
        // handed to the config and menu receivers now.
        super.onResume();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPausedUpdateReceiver);
        if (mUpdateDoneWhilePaused) {
            mUpdateDoneWhilePaused = false;
            mConfigReceiver.onReceive(this, new Intent("config_broadcast"));
            mMenuReceiver.onReceive(this, new Intent(EventContentManager.UPDATE_DONE));
        }
        // mMenuReceiver takes both the menu broadcast and the end of a download.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMenuReceiver, new IntentFilter(MENU_BROADCAST));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMenuReceiver, new IntentFilter(EventContentManager.UPDATE_DONE));
        LocalBroadcastManager.getInstance(this).registerReceiver(mConfigReceiver, new IntentFilter("config_broadcast"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mLoginReceiver, new IntentFilter(LOGIN_BROADCAST));

    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMenuReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mConfigReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mLoginReceiver);
        // From here until onResume, the end of a download only sets mUpdateDoneWhilePaused.
        LocalBroadcastManager.getInstance(this).registerReceiver(mPausedUpdateReceiver, new IntentFilter(EventContentManager.UPDATE_DONE));
    }

    public void selectHome() {
        // Opens the event's home, from the first matching case: a restricted login, a container
        // home or the first menu item.
        if (ResourceManager.getFlag("event_restricted") && !User.isLoggedIn()) {
            // A restricted event shows a logged-out user its login and registration first, at no
            // menu position, which the menu's refresh at a login keeps.
            mLastSelectedItemPosition = -1;
            mLastSelectedId = 0;
            NavigationManager.INSTANCE.open(this, "login", "login");
        } else if (AppgradeApplication.isAppContainer() && AppgradeApplication.getAppEventSlug().equals(AppgradeApplication.getCurrentEventSlug())) {
            // The container home is this event's home, so Back there leaves the app.
            mLastSelectedItemPosition = HOME;
            switchContent(ContainerHomeFragment.newInstance());
        } else if (mLeftNavigationView.getMenu().size() > 0) {
            if (mPreviousMenuItem != null) {
                mPreviousMenuItem.setChecked(false);
            }
            // Otherwise the first menu item is home; with an empty menu nothing opens.
            mPreviousMenuItem = mLeftNavigationView.getMenu().getItem(0);
            mPreviousMenuItem.setChecked(true);
            // Index 0 of mMenuApps must match the menu's first item.
            selectItem(0, mMenuApps.get(0).getMode(), mMenuApps.get(0).getLink());

            if (AppgradeApplication.isAppContainer()) {
                // In a container app, each home opened records an access of the current event.
                BookmarkManager.saveActionAsync(Subevent.retrieveData(AppgradeApplication.getCurrentEventSlug()), "accessed", 1);
            }
        }
    }

    /**
     * Home again as on a start, for a user who has logged out: a restricted event's login.
     */
    public void showHome() {
        // The full stack is popped first, so the new home becomes the root entry.
        popStackUntilHome();
        selectHome();
    }

    private void configureActionBarDrawerToggle() {
        // A new toggle is made on each event change, and setDrawerListener below replaces the
        // previous one.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                R.string.drawer_open,
                R.string.drawer_close
        ) {
            @Override
            public void onDrawerClosed(View view) {
                if (mSelectedMenu != null) {
                    // The tapped item's order indexes mMenuApps.
                    MenuApp menuApp = mMenuApps.get(mSelectedMenu.getOrder());
                    String mode = menuApp.getMode();
                    String link = menuApp.getLink();

                    // The first opening of a lead menu in an event swaps its title for the app's
                    // info text and stores that it was seen, in preferences named by the event's
                    // slug.
                    if (mode.equals("lead")) {
                        SharedPreferences settings = AppgradeApplication.getContext().getSharedPreferences(AppgradeApplication.getCurrentEventSlug(), Context.MODE_PRIVATE);
                        Boolean isLeadMenuNew = settings.getBoolean("isLeadMenuNew", true);

                        if (isLeadMenuNew) {
                            settings.edit().putBoolean("isLeadMenuNew", false).apply();
                            mSelectedMenu.setTitle(menuApp.getInfo());
                        }
                    }

                    selectItem(mSelectedMenu.getOrder(), mode, link);
                    mSelectedMenu = null;
                }
                // Redraws the action items that onPrepareOptionsMenu hid while a drawer was open.
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                KeyboardResources.hideKeyboard(MainActivity.this);
                supportInvalidateOptionsMenu();
                // Only the right drawer sends a page view when it opens.
                if (drawerView == mRightNavigationViewContainer) {
                    trackRightMenuTab();
                }
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // A home container keeps both drawers locked closed; any other event unlocks them again on
        // each change.
        if (AppgradeApplication.isHomeContainer()) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    private void popStackUntilHome() {
        popStackUntilHome(true);
    }

    /**
     * true pops every entry and leaves the stack empty; false pops down to the first entry and
     * keeps it. With entries A, B and C, true leaves none and false leaves A. An empty stack is
     * left as it is.
     */
    private void popStackUntilHome(Boolean inclusive) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (fragmentManager.getBackStackEntryCount() > 0) {
            if (inclusive)
                fragmentManager.popBackStackImmediate(fragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            else
                fragmentManager.popBackStackImmediate(fragmentManager.getBackStackEntryAt(0).getId(), 0);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // While either drawer is open every action item is hidden; the drawer toggle invalidates
        // the menu on opening and closing so this runs again.
        if (mDrawerLayout != null && (mDrawerLayout.isDrawerOpen(mLeftNavigationViewContainer) || mDrawerLayout.isDrawerOpen(mRightNavigationViewContainer))) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                item.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // With the drawer indicator shown, the home button closes an open drawer, left
                // first, or opens the left one; otherwise it acts as Back.
                if (mDrawerToggle.isDrawerIndicatorEnabled()) {
                    if (mDrawerLayout.isDrawerOpen(mLeftNavigationViewContainer)) {
                        mDrawerLayout.closeDrawer(mLeftNavigationViewContainer);
                    } else if (mDrawerLayout.isDrawerOpen(mRightNavigationViewContainer)) {
                        mDrawerLayout.closeDrawer(mRightNavigationViewContainer);
                    } else {
                        mDrawerLayout.openDrawer(mLeftNavigationViewContainer);
                    }
                } else {
                    onBackPressed();
                }
                return true;
            case R.id.userProfile:
                // No return here, so the userProfile item also reaches the superclass.
                if (mDrawerLayout.isDrawerOpen(mRightNavigationViewContainer)) {
                    mDrawerLayout.closeDrawer(mRightNavigationViewContainer);
                } else {
                    mDrawerLayout.openDrawer(mRightNavigationViewContainer);
                }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (!mDrawerLayout.isDrawerOpen(mLeftNavigationViewContainer) && !mDrawerLayout.isDrawerOpen(mRightNavigationViewContainer)) {
            // One back stack entry means the root screen. If that root is not the first menu item,
            // back returns to home. If home is showing at the main event, back finishes the
            // activity; inside a subevent it switches to the parent event instead. A restricted
            // event's login, shown while nobody is logged in, stands for its home; a profile that
            // took its place at a login, left at a log out, does not.
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                // For example, a restricted event whose login shows to a logged-out user has
                // position -1, so restrictedLogin is true and Back leaves the event instead of
                // opening login again.
                boolean restrictedLogin = mLastSelectedItemPosition == -1 && ResourceManager.getFlag("event_restricted") && !User.isLoggedIn()
                        && !(getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ProfileFragment);
                if (mLastSelectedItemPosition != HOME && !restrictedLogin) {
                    getSupportFragmentManager().popBackStackImmediate();
                    selectHome();
                } else {
                    if (mEventSlug.equals(AppgradeApplication.getAppEventSlug())) {
                        finish();
                    } else {
                        // Switches to the parent event through prepareToChangeEvent, which opens
                        // its home once it is ready.
                        prepareToChangeEvent(Subevent.retrieveParentSlug(mEventSlug));
                    }
                }
            } else if (onBackPressedListener != null) {
                onBackPressedListener.doBack();
            } else if (getSupportFragmentManager().getBackStackEntryCount() == 0 && !mEventSlug.equals(AppgradeApplication.getAppEventSlug())) {
                // A subevent that opened no screen (its menu failed) goes back to its parent too.
                prepareToChangeEvent(Subevent.retrieveParentSlug(mEventSlug));
            } else {
                // If the application's current slug no longer matches mEventSlug, it is set back
                // and the theme redrawn before the usual Back.
                if (AppgradeApplication.isAppContainer() && !mEventSlug.equals(AppgradeApplication.getCurrentEventSlug())) {
                    AppgradeApplication.setCurrentEventSlug(mEventSlug);
                    configTheme();
                }
                super.onBackPressed();
            }
        } else {
            mDrawerLayout.closeDrawers();
        }

        // The keyboard is hidden after every Back, whether a drawer was open or not.
        KeyboardResources.hideKeyboard(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mDrawerToggle != null) {
            // Pass any configuration change to the toggle
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    private void hideMenu(Menu menu) {
        if (mDrawerLayout != null && (mDrawerLayout.isDrawerOpen(mLeftNavigationViewContainer) || mDrawerLayout.isDrawerOpen(mRightNavigationViewContainer))) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                item.setVisible(false);
            }
        }
    }

    private void configureBackStackChangedListener() {
        getSupportFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    @Override
                    public void onBackStackChanged() {
                        FragmentManager fragMgr = getSupportFragmentManager();
                        // Profile and login forms show the Up arrow and close the left drawer;
                        // otherwise only the root entry shows the drawer indicator.
                        Fragment topFragment = getTopFragment();

                        if (topFragment instanceof ProfileFragment || topFragment instanceof FormAuthFragment) {
                            mDrawerToggle.setDrawerIndicatorEnabled(false);
                            mDrawerLayout.closeDrawer(mLeftNavigationViewContainer);
                        } else {
                            // a single back stack entry means we are at the
                            // initial fragment (not possible to go back further)
                            int backStackEntryCount = fragMgr.getBackStackEntryCount();

                            if (backStackEntryCount == 1) {
                                mDrawerToggle.setDrawerIndicatorEnabled(true);
                                mDrawerLayout.closeDrawer(mLeftNavigationViewContainer);
                            } else {
                                mDrawerToggle.setDrawerIndicatorEnabled(false);
                            }
                        }
                    }
                });
    }

    /**
     * Iterates through the fragments from top to bottom
     * and return the top non-null fragment.
     */
    public Fragment getTopFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragmentList = fragmentManager.getFragments();
        Fragment top = null;
        // Walks from the end and skips null slots; an empty list returns null.
        for (int i = fragmentList.size() - 1; i >= 0; i--) {
            top = fragmentList.get(i);
            if (top != null) break;
        }

        return top;
    }

    private void showIfIsSubevent() {
        // Visible only away from the app's main event.
        int visibility = mEventSlug.equals(AppgradeApplication.getAppEventSlug()) ? View.GONE : View.VISIBLE;
        mBackToHomeButton.setVisibility(visibility);
        mHeaderSubeventName.setVisibility(visibility);
    }

    public String getEventSlug() {
        return mEventSlug;
    }

    /**
     * On a first start or an event change, opens the current event once its download is done,
     * whether its replies succeeded or failed: its home and colours depend on the config (a
     * container's home, a restricted event's login) and its lists on the rest. False when no event
     * is waited for. A deep link's subevent waiting for the download opens above its home.
     */
    boolean openWaitingEvent(boolean downloadDone) {
        String eventSlug = AppgradeApplication.getCurrentEventSlug();
        // A home opened by the broadcast before, in the same batch, counts.
        getSupportFragmentManager().executePendingTransactions();
        // The event is already showing with a screen open, so nothing waits for the download.
        if (mEventSlug.equals(eventSlug) && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            return false;
        }
        // Without downloadDone, it only reports that the event is still waited for.
        if (downloadDone) {
            dismissProgressDialog();
            changeEvent();
            if (mDeepLinkSlug != null) {
                // Opened after changeEvent has placed home, so the subevent sits above it in the
                // back stack.
                NavigationManager.INSTANCE.open(this, "subevent", Subevent.retrieveData(mDeepLinkSlug).getId());
                mDeepLinkSlug = null;
            }
        }
        return true;
    }

    public void updateMenu() {
        // The selection is checked again because the menu items have been rebuilt.
        setMenuData();
        showLastSelectedMenuItem();
    }

    public void updateTheme() {
        configTheme();
    }

    public void changeEvent() {
        // Takes the slug set by prepareToChangeEventWithoutNotification, rebuilds the event's
        // drawers and theme, then opens its home or a pending notification's screen.
        mEventSlug = AppgradeApplication.getCurrentEventSlug();
        configEvent();
        selectFragment();
    }

    public void prepareToAccessSubevent(String eventSlug) {
        BookmarkManager.saveActionAsync(Subevent.retrieveData(eventSlug), "accessed", 1);
        prepareToChangeEvent(eventSlug);
    }

    public void prepareToChangeEvent(String eventSlug) {
        // Subscribes to the new event's pushes before switching; onCreate's first switch skips
        // this, since configPush has already subscribed.
        NotificationManager.subscribe(eventSlug);
        prepareToChangeEventWithoutNotification(eventSlug);
    }

    public void prepareToChangeEventWithoutNotification(String eventSlug) {
        // Set first, because changeEvent and the download's receivers read the current slug.
        AppgradeApplication.setCurrentEventSlug(eventSlug);

        // If the menu is already stored and the content was synced before, the event switches at
        // once; otherwise a progress dialog is shown until the download is done (a subevent's
        // first entry finds only its menu stored). EventContentManager is started in both cases.
        if (AppgradeDatabase.getInstance().hasMenuByEventSlug(eventSlug) && User.getSyncDate(eventSlug) > 0) {
            changeEvent();
        } else {
            showProgressDialog(ResourceManager.getString(R.string.loading_message));
        }

        // The service is given the slug under EVENT_SLUG, and it starts whether or not the event
        // switched at once.
        Intent i = new Intent(MainActivity.this, EventContentManager.class);
        i.putExtra(EVENT_SLUG, eventSlug);
        startService(i);
    }

    @Override
    protected void onDestroy() {
        // Nulled so the activity keeps no listener past its life.
        onBackPressedListener = null;
        // Of this activity's receivers, only this one is still registered after onPause.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPausedUpdateReceiver);

        super.onDestroy();
    }

    /**
     * Nothing is done when libGDX asks to exit.
     */
    @Override
    public void exit() {
    }

    /**
     * Handles taps in the left menu; apart from the back-to-parent item, the screen opens later,
     * in onDrawerClosed, from mSelectedMenu.
     */
    class OnNavigationItemSelectedListener implements NavigationView.OnNavigationItemSelectedListener {

        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            // The back-to-parent item changes to the current event's parent at once.
            if (AppgradeApplication.isAppContainer() && menuItem.getItemId() == Integer.MAX_VALUE) {
                prepareToChangeEvent(Subevent.retrieveData(mEventSlug).getEventSlug());
                mDrawerLayout.closeDrawers();
            } else {
                // A tap on the item already shown only closes the drawer.
                if (mLastSelectedItemPosition != menuItem.getOrder()) {
                    if (mPreviousMenuItem != null) {
                        mPreviousMenuItem.setChecked(false);
                    }

                    // Unchecks the first mMenuApps.size() items, which leaves the back-to-parent
                    // item after them untouched.
                    for (int i = 0; i < mMenuApps.size(); i++) {
                        mPreviousMenuItem = mLeftNavigationView.getMenu().getItem(i).setChecked(false);
                    }
                    menuItem.setChecked(true);
                    mPreviousMenuItem = menuItem;
                    // The stack is emptied now, so the screen that opens after the drawer closes
                    // becomes the root entry.
                    popStackUntilHome();
                    mSelectedMenu = menuItem;
                }

                mDrawerLayout.closeDrawers();
            }

            // Returning true keeps the tapped item shown as selected.
            return true;
        }
    }
}
