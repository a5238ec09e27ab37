package net.lanranor.appgrade.subevent;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.StartApp;
import net.lanranor.appgrade.login.ScreenTest;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RestManager;
import net.lanranor.contentmanager.callback.post.UserAttendeeCallback;
import net.lanranor.database.model.ralf.RawCategory;
import net.lanranor.database.model.ralf.RawMeta;
import net.lanranor.database.model.ralf.RawSubevent;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static net.lanranor.StartApp.waitFor;

/**
 * The access button of a sub-event's detail, through SubeventManager: the event switch, the login of
 * a restricted event, and under unified login the profile completion or the refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class SubeventAccessTest extends ScreenTest {

    @Override
    protected BaseActivity host() throws Exception {
        return StartApp.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Before
    public void storeSubevents() throws Exception {
        store("subevent", RawSubevent.class, mSlug, sample(mSlug, "subevent"));
    }

    @Test
    public void accessSwitchesToAnOpenEventAndAsksARestrictedOneForLogin() throws Exception {
        access(901);
        waitFor(() -> shown() instanceof SubeventFormAuthFragment);
        assertEquals(mSlug, AppgradeApplication.getCurrentEventSlug());
        // the loading dialog of the access is closed
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        access(900);
        waitFor(() -> AppgradeApplication.getCurrentEventSlug().equals("hairnore-autonor-forum"));
        // its first entry opens once its content is downloaded
        StartApp.settle(mActivity);
        assertEquals("hairnore-autonor-forum", ((MainActivity) mActivity).getEventSlug());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loginOnARestrictedEventsLoginTabEntersIt() throws Exception {
        createAccount("ana@people.test", "pw");
        access(901);
        waitFor(() -> shown() instanceof SubeventFormAuthFragment);
        type(top().getView(), R.id.login_password_field, "pw");
        click(top().getView(), R.id.loginButton);
        waitFor(() -> AppgradeApplication.getCurrentEventSlug().equals("hairnore-autonor-awards"));
        StartApp.settle(mActivity);
        assertEquals("hairnore-autonor-awards", ((MainActivity) mActivity).getEventSlug());
    }

    @Test
    public void underUnifiedLoginAccessCompletesTheProfileOrRefusesARestrictedEvent() throws Exception {
        store("config", RawMeta.class, mSlug, "[{\"id\": 91, \"name\": \"event_unified_login_enable\", \"info\": \"1\", \"type\": \"config\", \"active\": 1}]");
        User user = new User();
        user.setName("ana@people.test");
        user.setPassword("pw");
        RequestParams params = new RequestParams(RestManager.createRalfClient("https://api.example/api/v1_1/event/" + mSlug, 120), false);
        params.eventSlug = mSlug;
        params.request.userAttendee(user, false, params.source, new UserAttendeeCallback(params, user));
        waitFor(() -> User.isLoggedIn(mSlug));

        access(901);
        waitFor(() -> dialogMessage().equals(string(R.string.subevent_unauthorized_error)));

        // Not registered in the forum yet: its about fields come first, then the forum opens; a
        // later visit enters at once.
        access(900);
        waitFor(() -> shown() instanceof SubeventFormRegisterAboutFragment);
        click(top().getView(), R.id.register_button);
        waitFor(() -> AppgradeApplication.getCurrentEventSlug().equals("hairnore-autonor-forum"));
        StartApp.settle(mActivity);
        accessAgain(900, "hairnore-autonor-forum");

        // A person of its own in the awards lets the unified login in: its about fields, then its
        // interests, are sent to the awards alone, which opens; a later visit enters at once.
        createAccount("ana@people.test", "pw", "hairnore-autonor-awards");
        store("category", RawCategory.class, "hairnore-autonor-awards", "[{\"id\": 1, \"name\": \"Tracks\", \"parent\": 0, \"login_option\": 1, \"active\": 1},"
                + " {\"id\": 2, \"name\": \"Design\", \"parent\": 1, \"login_option\": 1, \"active\": 1}]");
        mActivity.onBackPressed();
        StartApp.settle(mActivity);
        access(901);
        waitFor(() -> shown() instanceof SubeventFormRegisterAboutFragment);
        click(top().getView(), R.id.register_button);
        waitFor(() -> shown() instanceof SubeventFormInterestFragment);
        click(top().getView(), R.id.register_button);
        waitFor(() -> AppgradeApplication.getCurrentEventSlug().equals("hairnore-autonor-awards"));
        StartApp.settle(mActivity);
        accessAgain(901, "hairnore-autonor-awards");
    }
}
