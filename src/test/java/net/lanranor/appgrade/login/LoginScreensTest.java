/*
 * Drives the login, registration, password recovery, profile editing and logout flows of
 * MainActivity under Robolectric by typing into form fields and clicking buttons, then checks
 * dialogs, the fragment on top, User's logged-in state per event slug and the stored interests.
 * host builds the activity from a launcher intent and settles it, tests open the login entry, and
 * page reaches the auth screen's child pages. Server replies arrive asynchronously, so waitFor
 * polls until the shown fragment or dialog changes. Several tests store config or sample rows
 * before opening a screen, because those rows decide which flow appears.
 */
package net.lanranor.appgrade.login;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.StartApp;
import net.lanranor.appgrade.entry.EntryFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.ongoing.OnGoingFragment;
import net.lanranor.appgrade.subevent.SubeventFormAuthFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawCategory;
import net.lanranor.database.model.ralf.RawMeta;
import net.lanranor.database.model.ralf.RawSubevent;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.User;
import net.lanranor.util.LogoutPeriodicTimeManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static net.lanranor.StartApp.waitFor;

/**
 * Log in, register, recover the password and the profile, from the side menu's login item of the
 * app started from the launcher, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest extends ScreenTest {

    /**
     * Slugs of two further events, used beside the app's own event mSlug to check that sessions
     * are kept per event.
     */
    private static final String AWARDS = "hairnore-autonor-awards";
    private static final String FORUM = "hairnore-autonor-forum";
    /**
     * Counts login_broadcast intents seen by the receiver registered in the first test, which
     * expects exactly one after a failed and a successful attempt.
     */
    private int mLoginBroadcasts;
    /**
     * Kept so the periodic logout test can pause, stop, restart and resume this same activity to
     * put it in the background and bring it back.
     */
    private ActivityController<MainActivity> mController;

    @Override
    protected BaseActivity host() throws Exception {
        // setup drives create, start, resume and visible in order, so the activity is fully shown
        // before any test inspects it.
        mController = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // Settling before returning lets the startup work finish, so tests begin from a steady
        // screen.
        StartApp.settle(mController.get());
        return mController.get();
    }

    /**
     * Scans the auth fragment's child manager, not the activity's, and returns the first fragment
     * of the requested class, because the login and register forms live there as children.
     */
    private <T extends Fragment> T page(Fragment auth, Class<T> type) {
        for (Fragment fragment : auth.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // Throwing instead of returning null makes a missing page fail the test at the lookup
        // rather than as a NullPointerException later.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Logs the account just created in through the login page of the auth screen. */
    private void logIn(Fragment auth, String password) {
        View form = page(auth, FormLoginFragment.class).getView();
        type(form, R.id.login_password_field, password);
        click(form, R.id.loginButton);
        // Waiting for ProfileFragment rather than for a fixed delay covers the asynchronous login
        // request.
        waitFor(() -> shown() instanceof ProfileFragment);
    }

    @Test
    public void logInRefusesAnEmptyPasswordAndAWrongOneThenOpensTheProfile() {
        createAccount("ana@people.test", "pw");
        // Registered before any attempt, so the count covers only this test's empty, wrong and
        // right logins.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mLoginBroadcasts++;
            }
        }, new IntentFilter("login_broadcast"));

        View form = page(open("login", "login"), FormLoginFragment.class).getView();
        // The last user is filled in.
        assertEquals("ana@people.test", text(form, R.id.login_email_field));
        // The email is prefilled but the password is blank, so the form is refused locally and the
        // message is asserted at once, without waitFor.
        click(form, R.id.loginButton);
        assertEquals(string(R.string.login_error_form_empty), dialogMessage());

        type(form, R.id.login_password_field, "wrong");
        click(form, R.id.loginButton);
        // A wrong password is only rejected by the server, so its dialog comes later and must be
        // waited for, and the user stays logged out.
        waitFor(() -> dialogMessage().equals(string(R.string.login_error_wrong_login_text)));
        assertFalse(User.isLoggedIn(mSlug));

        type(form, R.id.login_password_field, "pw");
        click(form, R.id.loginButton);
        waitFor(() -> shown() instanceof ProfileFragment);
        assertTrue(User.isLoggedIn(mSlug));
        // One broadcast in total, so neither refused attempt sent one.
        assertEquals(1, mLoginBroadcasts);
        // the login screen's banner no longer follows the window's layout
        mActivity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @Test
    public void registerChecksTheFormThenAboutAndInterestsThenTheProfileLogsOut() throws Exception {
        // Seeds the categories first so the interests page has boxes to tick, including the Retail
        // box used below.
        store("category", RawCategory.class, mSlug, sample(mSlug, "category"));
        View form = page(open("login", "login"), FormRegisterUserFragment.class).getView();
        type(form, R.id.register_name, "Eva Nunes");
        // An address with no dot after the @ is refused with the mail message while the other
        // fields are filled.
        type(form, R.id.register_email, "eva@people");
        type(form, R.id.register_password, "pw");
        click(form, R.id.register_button);
        assertEquals(string(R.string.login_error_incorrect_mail), dialogMessage());

        type(form, R.id.register_email, "eva@people.test");
        type(form, R.id.register_password, "");
        click(form, R.id.register_button);
        assertEquals(string(R.string.login_error_form_empty), dialogMessage());

        type(form, R.id.register_password, "pw");
        click(form, R.id.register_button);
        // Name, email and password now pass, so only the unticked terms box is left to refuse.
        assertEquals(string(R.string.login_terms_not_agreed), dialogMessage());

        ((CheckBox) form.findViewById(R.id.termsOfUserCheckbox)).setChecked(true);
        click(form, R.id.register_button);
        // A valid registration pushes the about page onto the stack.
        Fragment about = top();
        assertTrue(about instanceof FormRegisterAboutFragment);
        type(about.getView(), R.id.register_company, "Nunes Lda");
        click(about.getView(), R.id.register_button);

        Fragment interests = top();
        assertTrue(interests instanceof FormInterestFragment);
        ((CheckBox) withText(interests.getView(), "Retail")).setChecked(true);
        click(interests.getView(), R.id.register_button);
        waitFor(() -> shown() instanceof ProfileFragment);
        assertTrue(User.isLoggedIn(mSlug));
        View profile = top().getView();
        assertEquals("Eva Nunes", text(profile, R.id.profile_name));
        assertEquals("Nunes Lda", text(profile, R.id.profile_job));
        Cursor interest = AppgradeDatabase.getInstance().retrieveMyInterests(mSlug);
        assertTrue(interest.moveToFirst());
        // Ticking Retail is expected to be stored as category id 4 from the seeded sample.
        assertEquals(4, interest.getLong(interest.getColumnIndex("category_id")));
        // The cursor is closed before logging out so the database handle is not left open.
        interest.close();

        click(profile, R.id.profile_logout);
        assertFalse(User.isLoggedIn(mSlug));
    }

    @Test
    public void passwordRecoveryRefusesABadAddressAndConfirmsAGoodOne() {
        View login = page(open("login", "login"), FormLoginFragment.class).getView();
        click(login, R.id.recoverText);
        View form = top().getView();
        type(form, R.id.login_email, "ana");
        click(form, R.id.loginButton);
        // Without an @ the address is refused locally, so no wait is needed.
        assertEquals(string(R.string.forgot_password_incorrect_mail), dialogMessage());

        type(form, R.id.login_email, "ana@people.test");
        click(form, R.id.loginButton);
        waitFor(() -> dialogMessage().equals(string(R.string.forgot_password_email_sent)));
        // The server's request log must contain the recovery path, which shows the valid address
        // was actually sent.
        assertTrue(mServer.requests.toString().contains("/password/recovery"));
    }

    @Test
    public void exhibitorLoginGoesThroughTheLoginOptions() {
        // An active login_exhibitor_enable row makes the login entry open the options page instead
        // of the auth screen.
        store("config", RawMeta.class, mSlug, "[{\"id\": 92, \"name\": \"login_exhibitor_enable\", \"info\": \"1\", \"type\": \"config\", \"active\": 1}]");
        Fragment options = open("login", "login");
        assertTrue(options instanceof LoginOptionFragment);
        click(options.getView(), R.id.login_option_exhibitor);
        assertTrue(top() instanceof FormLoginFragment);
    }

    @Test
    public void editingTheAboutFieldsKeepsTheInterestsAndReturnsToTheProfile() {
        createAccount("ana@people.test", "pw");
        logIn(open("login", "login"), "pw");
        // Only the company field is changed on the about page.
        click(top().getView(), R.id.profile_edit_about);
        type(top().getView(), R.id.register_company, "Lima Lda");
        click(top().getView(), R.id.register_button);
        waitFor(() -> shown() instanceof ProfileFragment);
        assertEquals("Lima Lda", text(top().getView(), R.id.profile_job));
        Cursor interest = AppgradeDatabase.getInstance().retrieveMyInterests(mSlug);
        assertTrue(interest.moveToFirst());
        // The interest stays at category id 4, so saving the about fields did not clear the
        // interests.
        assertEquals(4, interest.getLong(interest.getColumnIndex("category_id")));
        interest.close();
    }

    @Test
    public void logOutFromTheMenusLoginItemShowsHome() {
        createAccount("ana@people.test", "pw");
        DrawerLayout drawer = (DrawerLayout) mActivity.findViewById(R.id.drawer_layout);
        NavigationView menu = (NavigationView) mActivity.findViewById(R.id.left_drawer);
        // Opening and closing without animation changes the drawer state at once, with no
        // animation time to wait for.
        drawer.openDrawer(GravityCompat.START, false);
        // The sample menu's login item.
        menu.getMenu().performIdentifierAction(menu.getMenu().getItem(7).getItemId(), 0);
        drawer.closeDrawer(GravityCompat.START, false);
        // The menu's login item put the auth screen on top, so top() is passed as the auth
        // fragment.
        logIn(top(), "pw");
        click(top().getView(), R.id.profile_logout);
        // Without a restricted event, logging out returns to the entry screen.
        assertTrue(top() instanceof EntryFragment);
    }

    @Test
    public void periodicLogoutAfterTheBackgroundRefreshesTheHeaderAndLeavesTheProfile() throws Exception {
        // An active logout_periodic_time row turns on the timed logout that the backgrounding
        // below triggers.
        store("config", RawMeta.class, mSlug, "[{\"id\": 93, \"name\": \"logout_periodic_time\", \"info\": \"1\", \"type\": \"config\", \"active\": 1}]");
        createAccount("ana@people.test", "pw");
        logIn(open("login", "login"), "pw");
        // Pausing and stopping puts the app in the background for the lifecycle callbacks.
        mController.pause().stop();
        // The app stays in the background a minute.
        Field callbacks = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        callbacks.setAccessible(true);
        Field since = LogoutPeriodicTimeManager.class.getDeclaredField("mBackgroundSince");
        since.setAccessible(true);
        for (Object callback : (List<?>) callbacks.get(mActivity.getApplication())) {
            if (callback instanceof LogoutPeriodicTimeManager) {
                // Moving mBackgroundSince back by 60000, instead of sleeping, makes the background
                // time long enough when the activity resumes.
                since.setLong(callback, since.getLong(callback) - 60000);
            }
        }
        // Restarting and resuming brings the app back to the foreground, where the elapsed time
        // logs the user out.
        mController.restart().resume();
        assertFalse(top() instanceof ProfileFragment);
        // The drawer header returns to the open-login label, so the logout also refreshed the
        // header.
        assertEquals(string(R.string.login_open_button), text(mActivity.getWindow().getDecorView(), R.id.drawer_header_person_name));
    }

    @Test
    public void unifiedLoginOnARestrictedSubeventsLoginTabEntersItAfterAWrongPassword() throws Exception {
        store("subevent", RawSubevent.class, mSlug, sample(mSlug, "subevent"));
        // Unified login is enabled, and the same credentials are created for the app's event and
        // for AWARDS, so one login can open both sessions.
        store("config", RawMeta.class, mSlug, "[{\"id\": 91, \"name\": \"event_unified_login_enable\", \"info\": \"1\", \"type\": \"config\", \"active\": 1}]");
        createAccount("ana@people.test", "pw");
        createAccount("ana@people.test", "pw", AWARDS);
        access(901);
        waitFor(() -> shown() instanceof SubeventFormAuthFragment);
        View form = page(shown(), FormLoginFragment.class).getView();
        type(form, R.id.login_password_field, "wrong");
        click(form, R.id.loginButton);
        waitFor(() -> dialogMessage().equals(string(R.string.login_error_wrong_login_text)));
        type(form, R.id.login_password_field, "pw");
        click(form, R.id.loginButton);
        // Waits until AWARDS has a session and the current event slug has switched to it.
        waitFor(() -> User.isLoggedIn(AWARDS) && AppgradeApplication.getCurrentEventSlug().equals(AWARDS));
        // the awards are asked once, after the app's event
        assertEquals(1, java.util.Collections.frequency(mServer.requests,
                "POST /api/v1_1/event/" + AWARDS + "/user/attendee/passhash?skip_creation=true&source=android"));
        // Settling after the switch lets the subevent's screen load before top() is read.
        StartApp.settle(mActivity);
        // The awards' programme, not its login again.
        assertTrue(top() instanceof OnGoingFragment);
        // The app's own event is still logged in alongside the subevent.
        assertTrue(User.isLoggedIn(mSlug));

        // Entering the same subevent again must open its programme directly, because the AWARDS
        // session is still held.
        accessAgain(901, AWARDS);
        StartApp.settle(mActivity);
        assertTrue(top() instanceof OnGoingFragment);

        // A log out ends the awards' session that the unified login opened: its login shows.
        click(open("login", "login").getView(), R.id.profile_logout);
        // The logout also ended the AWARDS session that the unified login opened.
        assertFalse(User.isLoggedIn(AWARDS));
        assertTrue(top() instanceof FormAuthFragment);
    }

    @Test
    public void logOutInARestrictedEventShowsItsLoginWhereBackLeavesTheApp() {
        // An active event_restricted row makes a logout show the event's login gate instead of
        // home.
        store("config", RawMeta.class, mSlug, "[{\"id\": 94, \"name\": \"event_restricted\", \"info\": \"1\", \"type\": \"config\", \"active\": 1}]");
        createAccount("ana@people.test", "pw");
        // The right drawer's header: the profile sits above home.
        click(mActivity.getWindow().getDecorView(), R.id.drawer_header_layout);
        logIn(top(), "pw");
        click(top().getView(), R.id.profile_logout);
        // The gate's login screen is now on top instead of the entry screen.
        assertTrue(top() instanceof FormAuthFragment);
        // The gate's login: the profile takes the gate's place, and its log out shows the gate again.
        logIn(top(), "pw");
        click(top().getView(), R.id.profile_logout);
        assertTrue(top() instanceof FormAuthFragment);
        // After the second logout the activity is still alive and shows the gate.
        assertFalse(mActivity.isFinishing());

        mActivity.onBackPressed();
        // Pressing back on the gate finishes the activity instead of leaving the gate.
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void mailsComeDownInsideASubeventAndTheNextUserSeesNoneOfThem() throws Exception {
        // A sample participant with mails, logged in to the app's event and to the forum.
        User.login(mSlug, "diego.souza@people.test", "hash", "1", 203, 0, 0);
        // The same participant is also logged in to FORUM, so the mails can be loaded once the
        // event changes.
        User.login(FORUM, "diego.souza@people.test", "hash", "1", 1, 0, 0);
        ((MainActivity) mActivity).prepareToChangeEvent(FORUM);
        StartApp.settle(mActivity);
        // The event change happens asynchronously, so the test waits until MainActivity reports
        // FORUM.
        waitFor(() -> ((MainActivity) mActivity).getEventSlug().equals(FORUM));
        ListView messages = messages();
        // Three threads are expected for this participant, and the list fills in asynchronously.
        waitFor(() -> messages.getAdapter().getCount() == 3);

        ((MainActivity) mActivity).prepareToChangeEvent(mSlug);
        // The test returns to the app's event and logs that user out before a different account
        // logs in.
        click(open("login", "login").getView(), R.id.profile_logout);
        createAccount("ana@people.test", "pw");
        logIn(open("login", "login"), "pw");
        // The new user sees zero threads, none of the earlier participant's mails.
        assertEquals(0, messages().getAdapter().getCount());
    }

    /** Opens Messages, the user's mail threads. */
    private ListView messages() {
        // Each call opens the mail screen again, so the count reflects the user who is logged in
        // at that moment.
        return (ListView) open("mail", "mail").getView().findViewById(R.id.sessions_list);
    }

    @Test
    public void eachErrorCodeShowsItsMessage() {
        FormLoginFragment form = page(open("login", "login"), FormLoginFragment.class);
        // Each row pairs a FormCallbackFragment error code with the string resource that its
        // dialog must show.
        int[][] messages = {
                {FormCallbackFragment.ERROR_WRONG_LOGIN, R.string.login_error_wrong_login_text},
                {FormCallbackFragment.ERROR_BAD_CONNECTION, R.string.login_error_bad_connection_description},
                {FormCallbackFragment.ERROR_WRONG_EDIT_LOGIN, R.string.login_error_wrong_edit_login_text},
                {FormCallbackFragment.ERROR_CONFLICT_REGISTER, R.string.login_error_conflict_description},
                {FormCallbackFragment.ERROR_CREDENTIAL_NOT_FOUND, R.string.login_error_no_credential_description},
                {FormCallbackFragment.ERROR_PASSWORD_NOT_FOUND, R.string.login_error_exhibitor_password_description},
                {FormCallbackFragment.ERROR_UNAUTHORIZED, R.string.login_error_generic_description}};
        for (int[] message : messages) {
            // showError is called directly, without any server round trip, so each code's message
            // is checked on its own.
            form.showError(message[0]);
            assertEquals(string(message[1]), dialogMessage());
        }
    }
}
