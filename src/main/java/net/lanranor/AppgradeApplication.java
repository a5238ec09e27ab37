/*
 * Sets up process-wide state when the app starts. It installs multidex, starts deep-link,
 * crash-reporting, push and analytics SDKs and the image loader, and resolves the event slugs,
 * timezone, language, colors and user identity. The app's own event slug comes from a string
 * resource. The current event slug is saved in a SharedPreferences file named after the app slug,
 * and falls back to the app slug. Static fields expose the context, tracker, color palette and
 * slugs to the rest of the code, and reconfigure re-reads colors and timezone after the current
 * event changes. configureEventSlug runs before the other onCreate steps so appEventSlug is set
 * before anything else uses it.
 */
package net.lanranor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.onesignal.OneSignal;

import io.branch.referral.Branch;
import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Person;
import net.lanranor.model.Subevent;
import net.lanranor.model.User;
import net.lanranor.notification.NotificationManager;
import net.lanranor.notification.NotificationOpened;
import net.lanranor.util.LogoutPeriodicTimeManager;
import net.lanranor.util.ResourceManager;

public class AppgradeApplication extends MultiDexApplication {

    /**
     * Event currently selected; loaded by configureEventSlug and changed through
     * setCurrentEventSlug, which also saves it.
     */
    private static String currentEventSlug;

    /**
     * Created in configureAnalytics during onCreate; null until then.
     */
    private static Tracker tracker;

    /**
     * Returns the instance stored by the constructor, so static helpers can reach a Context
     * without one being passed in.
     */
    public static Context getContext() {
        return instance;
    }

    private static AppgradeApplication instance;

    /**
     * Android builds the Application once per process, so this single assignment backs getContext
     * for the whole process.
     */
    public AppgradeApplication() {
        instance = this;
    }

    public static Tracker getTracker() {
        return tracker;
    }

    //Public colors to be used on code
    public static int pressedColor;
    /**
     * Palette filled by configureColors and refreshed by reconfigure, read directly by other
     * classes.
     */
    public static int mainColor;
    public static int buttonColor;
    public static int backgroundColor;
    public static int listSectionColor;
    public static int sideMenuColor;
    public static int disabledColor;

    /**
     * Slug of the event bundled with the app, from R.string.event_slug; it also names the
     * preferences file that stores the current slug.
     */
    private static String appEventSlug;

    public static String getCurrentEventSlug() { return currentEventSlug; }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files before onCreate, so classes outside the main dex can be
        // loaded by the SDK setup there.
        MultiDex.install(this);
    }

    public static void setCurrentEventSlug(String currentEventSlug) {
        AppgradeApplication.currentEventSlug = currentEventSlug;

        // The preferences file is named by appEventSlug, so configureEventSlug must already have
        // run; apply writes in the background.
        SharedPreferences settings = getContext().getSharedPreferences(appEventSlug, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("current_event_slug", currentEventSlug);
        editor.apply();

        // Only colors and timezone are re-read after the slug change; language, analytics and the
        // image loader keep their onCreate setup.
        reconfigure();
    }

    public static void reconfigure() {
        configureColors();
        configureTimezone();
    }

    public static String getAppEventSlug() { return appEventSlug; }

    /**
     * Returns appEventSlug when the unified-login flag is on for the app event, otherwise
     * currentEventSlug; e.g. app "a" with current "b" gives "a" with the flag on and "b" with it
     * off.
     */
    public static String getEventSlugWithUnifiedLogin() {
        boolean isGeneralUnifiedLogin = ResourceManager.getFlag("event_unified_login_enable", getAppEventSlug());
        return (isGeneralUnifiedLogin) ?  appEventSlug : currentEventSlug;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Branch.getAutoInstance(this);
        registerActivityLifecycleCallbacks(new LogoutPeriodicTimeManager());

        Fabric.with(this, new Crashlytics());

        // Tags crash reports with the commit id of this build.
        Crashlytics.setString("git_sha", BuildConfig.GIT_SHA_COMMIT);

        // Push messages are shown as system notifications even while the app is in the foreground;
        // NotificationOpened handles taps on them.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .setNotificationOpenedHandler(new NotificationOpened())
                .init();

        // Runs first, because later steps and setCurrentEventSlug use appEventSlug.
        configureEventSlug();
        configureTimezone();
        configureLanguage();
        configureAnalytics();
        configureImageLoader();
        configureColors();
        configureUser();
        configureNotification();
    }

    private void configureUser() {
        // Identity is attached only when a user id is stored; email and name come from the locally
        // stored Person.
        if (!TextUtils.isEmpty(User.getUserId())) {
            Crashlytics.setUserIdentifier(User.getUserId());

            Person person = Person.retrieveMyData();
            Crashlytics.setUserEmail(person.getMail());
            Crashlytics.setUserName(person.getName());
        }
    }

    private void configureNotification() {
        SharedPreferences sharedPreferences = getSharedPreferences("application-preferences", MODE_PRIVATE);
        String parseDataMigrated = "parse_data_migrated";
        String versionCode = "version_code";
        boolean parseDataMigratedValue = sharedPreferences.getBoolean(parseDataMigrated, false);
        boolean isFirstRunning = sharedPreferences.getBoolean("isFirstRunning", true);

        // Resubscribes only when isFirstRunning is stored as false and the migration flag is not
        // yet set, so a fresh install skips this block.
        if (!isFirstRunning && !parseDataMigratedValue) {
            List<String> eventsAccessed = Subevent.retrieveAccessed();
            for (String slug : eventsAccessed) {
                long participantId = User.getParticipantId(slug);
                boolean eventIsRestricted = ResourceManager.getFlag("event_restricted", slug);
                // Restricted events are only subscribed once the user is a participant
                if(!eventIsRestricted || participantId != 0) {
                    // An unrestricted event is subscribed even with participant id 0; a restricted
                    // one needs a non-zero id.
                    NotificationManager.subscribe(slug, participantId);
                }
            }

            NotificationManager.sendMigrated();
        }

        // The flag is written even when the block above was skipped, so the resubscription never
        // runs again; the current version code is saved alongside it.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(parseDataMigrated, true);
        editor.putInt(versionCode, BuildConfig.VERSION_CODE);
        editor.apply();
    }

    public static void configureColors() {
        mainColor = ResourceManager.getColor(R.color.main_bar_color);
        listSectionColor = ResourceManager.getColor(R.color.list_section_color);
        buttonColor = ResourceManager.getColor(R.color.button_color);
        disabledColor = ResourceManager.getColor(R.color.past_event_confirmed);
        backgroundColor = ResourceManager.getColor(R.color.background_color);
        sideMenuColor = ResourceManager.getColor(R.color.side_menu_color);
        pressedColor = ResourceManager.getColor(R.color.pressed_lanranor_color);
    }

    private void configureEventSlug() {
        appEventSlug = getContext().getResources().getString(R.string.event_slug);

        SharedPreferences settings = getContext().getSharedPreferences(appEventSlug, Context.MODE_PRIVATE);
        // Falls back to appEventSlug when no slug has been saved yet, such as on first launch.
        currentEventSlug = settings.getString("current_event_slug", appEventSlug);
    }

    private void configureAnalytics() {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        // Queued hits are sent every 1800 seconds, that is every 30 minutes.
        analytics.setLocalDispatchPeriod(1800);

        tracker = analytics.newTracker(BuildConfig.ANALYTICS);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
    }

    private void configureImageLoader() {
        // Images are cached in a "cache/cache" folder under the app's own storage.
        File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "cache/cache");

        final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY)
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // 2 Mb
                .discCache(new UnlimitedDiskCache(cacheDir))
                .imageDownloader(new BaseImageDownloader(getApplicationContext()))
                .defaultDisplayImageOptions(defaultOptions)
                .build();

        ImageLoader.getInstance().init(imageLoaderConfiguration);
    }

    private static void configureTimezone() {
        String eventTimezone = ResourceManager.getString(R.string.event_timezone);
        // Prefers the value from ResourceManager and falls back to the bundled resource when it is
        // empty. TimeZone.getTimeZone returns GMT for an id it does not recognise.
        if (TextUtils.isEmpty(eventTimezone)) {
            eventTimezone = getContext().getResources().getString(R.string.event_timezone);
        }
        TimeZone t = TimeZone.getTimeZone(eventTimezone);
        TimeZone.setDefault(t);
    }

    private void configureLanguage() {
        String currentLanguage = ResourceManager.getString(R.string.language);
        if (TextUtils.isEmpty(currentLanguage)) {
            currentLanguage = getResources().getString(R.string.language);
        }
        Locale defaultLocale;
        // Maps a two-letter code to a locale with a country; "pt" and any other code, e.g. "fr",
        // become pt_BR.
        switch (currentLanguage) {
            case "es":
                defaultLocale = new Locale("es", "ES");
                break;
            case "en":
                defaultLocale = new Locale("en", "US");
                break;
            case "th":
                defaultLocale = new Locale("th", "TH");
                break;
            case "pt":
            default:
                defaultLocale = new Locale("pt", "BR");
                break;
        }
        // Both the JVM default and the resource configuration are set, so date/number formatting
        // and resource lookups use the same locale.
        Locale.setDefault(defaultLocale);

        //Forcing configuration language, from user installation or from config
        Configuration config = getResources().getConfiguration();
        config.locale = defaultLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    public static boolean isAppContainer() {
        // The app counts as a container when the app event has a non-empty "event_container"
        // setting.
        return !TextUtils.isEmpty(ResourceManager.getString("event_container", getAppEventSlug()));
    }

    public static boolean isHomeContainer() {
        // True only when the container app currently has its own event selected.
        return isAppContainer() && (getAppEventSlug().equals(getCurrentEventSlug()));
    }

    public static boolean isLoggedInAndIsUnifiedLogin() {
        return isUnifiedLogin() && User.isLoggedIn(getAppEventSlug());
    }

    public static boolean isUnifiedLogin() {
        return ResourceManager.getFlag("event_unified_login_enable", getAppEventSlug());
    }

    public static boolean hasAboutFields(String eventSlug) {
        List<String> fieldList = ResourceManager.getConfigList("login_register_hidden_fields", eventSlug);

        // True when at least one of the four fields is missing from the hidden list; false only
        // when all four are hidden.
        return !fieldList.contains("phone")
                || !fieldList.contains("info")
                || !fieldList.contains("company_name")
                || !fieldList.contains("job_title");
    }

    public static boolean hasInterestsFields(String eventSlug) {
        AppgradeDatabase appgradeDatabase = AppgradeDatabase.getInstance();
        return appgradeDatabase.hasLoginOptionCategories(eventSlug);
    }
}
