/*
 * Drives the app end to end under Robolectric. Each test starts a backend server and launches the
 * launcher activity. It then swaps fragments into the content frame through ListFragmentManager or
 * NavigationManager and checks views, toasts, dialogs, broadcasts, alarms, notifications and
 * database rows. Every helper that navigates or clicks runs idle() afterwards, so queued fragment
 * transactions and handlers finish before the asserts. Work done off the main thread is awaited
 * with waitFor. Tests that need a user call User.login first, and tests that depend on the clock
 * rewrite session times relative to now through the shared SQLite handle.
 */
package net.lanranor.appgrade.ongoing;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;


import eventbackend.EventBackendServer;
import net.lanranor.R;
import net.lanranor.StartApp;
import net.lanranor.appgrade.calendar.CalendarFragment;
import net.lanranor.appgrade.entry.EntryFragment;
import net.lanranor.appgrade.mail.MailThreadFragment;
import net.lanranor.appgrade.question.QuestionOnGoingFragment;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.ListFragmentManager;
import net.lanranor.util.ImagePickerFragment;
import net.lanranor.util.ResourceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.lanranor.StartApp.waitFor;

/**
 * The programme, a session's RSVP rules, Q&A and the attendee's own screens, on the sample event
 * downloaded from the stand-in server by the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionsTest {

    private static final String SLUG = "hairnore-autonor";
    private static final long ME = 203;
    /**
     * Created in setUp and stopped in stopServer for each test; tests read its recorded requests
     * to see what the app sent.
     */
    private EventBackendServer mServer;
    /**
     * Reassigned in the alarm test when the notification's intent is launched, so later helpers
     * use the relaunched activity.
     */
    private BaseActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // The server is started before the activity is launched, so the launch's requests have a
        // server to reach.
        mServer = StartApp.serve();
        mActivity = StartApp.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    @After
    public void stopServer() {
        // Runs after every test, passed or failed, so the next setUp starts its own server.
        mServer.stop();
    }

    @Test
    public void programmeShowsTheSessionsByDayAndOpensOne() {
        // the second session is of another category
        AppgradeDatabase.mSqliteDatabase.execSQL("UPDATE categoryRelation SET category_id = 2 WHERE mode = 'ongoing' AND link = '501'");
        // Opens the ongoing list with link "session"; the four rows checked next come from that
        // list.
        open("ongoing", "session");
        StickyListHeadersListView list = (StickyListHeadersListView) mActivity.findViewById(R.id.ongoing_list);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Opening talk", ((TextView) list.getWrappedList().getChildAt(0).findViewById(R.id.ongoing_title)).getText());
        // each row's category tag in its own colour
        assertEquals(0xFF1565C0, tagColor(list.getWrappedList().getChildAt(0)));
        // The second row's colour differs from the first because the UPDATE above moved session
        // 501 into category 2.
        assertEquals(0xFF2E7D32, tagColor(list.getWrappedList().getChildAt(1)));

        // A null view is enough here; the click is identified by position 0 and the adapter's id
        // for that row.
        list.getWrappedList().performItemClick(null, 0, list.getAdapter().getItemId(0));
        // Lets the detail fragment transaction commit before top() is read.
        idle();
        assertTrue(top() instanceof OnGoingDetailFragment);
        assertEquals("Opening talk", text(R.id.textViewTitle));
    }

    @Test
    public void rsvpIsClosedAfterTheStartRefusesOverlapsAndCountsFromTheServer() {
        // Seconds, not milliseconds, because setTimes writes these values straight into the
        // startdate and enddate columns.
        long now = System.currentTimeMillis() / 1000;
        // Session 500 started 600 s ago and ends in 3000 s, so it is already running and its RSVP
        // is refused with the disable toast.
        setTimes(500, now - 600, now + 3000);
        setTimes(501, now + 3600, now + 7200);
        // 502 runs from +5400 to +9000 and 501 runs from +3600 to +7200. Since 5400 < 7200, the
        // two overlap, and once 501 is booked, 502 gets the conflict toast.
        setTimes(502, now + 5400, now + 9000);
        User.login(SLUG, "me@x.test", "hash", "1", ME, 0, 0);

        openDetail(500);
        rsvpCell().performClick();
        assertEquals(ResourceManager.getString(R.string.rsvp_disable), ShadowToast.getTextOfLatestToast());

        // A one-element array, so the anonymous receiver can change a value that the lambda below
        // reads.
        final int[] counts = {0};
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                counts[0]++;
            }
        }, new IntentFilter("bookmark_count"));
        openDetail(501);
        // Waits for the detail's own count broadcast first, so the count of 10 sent next is the
        // last one the screen receives.
        waitFor(() -> counts[0] > 0);
        // entity_id must equal the opened session's id (501L as a long), or the screen would not
        // take this count.
        Intent serverCount = new Intent("bookmark_count").putExtra("rsvp_count", 10).putExtra("entity_id", 501L);
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(serverCount);
        View cell = rsvpCell();
        cell.performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ResourceManager.getString(R.string.rsvp_confirm_added), ShadowToast.getTextOfLatestToast());
        // After the confirm, the shown count is the server's 10 plus this booking: 10 + 1 = 11.
        assertEquals(String.format(ResourceManager.getString(R.string.quantity_rsvp_plural), 11),
                ((TextView) cell.findViewById(R.id.textViewContent)).getText().toString());
        // The bookmark row is written off the main thread, so it is polled rather than asserted at
        // once.
        waitFor(() -> count("bookmark WHERE type = 'rsvp' AND active = 1 AND link = '501'") == 1);

        openDetail(502);
        rsvpCell().performClick();
        assertEquals(ResourceManager.getString(R.string.rsvp_conflict), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void questionsOfASessionHappeningNowAndAskingOne() {
        long now = System.currentTimeMillis() / 1000;
        setTimes(500, now - 600, now + 3000);
        User.login(SLUG, "me@x.test", "hash", "1", ME, 0, 0);

        open("question", "");
        ListView sessions = (ListView) mActivity.findViewById(R.id.sessions_list);
        assertEquals("Opening talk", row(sessions, 1));
        sessions.performItemClick(null, 1, 1);
        idle();
        assertTrue(top() instanceof QuestionOnGoingFragment);
        // The question screen reuses the sessions_list id, so the same lookup after navigation
        // finds the new fragment's list.
        ListView questions = (ListView) mActivity.findViewById(R.id.sessions_list);
        assertEquals(2, questions.getAdapter().getCount());
        assertEquals("Is there a recording?", row(questions, 0));

        send("Is there a break?");
        // Matches the whole request line exactly, including the source query parameter.
        waitFor(() -> mServer.requests.contains("POST /api/v1_1/event/" + SLUG + "/question?source=android"));
    }

    @Test
    public void agendaAsksToLogInThenShowsFavouriteSessionsAndTheEventsOwnAppointments() {
        // Before any login, asking for the calendar mode yields some fragment other than
        // CalendarFragment.
        assertFalse(ListFragmentManager.INSTANCE.open(ListFragmentManager.MODE_CALENDAR, "") instanceof CalendarFragment);
        User.login(SLUG, "me@x.test", "hash", "1", ME, 0, 0);
        openDetail(501);
        // Commits the detail fragment now, so top() returns it for the menu call.
        mActivity.getSupportFragmentManager().executePendingTransactions();
        // Marks session 501 as a favourite; the agenda and the favourites list below both depend
        // on it.
        top().onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_favorite));

        // One appointment belongs to this event and one to another slug. The expected agenda count
        // of 2 is the favourite session plus only this event's appointment.
        AppgradeDatabase.mSqliteDatabase.execSQL("INSERT INTO mail (_id, event_slug, type, name) VALUES (1, '" + SLUG
                + "', 'appointment', 'Stand visit'), (2, 'other', 'appointment', 'Elsewhere')");
        open(ListFragmentManager.MODE_CALENDAR, "");
        StickyListHeadersListView agenda = (StickyListHeadersListView) mActivity.findViewById(R.id.ongoing_list);
        assertEquals(2, agenda.getAdapter().getCount());
        open("favorite", "");
        ListView favourites = (ListView) mActivity.findViewById(R.id.sessions_list);
        assertEquals("Future of retail", row(favourites, 1));
    }

    @Test
    public void notesAreWrittenWithAPhotoEditedDeletedAndSent() {
        User.login(SLUG, "me@x.test", "hash", "1", ME, 0, 0);
        open("note", "");
        ImagePickerFragment notes = (ImagePickerFragment) top();
        // Feeds the picker a chosen photo URI before the text is sent, so the attachment is stored
        // with the new note.
        notes.onActivityResult(200, android.app.Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos/1")));
        send("Visit stand 4");
        ListView list = (ListView) mActivity.findViewById(R.id.sessions_list);
        assertEquals("Visit stand 4", row(list, 0));
        assertEquals(1, count("attachment WHERE mode = 'note' AND source = 'content://photos/1'"));
        // A note counts as uploaded once it is flagged synced and has received a server id.
        waitFor(() -> count("note WHERE sync = 1 AND ralf_id > 0") == 1);

        // Selecting the row loads the note for editing, so the next send replaces it; the count
        // therefore stays at 1.
        list.performItemClick(null, 0, 0);
        idle();
        send("Visit stand 5");
        assertEquals("Visit stand 5", row(list, 0));
        assertEquals(1, list.getAdapter().getCount());

        // The long click opens the delete confirmation whose positive button is pressed next.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list.getAdapter().getCount());
        // The deletion reaches the server as a PUT on the note path; the check is a substring
        // match over all recorded requests.
        waitFor(() -> mServer.requests.toString().contains("PUT /api/v1_1/event/" + SLUG + "/note/"));
    }

    @Test
    public void mailsArriveWithTheUserSyncAndAnOpenedThreadIsReadAndTakesAReply() {
        User.login(SLUG, "me@x.test", "hash", "1", ME, 0, 0);
        open("mail", "");
        // The mail threads come from the user's sync, so the list is polled until its three rows
        // appear.
        User.syncData();
        waitFor(() -> list().getAdapter().getCount() == 3);
        // The leading bullet is there before the thread is opened and gone after returning, which
        // is how the read state shows in the row.
        assertEquals("\u2022 Elisa Rocha", row(list(), 0));
        list().performItemClick(null, 0, 0);
        idle();
        assertTrue(top() instanceof MailThreadFragment);
        send("Yes, at noon");
        waitFor(() -> list().getAdapter().getCount() == 3);
        mActivity.onBackPressed();
        idle();
        assertEquals("Elisa Rocha", row(list(), 0));

        open(ListFragmentManager.MODE_CALENDAR, "");
        // After the sync, the agenda holds exactly one row.
        assertEquals(1, ((StickyListHeadersListView) mActivity.findViewById(R.id.ongoing_list)).getAdapter().getCount());
    }

    @Test
    public void recommendationsArriveWithTheUserSyncAndMatchmakingListsMatchesFirst() {
        User.login(SLUG, "me@x.test", "hash", "1", ME, 0, 0);
        User.syncData();
        // Waits for the three recommendation bookmarks before opening matchmaking, so the list is
        // built with them.
        waitFor(() -> count("bookmark WHERE type = 'recommendation'") == 3);
        open("matchmaking", "");
        ListView people = (ListView) mActivity.findViewById(R.id.sessions_list);
        assertEquals("Elisa Rocha", row(people, 1));
        assertEquals("Fabio Nunes", row(people, 3));
    }

    @Test
    public void feedbackFromTheDrawerIsSentToTheServerAndEndsOnHome() {
        DrawerLayout drawer = (DrawerLayout) mActivity.findViewById(R.id.drawer_layout);
        // Opens without animation so the menu action below runs against an open drawer at once.
        drawer.openDrawer(GravityCompat.START, false);
        // 13 is the feedback item of the sample event's menu
        ((NavigationView) mActivity.findViewById(R.id.left_drawer)).getMenu().performIdentifierAction(13, 0);
        drawer.closeDrawer(GravityCompat.START, false);
        idle();
        ((RatingBar) mActivity.findViewById(R.id.feedback_rating)).setRating(4);
        mActivity.findViewById(R.id.feedback_send).performClick();
        // The feedback POST is sent in the background, so it is polled before the screen change is
        // checked.
        waitFor(() -> mServer.requests.contains("POST /api/v1_1/event/" + SLUG + "/feedback?source=android"));
        idle();
        // After sending, the app switches back to the entry screen.
        assertTrue(top() instanceof EntryFragment);
    }

    @Test
    public void sessionAlarmIsSetAtItsStartRingsAndOpensItOrIsCancelled() throws Exception {
        openDetail(500);
        View alarm = top().getView().findViewById(R.id.imageViewAction);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE));
        // Each click toggles the alarm: the first sets it and the second cancels it, so none
        // remain.
        alarm.performClick();
        alarm.performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // A third click sets it again, leaving one alarm to inspect.
        alarm.performClick();
        ShadowAlarmManager.ScheduledAlarm scheduled = alarms.peekNextScheduledAlarm();
        // This test does not rewrite session 500's times, so the trigger is its start from the
        // sample data, in milliseconds.
        assertEquals(1798995600000L, scheduled.getTriggerAtMs());

        // Firing runs the alarm's pending intent; idle() lets it post the notification.
        alarms.fireAlarm(scheduled);
        idle();
        Notification ring = shadowOf((NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Opening talk", shadowOf(ring).getContentTitle());
        // Launches a new activity with the notification's saved content intent, to check that
        // tapping it opens the session.
        mActivity = StartApp.launch(shadowOf(ring.contentIntent).getSavedIntent());
        assertTrue(top() instanceof OnGoingDetailFragment);
        assertEquals("Opening talk", text(R.id.textViewTitle));
    }

    /**
     * Replaces the content frame with the fragment ListFragmentManager builds for this mode and
     * link, then runs the transaction.
     */
    private void open(String mode, String link) {
        mActivity.switchContent(ListFragmentManager.INSTANCE.open(mode, link));
        idle();
    }

    /**
     * Opens the "ongoing" item with this id through NavigationManager and lets the transaction
     * complete.
     */
    private void openDetail(long id) {
        net.lanranor.navigationmanager.NavigationManager.INSTANCE.open(mActivity, "ongoing", id);
        idle();
    }

    /**
     * Both the input and the send button ids are looked up in whichever fragment is on top, so the
     * same helper serves questions, notes and mail replies.
     */
    private void send(String text) {
        ((EditText) top().getView().findViewById(R.id.sessions_input)).setText(text);
        top().getView().findViewById(R.id.sessions_send).performClick();
        idle();
    }

    private View rsvpCell() {
        return cellTitled((ViewGroup) top().getView(), ResourceManager.getString(R.string.rsvp_description));
    }

    /**
     * Depth-first search that returns the first clickable view, in child order, whose
     * textViewTitle equals title, or null when none matches; callers then click the result
     * directly.
     */
    private static View cellTitled(ViewGroup group, String title) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // findViewById also searches the child's subtree, so a clickable container is returned
            // before its descendants are visited.
            if (child.hasOnClickListeners() && child.findViewById(R.id.textViewTitle) instanceof TextView
                    && title.equals(((TextView) child.findViewById(R.id.textViewTitle)).getText().toString())) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = cellTitled((ViewGroup) child, title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Looked up again on each call, so it follows navigation such as the back press in the mail
     * test.
     */
    private ListView list() {
        return (ListView) top().getView().findViewById(R.id.sessions_list);
    }

    /**
     * Whatever fragment currently fills content_frame; it is null before any content is set.
     */
    private Fragment top() {
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private String text(int id) {
        return ((TextView) top().getView().findViewById(id)).getText().toString();
    }

    /**
     * Adapter items are maps here; the "title" entry is read, and String.valueOf turns a missing
     * entry into "null".
     */
    private static String row(ListView list, int position) {
        return String.valueOf(((java.util.Map<?, ?>) list.getAdapter().getItem(position)).get("title"));
    }

    /**
     * Asserts the tag is visible first, then reads its fill colour; it assumes the background is a
     * GradientDrawable.
     */
    private static int tagColor(View row) {
        View tag = row.findViewById(R.id.ongoing_category_tag);
        assertEquals(View.VISIBLE, tag.getVisibility());
        return ((android.graphics.drawable.GradientDrawable) tag.getBackground()).getColor().getDefaultColor();
    }

    private static void setTimes(long id, long start, long end) {
        AppgradeDatabase.mSqliteDatabase.execSQL("UPDATE ongoing SET startdate = ?, enddate = ? WHERE _id = ?",
                new Object[]{start, end, id});
    }

    /**
     * The argument is appended as raw SQL after FROM, so it may carry its own WHERE clause;
     * COUNT(*) always returns one row for moveToFirst.
     */
    private static int count(String tableAndWhere) {
        Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT COUNT(*) FROM " + tableAndWhere, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * Runs only what is already queued on the main looper; background work is not awaited here,
     * which is why waitFor is used beside it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
