package net.lanranor.appgrade.login;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import eventbackend.EventBackendServer;
import net.lanranor.AppgradeApplication;
import net.lanranor.StartApp;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.subevent.SubeventFormRegisterAboutFragment;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RestManager;
import net.lanranor.contentmanager.callback.post.UserAttendeeCallback;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.lanranor.StartApp.waitFor;

/**
 * Host of the login and sub-event screen tests: the stand-in server, a fresh database, and an
 * activity whose content frame shows the screens as the app opens them.
 */
public abstract class ScreenTest {

    protected EventBackendServer mServer;
    protected BaseActivity mActivity;
    protected String mSlug;

    @Before
    public void setUpHost() throws Exception {
        mServer = StartApp.serve();
        mSlug = AppgradeApplication.getAppEventSlug();
        AppgradeApplication.setCurrentEventSlug(mSlug);
        mActivity = host();
    }

    /** An activity whose content frame is all it shows. */
    protected BaseActivity host() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        frame.setId(R.id.content_frame);
        activity.setContentView(frame);
        return activity;
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /** An account of the app's event whose person has the Retail interest; nobody stays logged in. */
    protected void createAccount(String email, String password) {
        createAccount(email, password, mSlug);
    }

    /** The account's person in the event, the account made first when it is new; nobody stays logged in. */
    protected void createAccount(String email, String password, String slug) {
        User user = new User();
        user.setName(email);
        user.setPassword(password);
        user.setPerson(new PersonBody());
        user.getPerson().setCategory(Collections.singletonList(4L));
        RequestParams params = new RequestParams(RestManager.createRalfClient("https://api.example/api/v1_1/event/" + slug, 120), false);
        params.eventSlug = slug;
        params.request.userAttendee(user, false, params.source, new UserAttendeeCallback(params, user));
        waitFor(() -> User.isLoggedIn(slug));
        User.logout(slug);
    }

    protected static String sample(String slug, String type) throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/server/data", slug, type + ".json")), StandardCharsets.UTF_8);
    }

    /** Stores items through the data layer's writer, as a download does. */
    protected static void store(String type, Class<?> raw, String slug, String items) {
        RequestJson payload = new Gson().fromJson("{\"content\":" + items + "}",
                TypeToken.getParameterized(RequestJson.class, raw).getType());
        InsertionContentManager.manageContent(type, payload, slug);
    }

    /** Taps "Access the event" on the sub-event's detail, opened in the app's event. */
    protected void access(long id) {
        NavigationManager.INSTANCE.open(mActivity, "subevent", id, mSlug);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(top().getView(), R.id.button_detail);
    }

    /** Back from the sub-event to the app's event, a later visit enters it without the "About you" form. */
    protected void accessAgain(long id, String slug) throws Exception {
        mActivity.onBackPressed();
        StartApp.settle(mActivity);
        waitFor(() -> ((MainActivity) mActivity).getEventSlug().equals(mSlug));
        access(id);
        waitFor(() -> ((MainActivity) mActivity).getEventSlug().equals(slug) || shown() instanceof SubeventFormRegisterAboutFragment);
        assertEquals(slug, ((MainActivity) mActivity).getEventSlug());
    }

    protected Fragment open(String mode, String link) {
        NavigationManager.INSTANCE.open(mActivity, mode, link);
        return top();
    }

    protected Fragment top() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return shown();
    }

    protected Fragment shown() {
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    protected String string(int id) {
        return mActivity.getString(id);
    }

    /** The message of the dialog shown last, or "" when there is none. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }
}
