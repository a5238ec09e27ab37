/*
 * Tests the event download service and the request callbacks against a local backend server. The
 * download service is run through Robolectric, and other requests are sent directly with callback
 * objects. One receiver records, in arrival order, every broadcast of six actions in mBroadcasts.
 * The helpers send a request, wait for the list to grow and read the newest broadcast's "error"
 * extra as the outcome. Row counts are always restricted to the main event slug. Some tests point
 * the "ralf.host" system property at a host that cannot be reached to act offline, and restore it
 * later. awaitReply lets a test act while a reply is queued on the main thread but not yet
 * handled.
 */
package net.lanranor.contentmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import eventbackend.EventBackendServer;
import net.lanranor.AppgradeApplication;
import net.lanranor.StartApp;
import net.lanranor.contentmanager.callback.get.CompanyCallback;
import net.lanranor.contentmanager.callback.get.PersonCallback;
import net.lanranor.contentmanager.callback.post.UserAttendeeCallback;
import net.lanranor.contentmanager.callback.post.UserAttendeePasshashCallback;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateLead;
import net.lanranor.contentmanager.callback.post.jsonbody.UserPasshash;
import net.lanranor.contentmanager.callback.put.EditMyParticipantCallback;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Company;
import net.lanranor.model.Entity;
import net.lanranor.model.Lead;
import net.lanranor.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.lanranor.StartApp.waitFor;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private static final String SLUG = "hairnore-autonor";
    private EventBackendServer mServer;
    /**
     * Appended on the main thread as broadcasts are delivered. The helpers compare its size before
     * and after a request, so each request is taken to yield one broadcast.
     */
    private final List<Intent> mBroadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        mServer = StartApp.serve();
        // One receiver serves all six actions, so their relative order is kept in a single list.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mBroadcasts.add(intent);
            }
        };
        for (String action : new String[]{"UPDATE_DONE", "form_login_broadcast", "form_login_unified_broadcast",
                "recovery_password_broadcast", "organization_lead_broadcast", "person_broadcast"}) {
            LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).registerReceiver(receiver, new IntentFilter(action));
        }
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    @Test
    public void fullUpdateFillsEveryTableThenAsksOnlyForChanges() {
        startUpdate();
        // Expected row count per table for the main event after the first full download.
        String[][] tables = {{"company", "12"}, {"person", "12"}, {"entry", "12"}, {"ongoing", "4"}, {"menu", "19"},
                {"webview", "2"}, {"product", "3"}, {"place", "6"}, {"category", "4"}, {"advertisement", "2"},
                {"subevent", "2"}, {"hyperlink", "2"}, {"question", "3"}, {"rel_company_place", "4"}};
        for (String[] table : tables) {
            // The table name is the assertion message, so a failure says which table is off.
            assertEquals(table[0], Integer.parseInt(table[1]), count(table[0]));
        }
        assertEquals("en", AppgradeDatabase.getInstance().retrieveResource("language", SLUG));
        // The first download asks with last_update=0, meaning everything.
        assertTrue(mServer.requests.toString().contains("/company?last_update=0&language="));
        assertTrue(mServer.requests.toString().contains("&page=1&rpp=1000"));
        // The stored person timestamp after the full download; the second update must send exactly
        // this value.
        long personUpdate = AppgradeDatabase.getInstance().retrieveLastUpdateForType("person", SLUG);
        assertTrue(personUpdate > 0);

        register("new@people.test", "secret");
        // Removing the registered user's own person row leaves something for the incremental
        // update to bring back.
        AppgradeDatabase.mSqliteDatabase.delete("person", "_id = ?", new String[]{String.valueOf(User.getParticipantId(SLUG))});
        mServer.requests.clear();
        startUpdate();
        assertTrue(mServer.requests.contains("GET /api/v1_1/event/" + SLUG + "/person?last_update=" + personUpdate
                + "&language=" + java.util.Locale.getDefault().getLanguage() + "&source=android&page=1&rpp=1000"));
        // 12 sample persons plus the one created by register: 12 + 1 = 13.
        assertEquals(13, count("person"));
    }

    @Test
    public void loginRegistrationAndPassHash() {
        // 0 is the result of a successful reply, as the logged-in and person-row checks that
        // follow show.
        assertEquals(0, register("ana@x.test", "pw"));
        assertTrue(User.isLoggedIn(SLUG));
        assertEquals(1, count("person WHERE _id = " + User.getParticipantId(SLUG)));
        // Registering the same name again with another password comes back with a non-zero result.
        assertEquals(4, register("ana@x.test", "other"));
        assertEquals(1, login("ana@x.test", "wrong"));
        assertEquals(0, login("ana@x.test", "pw"));
        // The login broadcast carries the slug of the event it was made for.
        assertEquals(SLUG, last().getStringExtra("event_slug"));
        assertEquals(0, edit(User.getParticipantId(SLUG), "Ana Edited"));
        assertEquals(1, count("person WHERE name = 'Ana Edited'"));
        // Editing a participant id that does not exist gives a result other than success.
        assertEquals(3, edit(99999, "Nobody"));

        UserPasshash hash = new UserPasshash();
        hash.name = User.getLogin(SLUG);
        hash.pass_hash = User.getPassHash(SLUG);
        // The same hash sent to another event's slug gives a different result than sending it to
        // its own.
        assertEquals(8, passhash("hairnore-autonor-forum", hash));
        assertEquals(0, passhash(SLUG, hash));
        // Changing the hash makes the otherwise successful call fail.
        hash.pass_hash = "x";
        assertEquals(1, passhash(SLUG, hash));
    }

    @Test
    public void leadAndBookmarkSyncAndLeadsComeDown() {
        register("lead@x.test", "pw");
        Lead lead = new Lead();
        lead.setName("Card Holder");
        LeadManager.save(lead);
        Company company = new Company();
        company.setId(100);
        company.setEventSlug(SLUG);
        BookmarkManager.saveActionAsync(company, "favorite", 1);
        // Both the lead and the bookmark must receive a server id before the local leads are
        // cleared.
        waitFor(() -> count("lead WHERE sync = 1 AND ralf_id > 0") == 1 && count("bookmark WHERE sync = 1 AND ralf_id > 0") == 1);

        // Deletes every local lead, so the only way "Card Holder" comes back is the download run
        // by syncData.
        AppgradeDatabase.mSqliteDatabase.delete("lead", null, null);
        User.syncData();
        waitFor(() -> count("lead WHERE name = 'Card Holder' AND ralf_id > 0") == 1);
    }

    @Test
    public void recoveryAndInterestFormReportBothOutcomes() {
        register("rec@x.test", "pw");
        RequestsManager.sendPasswordRecovery("rec@x.test", SLUG);
        // The register above yielded one broadcast and the recovery one more, hence 2.
        waitFor(() -> mBroadcasts.size() == 2);
        assertTrue(last().getBooleanExtra("success", false));
        RequestsManager.sendPasswordRecovery("nobody@x.test", SLUG);
        waitFor(() -> mBroadcasts.size() == 3);
        // The default of true makes a missing "success" extra fail this check.
        assertTrue(!last().getBooleanExtra("success", true));

        CreateLead form = new CreateLead();
        form.name = "Buyer";
        RequestsManager.createOrganizationLead(form);
        // Fourth broadcast: register, two recoveries, then the lead form.
        waitFor(() -> mBroadcasts.size() == 4);
        assertTrue(last().getBooleanExtra("success", false));
        assertTrue(mServer.requests.toString().contains("POST /api/v1_1/event/" + SLUG + "/organization/lead"));
    }

    @Test
    public void networkFailureStillFinishesTheUpdateAndReportsBadConnection() {
        // Every request from here fails to connect; the property is not restored because only this
        // test uses it.
        System.setProperty("ralf.host", "http://127.0.0.1:1");
        startUpdate();
        // startUpdate still returns, since the update ends with UPDATE_DONE even though nothing
        // was stored.
        assertEquals(0, count("company"));
        assertEquals(2, login("ana@x.test", "pw"));
    }

    @Test
    public void pagedTypeAsksForPagesWhileTheyComeBackFull() {
        RequestParams params = new RequestParams(client(), SLUG, "person", true);
        // 12 persons at 5 per page: pages 1 and 2 come back full, page 3 brings 2 and is short, so
        // page 4 is never requested.
        params.rpp = 5;
        params.request.responsePerson(params.type, params.lastUpdate, params.language, params.source, params.page, params.rpp, new PersonCallback(params));
        // The paged download sends one broadcast only when it ends.
        waitFor(() -> mBroadcasts.size() == 1);
        assertEquals(12, count("person"));
        String log = mServer.requests.toString();
        assertTrue(log.contains("page=3&rpp=5") && !log.contains("page=4"));

        // an unpaged type asks once, however many items come back
        mServer.requests.clear();
        // false marks the type as unpaged, so rpp has no effect and all 12 companies come from one
        // request.
        RequestParams unpaged = new RequestParams(client(), SLUG, "company", false);
        unpaged.rpp = 5;
        unpaged.request.responseCompany(unpaged.type, unpaged.lastUpdate, unpaged.language, unpaged.source, new CompanyCallback(unpaged));
        waitFor(() -> count("company") == 12);
        // The request log was cleared just before, so exactly one request was made.
        assertEquals(1, mServer.requests.size());
    }

    @Test
    public void pagedDownloadCutShortIsAskedForWholeOnTheNextSync() throws Exception {
        RequestParams params = new RequestParams(client(), SLUG, "person", true);
        params.rpp = 5;
        params.request.responsePerson(params.type, params.lastUpdate, params.language, params.source, params.page, params.rpp, new PersonCallback(params) {
            @Override
            protected void requestPage() {
                // the network goes after page 2
                if (mParams.page == 3) {
                    mServer.stop();
                }
                super.requestPage();
            }
        });
        // The callback still sends its broadcast when the third page fails.
        waitFor(() -> mBroadcasts.size() == 1);
        assertEquals(10, count("person"));

        // A new server on the same sample data; setting ralf.host points later clients at it.
        mServer = new EventBackendServer(new File("stubs/server/data"));
        System.setProperty("ralf.host", mServer.url());
        // A fresh params object reads the stored state again; ending with all 12 shows the two
        // missing persons were requested.
        RequestParams next = new RequestParams(client(), SLUG, "person", true);
        next.rpp = 5;
        next.request.responsePerson(next.type, next.lastUpdate, next.language, next.source, next.page, next.rpp, new PersonCallback(next));
        waitFor(() -> mBroadcasts.size() == 2);
        assertEquals(12, count("person"));
    }

    @Test
    public void offlineFavouriteReachesTheServerOnce() throws Exception {
        register("fav@x.test", "pw");
        // Kept so the real server can be used again after the offline part.
        String server = System.getProperty("ralf.host");
        System.setProperty("ralf.host", "http://127.0.0.1:1");
        Company company = new Company();
        company.setId(100);
        company.setEventSlug(SLUG);
        BookmarkManager.saveActionAsync(company, "favorite", 1);
        // The failed reply is waited for and then handled by idle(), so the favourite stays stored
        // locally and not synced.
        awaitReply();
        shadowOf(Looper.getMainLooper()).idle();

        // online again, a rated lead is saved; its reply is handled after the sync has posted the favourite
        System.setProperty("ralf.host", server);
        Lead lead = new Lead();
        lead.setName("Rated Holder");
        LeadManager.save(lead);
        BookmarkManager.saveActionAsync(lead, "rating", "", 4, 1);
        // Unlike above, the reply is left unhandled, so the sync below starts while it is still
        // queued.
        awaitReply();
        BookmarkManager.sync(SLUG);
        waitFor(() -> count("bookmark WHERE sync = 1") == 2);
        // Exactly two POSTs, one for the favourite and one for the rating, so neither was sent
        // twice.
        assertEquals(2, java.util.Collections.frequency(mServer.requests, "POST /api/v1_1/event/" + SLUG + "/bookmark?source=" + RequestParams.SOURCE));
    }

    @Test
    public void offlineUnfavouriteReachesTheServer() throws Exception {
        register("unfav@x.test", "pw");
        Company company = new Company();
        company.setId(100);
        company.setEventSlug(SLUG);
        BookmarkManager.saveActionAsync(company, "favorite", 1);
        // The favourite is first stored on the server, so the later change has a server row to
        // update.
        waitFor(() -> count("bookmark WHERE sync = 1 AND ralf_id > 0") == 1);

        String server = System.getProperty("ralf.host");
        System.setProperty("ralf.host", "http://127.0.0.1:1");
        // The value 0 turns the favourite off while offline; the change stays local until the
        // sync.
        BookmarkManager.saveActionAsync(company, "favorite", "", 1, 0);
        awaitReply();
        shadowOf(Looper.getMainLooper()).idle();
        System.setProperty("ralf.host", server);
        User.syncData();
        // The inactive bookmark must be flagged synced for the user's own person.
        waitFor(() -> count("bookmark WHERE sync = 1 AND active = 0 AND from_person = " + User.getParticipantId(SLUG)) == 1);
        // The change reaches the server as a PUT on the bookmark path, not a new POST.
        assertTrue(mServer.requests.toString().contains("PUT /api/v1_1/event/" + SLUG + "/bookmark/"));
    }

    @Test
    public void leadSavedWhileASyncRunsIsPostedOnce() throws Exception {
        register("once@x.test", "pw");
        Lead lead = new Lead();
        lead.setName("Once Holder");
        LeadManager.save(lead);
        // its POST is answered, the reply not yet handled, as the lead is edited and a sync starts
        awaitReply();
        // A fresh copy read from the database, edited and saved while the first POST's reply is
        // still queued.
        Lead edit = Lead.retrieveData(lead.getId(), SLUG);
        edit.setName("Once Edited");
        LeadManager.save(edit);
        LeadManager.sync(SLUG);
        // The lead GET confirms that the sync has run through, not only that the edit was stored.
        waitFor(() -> count("lead WHERE sync = 1 AND ralf_id > 0 AND name = 'Once Edited'") == 1
                && mServer.requests.toString().contains("GET /api/v1_1/event/" + SLUG + "/lead?"));
        // Despite the edit and the sync, the lead is created on the server once; the edit goes out
        // as a PUT.
        assertEquals(1, java.util.Collections.frequency(mServer.requests, "POST /api/v1_1/event/" + SLUG + "/lead?source=" + RequestParams.SOURCE));
        assertTrue(mServer.requests.toString().contains("PUT /api/v1_1/event/" + SLUG + "/lead/"));
    }

    @Test
    public void threadReadInsideASubeventIsPostedOnceAndStoredAsSynced() {
        register("read@x.test", "pw");
        // The current event is the sub-event, while the thread below belongs to the main event.
        AppgradeApplication.setCurrentEventSlug("hairnore-autonor-forum");
        // Messages lists the app event's mails; a thread's read mark belongs to that event
        Entity thread = new Entity("mail");
        thread.setId(1);
        thread.setEventSlug(SLUG);
        BookmarkManager.saveActionAsync(thread, Bookmark.TYPE_READ, 100);
        waitFor(() -> count("bookmark WHERE sync = 1 AND ralf_id > 0") == 1);

        // read again, it is updated and nothing is left for the app event's sync to post
        BookmarkManager.saveActionAsync(thread, Bookmark.TYPE_READ, 200);
        // The second read changes the value of the existing row to 200 rather than adding a row.
        waitFor(() -> count("bookmark WHERE sync = 1 AND value = 200") == 1);
        // Exactly one POST over both reads shows that the second read did not create a new server
        // bookmark.
        assertEquals(1, java.util.Collections.frequency(mServer.requests, "POST /api/v1_1/event/" + SLUG + "/bookmark?source=" + RequestParams.SOURCE));
    }

    private static RalfRequest client() {
        // Client for the main event; passhash builds its own client when it needs another slug.
        return RestManager.createRalfClient("https://api.example/api/v1_1/event/" + SLUG, 120);
    }

    private void startUpdate() {
        // Counting from the current size keeps an earlier UPDATE_DONE from ending the wait.
        int before = mBroadcasts.size();
        // Creates the download service with the event slug extra and delivers one start command,
        // as the system would.
        Robolectric.buildService(EventContentManager.class, new Intent().putExtra("event_slug", SLUG)).create().startCommand(0, 1);
        waitFor(() -> mBroadcasts.size() > before && last().getAction().equals("UPDATE_DONE"));
    }

    private int register(String name, String password) {
        User user = new User();
        user.setName(name);
        user.setPassword(password);
        PersonBody person = new PersonBody();
        person.setName("Test " + name);
        person.setEmail(name);
        user.setPerson(person);
        RequestParams params = new RequestParams(client(), false);
        params.eventSlug = SLUG;
        // false asks for a registration of the new person; login sends the same call with true.
        return result(() -> params.request.userAttendee(user, false, params.source, new UserAttendeeCallback(params, user)));
    }

    private int login(String name, String password) {
        User user = new User();
        user.setName(name);
        user.setPassword(password);
        RequestParams params = new RequestParams(client(), false);
        params.eventSlug = SLUG;
        return result(() -> params.request.userAttendee(user, true, params.source, new UserAttendeeCallback(params, user)));
    }

    private int edit(long id, String name) {
        PersonBody person = new PersonBody();
        person.setId(id);
        person.setName(name);
        person.setType("participant");
        RequestParams params = new RequestParams(client(), false);
        params.eventSlug = SLUG;
        // The participant type and id in the body also choose the path of the PUT.
        return result(() -> params.request.editMyParticipant(person.getType(), person.getId(), person, params.source, new EditMyParticipantCallback(params, person)));
    }

    private int passhash(String slug, UserPasshash hash) {
        // Built from the given slug, so the hash can be checked against an event other than the
        // main one.
        RequestParams params = new RequestParams(RestManager.createRalfClient("https://api.example/api/v1_1/event/" + slug, 120), false);
        params.eventSlug = slug;
        return result(() -> params.request.userAttendeePasshash(hash, true, params.source, new UserAttendeePasshashCallback(params, hash)));
    }

    private int result(Runnable request) {
        int before = mBroadcasts.size();
        request.run();
        waitFor(() -> mBroadcasts.size() > before);
        // Returns -1 when the newest broadcast has no "error" extra.
        return last().getIntExtra("error", -1);
    }

    private Intent last() {
        return mBroadcasts.get(mBroadcasts.size() - 1);
    }

    private static int count(String tableAndWhere) {
        // Adds the slug filter with AND when the caller's text contains "WHERE", so callers write
        // it in capitals.
        Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT COUNT(*) FROM " + tableAndWhere
                + (tableAndWhere.contains("WHERE") ? " AND " : " WHERE ") + "event_slug = ?", new String[]{SLUG});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /** Waits, without handling it, until a reply has reached the main thread. */
    private static void awaitReply() throws InterruptedException {
        // Gives up after 20 seconds with a failed assertion rather than looping forever.
        long end = System.currentTimeMillis() + 20000;
        // Loops while the main looper has nothing queued; it returns once the reply is posted,
        // without running it.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
