/*
 * Drives MainActivity under Robolectric against an EventBackendServer that setUp starts and
 * tearDown stops for every test. Tests launch the activity through StartApp, move the main looper
 * forward with idle calls, and read the fragment in content_frame through top(). serveData swaps
 * the server for one over an edited temp copy of the sample data, so it must run before launch.
 * holdReply ties a reply of the app event to local broadcasts, which lets a test fix the order of
 * download steps. Logins are set directly with User.login; helpers act on whichever activity
 * mActivity holds last.
 */
package net.lanranor.appgrade.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.ViewGroup;

import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import eventbackend.EventBackendServer;
import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.StartApp;
import net.lanranor.appgrade.TryConnectionFragment;
import net.lanranor.appgrade.UnknownEntityFragment;
import net.lanranor.appgrade.container.ContainerHomeFragment;
import net.lanranor.appgrade.entry.EntryFragment;
import net.lanranor.appgrade.lead.LeadBuyFeatureFragment;
import net.lanranor.appgrade.lead.LeadFragment;
import net.lanranor.appgrade.login.FormAuthFragment;
import net.lanranor.appgrade.login.ProfileFragment;
import net.lanranor.appgrade.subevent.SubeventDetailFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.notification.NotificationReceiver;
import net.lanranor.util.BarcodeReaderActivity;
import net.lanranor.util.CredentialFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start and the main screen, from the launcher, against the event backend's stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * SLUG is the app's event, used in server paths, logins and database lookups; FORUM is its
     * sub-event, reached by accessTheForum, pushes and deep links.
     */
    private static final String SLUG = "hairnore-autonor";
    private static final String FORUM = "hairnore-autonor-forum";
    /**
     * Replaced by serveData, so tearDown stops whichever server is current at the end of the test.
     */
    private EventBackendServer mServer;
    /**
     * Reassigned by launch, tapPush and recreate; every helper reads the newest activity through
     * this field.
     */
    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so a server built by serveData in one test is gone before the
        // next.
        mServer = StartApp.serve();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Serves a copy of the sample data whose app event is a container of its sub-events. */
    private void serveContainer() throws Exception {
        // The prefix replaces "[", so the container config item becomes the array's first element
        // and the comma keeps the original items after it.
        serveConfig("[{\"id\": 90, \"name\": \"event_container\", \"info\": \"1\", \"type\": \"config\", \"active\": 1},");
    }

    /** Serves a copy of the sample data whose app event's config file begins with start in place of "[". */
    private void serveConfig(String start) throws Exception {
        serveData(SLUG + "/config.json", start);
    }

    /** Serves a copy of the sample data whose file (event slug/type.json) begins with start in place of "[". */
    private void serveData(String path, String start) throws Exception {
        // The running server is stopped before a second one is started over the copy.
        mServer.stop();
        Path sample = Paths.get("stubs/server/data");
        Path data = Files.createTempDirectory("data");
        // Files.walk gives the root first and each directory before its files, so directories are
        // created before files are copied into them; the root relativizes to an empty path,
        // resolves to the temp directory itself, and REPLACE_EXISTING lets that copy succeed
        // although createTempDirectory already made it.
        for (Path file : (Iterable<Path>) Files.walk(sample)::iterator) {
            Files.copy(file, data.resolve(sample.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
        }
        // For example "hairnore-autonor/config.json" resolves to that file inside the temp copy.
        Path config = data.resolve(path);
        // String.replace swaps every "[" in the file, not only the first; a start of "{" turns the
        // array into unreadable JSON, which the tests use to make that reply fail.
        Files.write(config, new String(Files.readAllBytes(config), StandardCharsets.UTF_8).replace("[", start)
                .getBytes(StandardCharsets.UTF_8));
        mServer = new EventBackendServer(data.toFile());
        // Points ralf.host at the new server's URL so the app's requests reach the copy rather
        // than the stopped server.
        System.setProperty("ralf.host", mServer.url());
    }

    /** Holds the app event's reply of the type until each of the broadcasts has been sent. */
    private void holdReply(String type, String... broadcasts) throws Exception {
        // One count per action; with no actions the latch starts at zero and is already open.
        final CountDownLatch sent = new CountDownLatch(broadcasts.length);
        for (String action : broadcasts) {
            // Each receiver is registered on the application's LocalBroadcastManager before
            // launch, so it is in place when the download sends its broadcasts.
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The receiver removes itself on first receipt, so each action counts down
                    // once even if it is broadcast again.
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                    sent.countDown();
                }
            }, new IntentFilter(action));
        }
        // For type "entry" the held path is "/api/v1_1/event/hairnore-autonor/entry"; the reply
        // waits on the latch.
        StartApp.hold(mServer, "/api/v1_1/event/" + SLUG + "/" + type, sent);
    }

    private void launch() throws Exception {
        // ACTION_MAIN is how the launcher starts the app.
        mActivity = StartApp.launch(new Intent(Intent.ACTION_MAIN));
    }

    /** Starts MainActivity with the intent; the user leaves the app until its download has ended, then comes back. */
    private void launchLeavingDuringTheDownload(Intent intent) throws Exception {
        // setup() runs create, start and resume, so the download has begun before the user leaves.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        mActivity = controller.get();
        // Pause, then save state, then stop follows the order Android uses when the user moves to
        // another app; settling while stopped lets the download end in the background.
        controller.pause().saveInstanceState(new Bundle()).stop();
        StartApp.settle(mActivity);
        // Restart then resume brings the user back to the screen the finished download has to
        // update.
        controller.restart().resume();
    }

    /** Opens the forum's detail, as Side events does, and taps "Access the event". */
    private void accessTheForum() throws Exception {
        // Sub-event 900 of the app event is the forum.
        NavigationManager.INSTANCE.open(mActivity, "subevent", 900, SLUG);
        // One second of looper time lets the detail fragment's transaction and loading run before
        // its button is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        top().getView().findViewById(R.id.button_detail).performClick();
        // Waits for the app to switch its current event to the forum, then lets that event's
        // download and screens settle.
        StartApp.waitFor(() -> AppgradeApplication.getCurrentEventSlug().equals(FORUM));
        StartApp.settle(mActivity);
    }

    private Fragment top() {
        // idle() runs only tasks already due, without advancing the clock as idleFor does.
        shadowOf(Looper.getMainLooper()).idle();
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private Fragment open(String mode, String link) {
        NavigationManager.INSTANCE.open(mActivity, mode, link);
        return top();
    }

    private void logIn(long teamId) {
        // teamId is the only value tests vary: navigationRules uses 0 as no team and 5 as a team
        // member.
        User.login(SLUG, "ana.lima@people.test", "hash", "u200", 200, teamId, 0);
    }

    @Test
    public void startDownloadsTheEventThenOpensHomeWithItsMenuAndColours() throws Exception {
        // main_bar_color makes the expected drawer header colour come from the served config.
        serveConfig("[{\"id\": 91, \"name\": \"main_bar_color\", \"info\": \"#8E24AA\", \"type\": \"config\", \"active\": 1},");
        // the download ends while the user is in another app
        launchLeavingDuringTheDownload(new Intent(Intent.ACTION_MAIN));
        // Reads the last dialog shown during the download and expects it closed once the download
        // has ended.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        NavigationView menu = (NavigationView) mActivity.findViewById(R.id.left_drawer);
        assertTrue(menu.getMenu().size() > 5);
        assertTrue(menu.getMenu().getItem(0).isChecked());
        assertTrue(top() instanceof EntryFragment);
        // Home is the single back-stack entry, so one back press from it leaves the app.
        assertEquals(1, mActivity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(Color.parseColor("#8E24AA"), ((ColorDrawable) mActivity.findViewById(R.id.drawer_header_layout).getBackground()).getColor());
    }

    @Test
    public void aFirstStartWhoseConfigFailsOpensTheEvent() throws Exception {
        // a config file that can't be read: its reply is 500
        serveConfig("{");
        // No config could be read, yet home still opens and no dialog stays on screen.
        launch();
        assertTrue(top() instanceof EntryFragment);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFirstStartShowsOnHomeTheNewsThatCameAfterTheMenuAndConfig() throws Exception {
        // The news reply is held until both the menu and the config broadcasts have gone out, so
        // the news is stored last.
        holdReply("entry", MainActivity.MENU_BROADCAST, "config_broadcast");
        launch();
        assertTrue(((ListView) top().getView().findViewById(R.id.listView)).getAdapter().getCount() > 0);
    }

    @Test
    public void theRightDrawerTakesTheEventColourWhenTheConfigIsStoredJustAfterTheMenu() throws Exception {
        serveConfig("[{\"id\": 91, \"name\": \"main_bar_color\", \"info\": \"#1565C0\", \"type\": \"config\", \"active\": 1},");
        // The config reply waits until the menu broadcast is sent, so config comes in after the
        // menu.
        holdReply("config", MainActivity.MENU_BROADCAST);
        // the config reply is stored before the app is told of the menu
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                // While the menu broadcast is being handled, this receiver runs main-looper tasks
                // until config has a last-update time other than zero, capped at sixty real
                // seconds, so config is stored before the app has finished reacting to the menu.
                long end = System.currentTimeMillis() + 60000;
                while (AppgradeDatabase.getInstance().retrieveLastUpdateForType("config", SLUG) == 0 && System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).runOneTask();
                }
            }
        }, new IntentFilter(MainActivity.MENU_BROADCAST));
        launch();
        assertEquals(Color.parseColor("#1565C0"), ((ColorDrawable) mActivity.findViewById(R.id.drawer_header_layout).getBackground()).getColor());
        // Both the right drawer's header and its tabs must show the colour from config.
        assertEquals(Color.parseColor("#1565C0"), ((ColorDrawable) mActivity.findViewById(R.id.tabs).getBackground()).getColor());
    }

    @Test
    public void menuItemOpensItsScreenAndBackReturnsHomeThenFinishes() throws Exception {
        launch();
        DrawerLayout drawer = (DrawerLayout) mActivity.findViewById(R.id.drawer_layout);
        NavigationView menu = (NavigationView) mActivity.findViewById(R.id.left_drawer);
        drawer.openDrawer(GravityCompat.START, false);
        // Item 2 opens a screen other than home; the drawer moves without animation so no scroll
        // is left pending.
        menu.getMenu().performIdentifierAction(menu.getMenu().getItem(2).getItemId(), 0);
        drawer.closeDrawer(GravityCompat.START, false);
        assertFalse(top() instanceof EntryFragment);

        // An unknown mode pushes UnknownEntityFragment on top of the menu screen.
        assertTrue(open("no-such-mode", "x") instanceof UnknownEntityFragment);
        // The first back press removes the unknown screen, the second removes the menu screen, and
        // home is left; a third back press finishes the activity.
        mActivity.onBackPressed();
        mActivity.onBackPressed();
        assertTrue(top() instanceof EntryFragment);
        assertFalse(mActivity.isFinishing());
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void rightDrawerHeaderOpensLoginAndItsTabsAreNotificationsAndMail() throws Exception {
        launch();
        // The right drawer's pager is found through the fragment that hosts it.
        ViewPager pages = (ViewPager) mActivity.getSupportFragmentManager().findFragmentById(R.id.viewPagerFragment)
                .getView().findViewById(R.id.pages);
        // Two pages: notifications at 0 and mail at 1.
        assertEquals(2, pages.getAdapter().getCount());
        // below the header, the pages have room
        assertTrue(pages.getHeight() > 0);
        mActivity.findViewById(R.id.drawer_header_layout).performClick();
        assertTrue(top() instanceof FormAuthFragment);

        // Once a user is logged in, the same header opens the profile instead of the login form.
        logIn(0);
        mActivity.findViewById(R.id.drawer_header_layout).performClick();
        assertTrue(top() instanceof ProfileFragment);
    }

    @Test
    public void aThreadTappedInTheRightDrawersMailTabOpensInFrontOfItAndShowsReadThereAfterAndAfterATurn() throws Exception {
        // a sample participant with mails
        User.login(SLUG, "diego.souza@people.test", "hash", "1", 203, 0, 0);
        // Built here so the controller stays in hand for the recreate below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        mActivity = controller.get();
        StartApp.settle(mActivity);
        DrawerLayout drawer = (DrawerLayout) mActivity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.END, false);
        ViewPager pages = (ViewPager) mActivity.findViewById(R.id.right_drawer_container).findViewById(R.id.pages);
        // Page 1 is the mail tab; its thread list loads asynchronously, hence the wait.
        pages.setCurrentItem(1);
        ListView threads = (ListView) pages.findViewById(R.id.sessions_list);
        StartApp.waitFor(() -> threads.getAdapter().getCount() > 0);
        threads.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll advances the drawer's closing animation so isDrawerOpen reports the closed
        // state.
        drawer.computeScroll();
        assertEquals("MailThreadFragment", top().getClass().getSimpleName());
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));

        mActivity.onBackPressed();
        drawer.openDrawer(GravityCompat.END, false);
        assertFalse(((Map<?, ?>) threads.getAdapter().getItem(0)).get("title").toString().startsWith("\u2022"));

        // the phone is turned with the mail tab selected
        mActivity = controller.recreate().get();
        ListView turned = (ListView) mActivity.findViewById(R.id.right_drawer_container).findViewById(R.id.sessions_list);
        ((DrawerLayout) mActivity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.END, false);
        assertFalse(((Map<?, ?>) turned.getAdapter().getItem(0)).get("title").toString().startsWith("\u2022"));
    }

    @Test
    public void subeventAccessSwitchesTheEventAndBackAtItsHomeReturnsToTheParent() throws Exception {
        launch();
        accessTheForum();
        assertEquals(FORUM, mActivity.getEventSlug());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.back_to_home_button).getVisibility());
        // its first entry lists the sessions downloaded with it
        assertEquals(View.GONE, top().getView().findViewById(R.id.ongoing_empty).getVisibility());

        mActivity.onBackPressed();
        StartApp.settle(mActivity);
        assertEquals(SLUG, mActivity.getEventSlug());
        assertEquals(SLUG, AppgradeApplication.getCurrentEventSlug());
        assertEquals(View.GONE, mActivity.findViewById(R.id.back_to_home_button).getVisibility());
    }

    @Test
    public void backInASubeventWhoseMenuFailedReturnsToTheMainEvent() throws Exception {
        serveData(FORUM + "/menu.json", "{");
        launch();
        accessTheForum();
        assertEquals(FORUM, mActivity.getEventSlug());
        assertEquals(0, mActivity.getSupportFragmentManager().getBackStackEntryCount());

        mActivity.onBackPressed();
        assertFalse(mActivity.isFinishing());
        assertEquals(SLUG, mActivity.getEventSlug());
        assertTrue(top() instanceof EntryFragment);
    }

    @Test
    public void pushIsStoredAndShownAndItsTapOpensWhatItNames() throws Exception {
        launch();
        Intent push = new Intent().putExtra("title", "Hello").putExtra("body", "Doors open")
                .putExtra("custom", new JSONObject().put("id", 77).put("slug", SLUG).toString());
        // The extras stand for a push payload; custom carries the entry id 77 and the event slug.
        Robolectric.buildService(NotificationReceiver.class, push).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The push is stored as entry 77 of the app event and one system notification is posted.
        assertTrue(AppgradeDatabase.getInstance().hasEntityById("entry", 77, SLUG));
        android.app.NotificationManager notifications = (android.app.NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());

        // tapPush hands back the intent it opened; its LINK extra carries the push's link, here
        // "77".
        assertEquals("77", tapPush(new JSONObject().put("mode", "entry").put("link", "77").put("slug", SLUG))
                .getStringExtra(MainActivity.LINK));
        assertEquals("EntryDetailFragment", top().getClass().getSimpleName());

        // tapped in the right drawer's notifications, it opens in front of the drawer; a push is
        // listed once the second it came in has passed
        Thread.sleep(1000);
        launch();
        DrawerLayout drawer = (DrawerLayout) mActivity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.END, false);
        ListView pushes = (ListView) mActivity.findViewById(R.id.right_drawer_container).findViewById(R.id.listView);
        // Taps the first push in the notifications tab, passing its adapter id.
        pushes.performItemClick(null, 0, pushes.getAdapter().getItemId(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        assertEquals("EntryDetailFragment", top().getClass().getSimpleName());
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));
    }

    /** Taps a push with the data, as OneSignal hands it to the app, and starts what it opens: the intent returned. */
    private Intent tapPush(JSONObject data) throws Exception {
        // The push data goes in additionalData, as OneSignal passes it when a push is tapped.
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.additionalData = data;
        OneSignal.handleNotificationOpen(payload);
        // The activity that opening the push started is captured, then launched like a fresh
        // start.
        Intent opened = shadowOf(mActivity.getApplication()).getNextStartedActivity();
        mActivity = StartApp.launch(opened);
        return opened;
    }

    @Test
    public void aTappedPushForASubeventNotStoredOpensItsScreenAboveItsHomeOnceDownloaded() throws Exception {
        launch();
        // a list link: the forum's programme lists its sessions
        tapPush(new JSONObject().put("mode", "ongoing").put("link", "session").put("slug", FORUM));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Two entries: the forum's home, then its programme above it.
        assertEquals(2, mActivity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.GONE, top().getView().findViewById(R.id.ongoing_empty).getVisibility());
        // a numeric link: the session, above the awards' home
        tapPush(new JSONObject().put("mode", "ongoing").put("link", "1").put("slug", "hairnore-autonor-awards"));
        // A numeric link opens the session's detail, with the awards' home below it.
        assertEquals("OnGoingDetailFragment", top().getClass().getSimpleName());
        assertEquals(2, mActivity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void deepLinkOpensTheSubeventAboveHomeOnANewInstallAndLaterAlsoAfterATurn() throws Exception {
        // on a new install the sub-event opens once the download has brought it, also when the
        // user left the app meanwhile
        for (int start = 0; start < 2; start++) {
            // The deep link names the forum by its slug query parameter.
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://lanranor.app.link/e?slug=" + FORUM));
            if (start == 0) {
                launchLeavingDuringTheDownload(link);
            } else {
                ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, link).setup();
                // The first loop pass has already downloaded the data, so this start has it
                // stored.
                StartApp.settle(controller.get());
                // the phone is turned: the link comes again with the restored screens
                mActivity = controller.recreate().get();
            }
            // The sub-event's detail sits above its home, two back-stack entries, in both passes.
            assertTrue(top() instanceof SubeventDetailFragment);
            assertEquals(2, mActivity.getSupportFragmentManager().getBackStackEntryCount());
        }
    }

    @Test
    public void aContainerAppStartsAtTheContainerHomeWhereBackLeaves() throws Exception {
        serveContainer();
        // Two passes: the first start downloads, the second starts with the stored data.
        for (int start = 0; start < 2; start++) {
            launch();
            assertTrue(top() instanceof ContainerHomeFragment);
            mActivity.onBackPressed();
            assertTrue(mActivity.isFinishing());
        }
    }

    @Test
    public void theEventScanOfAForeignCodeShowsTheNotRecognisedDialogOnce() throws Exception {
        serveContainer();
        launch();
        Fragment home = top();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        home.getView().findViewById(R.id.home_container_qrcode).performClick();
        // The scanner is built from the intent the QR button started.
        BarcodeReaderActivity scanner = Robolectric.buildActivity(BarcodeReaderActivity.class,
                shadowOf(mActivity).getNextStartedActivity()).setup().get();
        // Dialog count before scanning, so only the dialog the scan adds is counted.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // the camera stays on the code: each frame decodes it, and the timeout passes
        Handler decoded = ReflectionHelpers.getField(((CompoundBarcodeView) scanner.findViewById(R.id.barcode_view)).getBarcodeView(), "resultHandler");
        BarcodeResult code = new BarcodeResult(new Result("WIFI:S:guest;T:WPA;P:x;;", null, null, BarcodeFormat.QR_CODE), null);
        Message.obtain(decoded, com.google.zxing.client.android.R.id.zxing_decode_succeeded, code).sendToTarget();
        Message.obtain(decoded, com.google.zxing.client.android.R.id.zxing_decode_succeeded, code).sendToTarget();
        // Thirty seconds of looper time pass the scanner's timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(scanner.getString(R.string.container_code_not_recognized_description),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Exactly one new dialog although the code was decoded twice.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void credentialShowsTheBarcodeOfTheLoggedInPersonOnly() throws Exception {
        launch();
        // With nobody logged in, the credential opens the login form.
        assertTrue(open("credential", "credential") instanceof FormAuthFragment);
        logIn(0);
        Fragment credential = open("credential", "credential");
        assertTrue(credential instanceof CredentialFragment);
        assertTrue(hasBitmap(credential.getView()));
    }

    /**
     * Depth-first search: an ImageView returns its own answer without looking further, and any
     * other view that is not a group returns false.
     */
    private static boolean hasBitmap(View view) {
        if (view instanceof ImageView) {
            return ((ImageView) view).getDrawable() instanceof BitmapDrawable;
        }
        // The instanceof check is part of the loop condition, so views that are not groups never
        // enter the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasBitmap(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void offlineShowsRetryWhichOpensTheTargetOnceOnline() throws Exception {
        launch();
        ConnectivityManager connectivity = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,
                TryConnectionFragment.newInstance("News", "entry", "news")).addToBackStack(null).commit();
        top().getView().findViewById(R.id.button_try_connection).performClick();
        // Offline, the retry keeps its own screen.
        assertTrue(top() instanceof TryConnectionFragment);

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        top().getView().findViewById(R.id.button_try_connection).performClick();
        // Online, the retry opens the target: the news list.
        assertTrue(top() instanceof EntryFragment);
    }

    @Test
    public void navigationRules() throws Exception {
        launch();
        // a page not stored yet shows the sync toast
        open("webview", "9999");
        // Page 9999 is not stored, so the sync toast shows instead of a screen.
        assertEquals(AppgradeApplication.getContext().getString(R.string.ralf_sync_data), ShadowToast.getTextOfLatestToast());
        // a numeric link loses the event slug: the session is not found and the sync toast shows
        open("ongoing", "600");
        assertEquals(AppgradeApplication.getContext().getString(R.string.ralf_sync_data), ShadowToast.getTextOfLatestToast());
        // participants need a login; other people don't
        assertTrue(open("person", "participant") instanceof FormAuthFragment);
        assertFalse(open("person", "speaker") instanceof FormAuthFragment);
        // leads only for a team member
        assertTrue(open("lead", "lead") instanceof LeadBuyFeatureFragment);
        logIn(0);
        // Logged in with teamId 0 still gets the buy-feature screen; teamId 5 opens the leads.
        assertTrue(open("lead", "lead") instanceof LeadBuyFeatureFragment);
        logIn(5);
        assertTrue(open("lead", "lead") instanceof LeadFragment);
    }
}
