/*
 * Runs the lead screens of MainActivity against a local EventBackendServer, which setUp starts
 * before it launches the app. Each test sets the user's login and team itself, mostly through
 * joinTeam. It drives screens through ListFragmentManager and switchContent and feeds scanner and
 * filter results straight in. It checks outcomes in the shown fragment's views, in the app's
 * SQLite tables through count, and in the server's request list or its in-memory content, read by
 * reflection. Server round trips are awaited with StartApp.waitFor, and fragment moves and dialogs
 * are settled by idling the main looper. Some tests hold the lead endpoint with a latch, or point
 * ralf.host at local port 1, to act out a slow or absent network.
 */
package net.lanranor.appgrade.lead;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import eventbackend.EventBackendServer;
import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.StartApp;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.LeadManager;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Lead;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.ListFragmentManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static net.lanranor.StartApp.waitFor;

/**
 * The lead screens against the stand-in server. The paid state (a team) is given to the test user
 * here, by code, as the organiser would.
 */
@RunWith(RobolectricTestRunner.class)
public class LeadTest {

    /**
     * ME and COLLEAGUE are person ids and TEAM is a team id. They are written into the login and
     * the person rows, and the SQL checks below match on them.
     */
    private static final String SLUG = "hairnore-autonor";
    private static final long ME = 204;
    private static final long COLLEAGUE = 205;
    private static final long TEAM = 7;
    private EventBackendServer mServer;
    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = StartApp.serve();
        // The app is started through a launcher intent, as the home screen would start it.
        mActivity = StartApp.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    @Test
    public void leadMenuOpensTheBuyScreenUntilTheUserHasATeam() {
        // With no login, and then with a login whose team is 0, the lead menu still opens the buy
        // screen. Only a login with a team gives LeadFragment.
        assertTrue(ListFragmentManager.INSTANCE.open("lead", "lead_retrieved") instanceof LeadBuyFeatureFragment);
        User.login(SLUG, "elisa.rocha@people.test", "h", "u1", ME, 0, 0);
        assertTrue(ListFragmentManager.INSTANCE.open("lead", "lead_retrieved") instanceof LeadBuyFeatureFragment);
        joinTeam();
        assertTrue(ListFragmentManager.INSTANCE.open("lead", "lead_retrieved") instanceof LeadFragment);
    }

    @Test
    public void scanOpensAFormFilledFromTheBadgeOrVCardAndAKnownCredentialItsLead() {
        joinTeam();
        // A credential with no stored lead opens a form filled from that badge's data.
        LeadFormFragment form = (LeadFormFragment) scan("C0206");
        assertEquals("Gina Alves", form.mLeadName.getText().toString());
        assertEquals("Granite Bank", form.mLeadCompany.getText().toString());
        assertEquals("C0206", form.mLeadCredentialText.getText().toString());

        // A vCard's N field is family;given and is shown as given then family, so Field;Zoe
        // becomes Zoe Field.
        form = (LeadFormFragment) scan("BEGIN:VCARD\nVERSION:3.0\nN:Field;Zoe\nORG:Zed Co\nTITLE:Buyer\nEMAIL:zoe@zed.test\nEND:VCARD");
        assertEquals("Zoe Field", form.mLeadName.getText().toString());
        assertEquals("Zed Co", form.mLeadCompany.getText().toString());
        assertEquals("zoe@zed.test", form.mLeadEmail.getText().toString());

        // Once a lead with this credential is stored, the same scan opens its detail, and the
        // objectId argument is the stored lead's id.
        long id = store("Gina Alves", "C0206", ME, 4);
        LeadDetailFragment detail = (LeadDetailFragment) scan("C0206");
        assertEquals(id, detail.getArguments().getLong("objectId"));

        // the profile update is left before its answer: its dialogs go with the screen
        ArrayList<View> update = new ArrayList<>();
        // The update button is found by its text, since the lookup uses no id.
        detail.getView().findViewsWithText(update, text(R.string.lead_update_profile_button), View.FIND_VIEWS_WITH_TEXT);
        update.get(0).performClick();
        mActivity.onBackPressed();
        // Four seconds of looper time let any pending dialog step run. The latest dialog must then
        // not be showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void formRefusesABadMailAndAnEmptyRequiredFieldThenSavesUploadsAndBacksUp() {
        joinTeam();
        LeadFormFragment form = (LeadFormFragment) scan("C0207");
        // A bad mail is caught first, in a dialog. The mail is cleared before the empty-name case
        // so that only the required-field check fails.
        form.mLeadEmail.setText("not a mail");
        clickSave(form);
        assertEquals(text(R.string.login_error_incorrect_mail),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        form.mLeadEmail.setText("");
        form.mLeadName.setText("");
        clickSave(form);
        assertEquals(text(R.string.lead_error_form_empty), ShadowToast.getTextOfLatestToast());
        // Neither refused save wrote a row.
        assertEquals(0, count("lead"));

        form.mLeadName.setText("Hugo Pires");
        form.mRating.setRating(4);
        clickSave(form);
        // A saved lead ends with sync 1 and a server id, and carries the credential, owner ME and
        // TEAM. waitFor covers the upload's round trip.
        waitFor(() -> count("lead WHERE sync = 1 AND ralf_id > 0 AND credential_id = 'C0207' AND from_person = " + ME + " AND team = " + TEAM) == 1);
        assertTrue(mServer.requests.contains("POST /api/v1_1/event/" + SLUG + "/lead?source=" + RequestParams.SOURCE));
        // The rating is stored as its own bookmark row with value 4.
        waitFor(() -> count("bookmark WHERE type = 'rating' AND value = 4") == 1);
        // One save writes one backup file into the leads folder of the app's external files dir.
        File backup = new File(AppgradeApplication.getContext().getExternalFilesDir(null), "leads");
        assertEquals(1, backup.listFiles().length);

        assertEquals(1, shownLeads(LeadListFragment.newInstance("lead_retrieved", 0L)).size());
    }

    @Test
    public void backupSendsTheLeadsTheServerHasNotGotOnceStorageIsGranted() {
        joinTeam();
        // The app reads the server address from ralf.host. Pointing it at port 1 on localhost
        // makes the upload fail, so the lead stays at sync 0.
        String server = System.getProperty("ralf.host");
        System.setProperty("ralf.host", "http://127.0.0.1:1");
        LeadFormFragment form = (LeadFormFragment) scan("C0208");
        clickSave(form);
        assertEquals(1, count("lead WHERE credential_id = 'C0208' AND sync = 0"));

        // With the host restored, C0209 is only scanned and never saved. The permission callback,
        // called with code 200 after the grant, is what sends the unsent C0208 lead and marks it
        // synced.
        System.setProperty("ralf.host", server);
        form = (LeadFormFragment) scan("C0209");
        shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        form.onRequestPermissionsResult(200, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> count("lead WHERE credential_id = 'C0208' AND sync = 1 AND ralf_id > 0") == 1);
    }

    @Test
    public void filterNarrowsAndOrdersTheList() {
        joinTeam();
        // Ana and Cid are ME's five-star leads, and Bea is the colleague's two-star lead.
        store("Ana", "", ME, 5);
        store("Bea", "", COLLEAGUE, 2);
        store("Cid", "", ME, 5);
        LeadListFragment list = LeadListFragment.newInstance("lead_retrieved", 0L);
        assertEquals(3, shownLeads(list).size());

        // five stars only, sorted Z-A
        Intent start = new Intent(mActivity, LeadFilterActivity.class);
        // The filter activity is built directly. Its cardList holds cards of checkbox rows,
        // addressed by card and row index through row().
        LeadFilterActivity filter = Robolectric.buildActivity(LeadFilterActivity.class, start).setup().get();
        LinearLayout cards = (LinearLayout) filter.findViewById(R.id.cardList);
        row(cards, 1, 0).findViewById(R.id.checkbox).performClick();
        row(cards, 0, 4).findViewById(R.id.checkbox).performClick();
        filter.findViewById(R.id.applyButton).performClick();
        // The filter's result intent is passed to the list under code 284, as the filter's own
        // result would come back.
        list.onActivityResult(284, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        List<Lead> leads = shownLeads(list);
        assertEquals(2, leads.size());
        // Z-A puts Cid before Ana.
        assertEquals("Cid", leads.get(0).getName());

        // the colleague's leads only, by any rating
        filter = Robolectric.buildActivity(LeadFilterActivity.class, shadowOf(filter).getResultIntent()).setup().get();
        cards = (LinearLayout) filter.findViewById(R.id.cardList);
        row(cards, 1, 0).findViewById(R.id.checkbox).performClick();
        // Card 3 lists the team's owners by name. Only the colleague's row, matched by its label,
        // is ticked, which leaves Bea, the one lead of COLLEAGUE.
        LinearLayout owners = (LinearLayout) cards.getChildAt(3).findViewById(R.id.linearLayoutTextViews);
        for (int i = 0; i < owners.getChildCount(); i++) {
            if (((TextView) owners.getChildAt(i).findViewById(R.id.label)).getText().toString().equals("Fabio Nunes")) {
                owners.getChildAt(i).findViewById(R.id.checkbox).performClick();
            }
        }
        filter.findViewById(R.id.applyButton).performClick();
        list.onActivityResult(284, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        leads = shownLeads(list);
        assertEquals(1, leads.size());
        assertEquals("Bea", leads.get(0).getName());
    }

    @Test
    public void onlyTheOwnerMayEditOrDeleteALead() {
        joinTeam();
        long mine = store("Ana", "", ME, 3);
        long theirs = store("Bea", "", COLLEAGUE, 3);

        // On a colleague's lead, the menu hides delete and no edit button is shown.
        LeadDetailFragment detail = (LeadDetailFragment) show(LeadDetailFragment.newInstance(theirs, false));
        assertFalse(menu(detail).findItem(R.id.menu_delete).isVisible());
        assertFalse(hasText(detail.getView(), text(R.string.lead_edit_button)));

        detail = (LeadDetailFragment) show(LeadDetailFragment.newInstance(mine, false));
        assertTrue(hasText(detail.getView(), text(R.string.lead_edit_button)));
        Menu menu = menu(detail);
        assertTrue(menu.findItem(R.id.menu_delete).isVisible());
        // Deleting needs the confirm dialog's positive button, and idling runs the delete.
        detail.onOptionsItemSelected(menu.findItem(R.id.menu_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No active row remains for the deleted lead, and the colleague's row is still there.
        assertEquals(0, count("lead WHERE active = 1 AND _id = " + mine));
        assertEquals(1, count("lead WHERE _id = " + theirs));
    }

    @Test
    public void teamTabShowsTotalsAndTheReportAndInvitesAColleague() throws Exception {
        // The user is registered on the server so the login carries a real hash and id. The
        // server's person record then gets TEAM, as the organiser would set it.
        JsonObject me = register("elisa@people.test");
        serverItem("person", me.getAsJsonObject("person").get("id").getAsLong()).addProperty("team", TEAM);
        User.login(SLUG, "elisa@people.test", me.get("pass_hash").getAsString(), me.get("id").getAsString(), ME, TEAM, 0);
        AppgradeDatabase.mSqliteDatabase.execSQL("UPDATE person SET team = ? WHERE _id IN (?, ?)", new Object[]{TEAM, ME, COLLEAGUE});
        store("Ana", "", ME, 5);
        store("Bea", "", COLLEAGUE, 0);
        store("Cid", "", ME, 5);
        // Three lead bookmarks, one for each stored rating, must reach the server before the team
        // tab reads its totals.
        waitFor(() -> count("bookmark WHERE mode = 'lead' AND sync = 1") == 3);

        LeadTeamListFragment team = (LeadTeamListFragment) show(LeadTeamListFragment.newInstance("lead_retrieved"));
        assertEquals("3", ((TextView) team.getView().findViewById(R.id.lead_team_generated_leads_total)).getText().toString());
        // Three leads over the two team members give 1.5 per person.
        assertEquals("1.5", ((TextView) team.getView().findViewById(R.id.lead_generated_per_person)).getText().toString());

        team.getView().findViewById(R.id.lead_team_report_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LeadReportFragment report = (LeadReportFragment) top();
        // The report counts two five-star leads and one at rating 0, which is Bea's.
        assertEquals("2", countShownFor(report.getView(), text(R.string.lead_rating_5)));
        assertEquals("1", countShownFor(report.getView(), text(R.string.lead_rating_0)));

        // Popping the report brings the team tab back on top, and the invite button is then
        // clicked on it.
        mActivity.getSupportFragmentManager().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        ((LeadTeamListFragment) top()).getView().findViewById(R.id.lead_add_team_member_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LeadAddTeamMemberFragment invite = (LeadAddTeamMemberFragment) top();
        ((EditText) invite.getView().findViewById(R.id.lead_add_member_email)).setText("karen.vaz@people.test");
        invite.getView().findViewById(R.id.lead_add_member_send).performClick();
        waitFor(() -> text(R.string.lead_add_member_success).equals(ShadowToast.getTextOfLatestToast()));
        // Person 210 is the server's record for the invited address, and it must end with TEAM.
        assertEquals(TEAM, serverItem("person", 210).get("team").getAsLong());
    }

    @Test
    public void listShowsASavedLeadAndDropsADeletedOneOnReturn() throws Exception {
        joinTeam();
        teamLeadOnServer();
        // the lead is deleted while its POST is under way
        java.util.concurrent.CountDownLatch held = holdLeads();
        clickSave((LeadFormFragment) scan("C0207"));
        // The saved lead is listed at once, before the server has answered.
        List<Lead> leads = shownLeads(tab(LeadListFragment.class));
        assertEquals(1, leads.size());
        assertEquals("C0207", leads.get(0).getCredentialId());

        deleteTheFirstListed();
        assertEquals(0, shownLeads(tab(LeadListFragment.class)).size());

        // Once released, the late answer is followed by a PUT on the lead. A refresh then leaves
        // only the team lead from the server, and the deleted lead does not come back.
        held.countDown();
        waitFor(() -> mServer.requests.toString().contains("PUT /api/v1_1/event/" + SLUG + "/lead/"));
        tab(LeadListFragment.class).onRefresh();
        StartApp.settle(mActivity);
        waitFor(() -> count("lead") == 1);
        assertEquals("Team Lead", shownLeads(tab(LeadListFragment.class)).get(0).getName());
    }

    @Test
    public void leadDeletedWithNoConnectionStaysDeletedAfterThePullAndEndsInactiveOnTheServer() throws Exception {
        joinTeam();
        teamLeadOnServer();
        clickSave((LeadFormFragment) scan("C0207"));
        waitFor(() -> count("lead WHERE sync = 1 AND ralf_id > 0") == 1);
        // The server id is kept to check the server record at the end.
        long ralfId = android.database.DatabaseUtils.longForQuery(AppgradeDatabase.mSqliteDatabase, "SELECT ralf_id FROM lead", null);
        String server = System.getProperty("ralf.host");
        // With the host unreachable, the delete happens only on the device.
        System.setProperty("ralf.host", "http://127.0.0.1:1");
        deleteTheFirstListed();
        System.setProperty("ralf.host", server);

        // back online, the delete is answered only after the pull has been stored
        java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1);
        // This holds the single-lead path ending in /lead/, not the list path that holdLeads
        // holds.
        StartApp.hold(mServer, "/api/v1_1/event/" + SLUG + "/lead/", held);
        tab(LeadListFragment.class).onRefresh();
        StartApp.settle(mActivity);
        // The pull stores the team lead while the deleted lead is still kept out of the list.
        waitFor(() -> count("lead WHERE name = 'Team Lead'") == 1);
        List<Lead> leads = shownLeads(tab(LeadListFragment.class));
        assertEquals(1, leads.size());
        assertEquals("Team Lead", leads.get(0).getName());
        held.countDown();
        // Once the held request is answered, the table settles at one lead and the server's record
        // of the deleted lead is inactive.
        waitFor(() -> count("lead") == 1);
        assertEquals(0, serverItem("lead", ralfId).get("active").getAsInt());
    }

    @Test
    public void pullOnTheTeamTabShowsTheTeamLeadItBroughtOnBothTabs() throws Exception {
        joinTeam();
        teamLeadOnServer();
        show(ListFragmentManager.INSTANCE.open("lead", "lead_retrieved"));
        LeadListFragment list = tab(LeadListFragment.class);
        // The list tab starts empty, and page 1 of the pager is the team tab.
        assertEquals(0, shownLeads(list).size());
        ((android.support.v4.view.ViewPager) top().getView().findViewById(R.id.pages)).setCurrentItem(1);
        LeadTeamListFragment team = tab(LeadTeamListFragment.class);

        // the lead download is answered only after the content download has ended
        java.util.concurrent.CountDownLatch held = holdLeads();
        // The refresh is settled before the leads are released, so the lead download ends after
        // the content download.
        team.onRefresh();
        StartApp.settle(mActivity);
        held.countDown();
        waitFor(() -> count("lead") == 1);
        // Both tabs show the new lead: the list through its item and its count text, the team tab
        // through its total and an enabled report button.
        assertEquals("Team Lead", shownLeads(list).get(0).getName());
        assertEquals(String.format(text(R.string.lead_filter_items), 1),
                ((TextView) list.getView().findViewById(R.id.text)).getText().toString());
        assertEquals("1", ((TextView) team.getView().findViewById(R.id.lead_team_generated_leads_total)).getText().toString());
        assertTrue(team.getView().findViewById(R.id.lead_team_report_button).isEnabled());
    }

    @Test
    public void buyScreenFormRefusesAnEmptyFieldAndSendsAFilledOne() {
        // A login with team 0 gets the buy screen from the lead menu.
        User.login(SLUG, "elisa.rocha@people.test", "h", "u1", ME, 0, 0);
        Fragment buy = show(ListFragmentManager.INSTANCE.open("lead", "lead_retrieved"));
        buy.getView().findViewById(R.id.buyFeatureButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.phoneEditText)).setText("");
        dialog.findViewById(R.id.confirmButton).performClick();
        assertEquals(text(R.string.collect_interest_form_empty), ShadowToast.getTextOfLatestToast());

        // With all five fields filled, the interest form is sent to organization/lead and the
        // dialog closes on success.
        int[] fields = {R.id.nameEditText, R.id.emailEditText, R.id.phoneEditText, R.id.companyEditText, R.id.jobEditText};
        for (int field : fields) {
            ((EditText) dialog.findViewById(field)).setText("Elisa");
        }
        dialog.findViewById(R.id.confirmButton).performClick();
        waitFor(() -> text(R.string.collect_interest_form_send_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(mServer.requests.contains("POST /api/v1_1/event/" + SLUG + "/organization/lead?source=" + RequestParams.SOURCE));
        assertFalse(dialog.isShowing());
    }

    private void joinTeam() {
        // Logs in with TEAM and puts both ME and COLLEAGUE into it in the local person table, so
        // the team screens see both people.
        User.login(SLUG, "elisa.rocha@people.test", "h", "u1", ME, TEAM, 0);
        AppgradeDatabase.mSqliteDatabase.execSQL("UPDATE person SET team = ? WHERE _id IN (?, ?)", new Object[]{TEAM, ME, COLLEAGUE});
    }

    /** The scanner's result reaches the lead screen that the menu opened. */
    private Fragment scan(String capturedText) {
        show(ListFragmentManager.INSTANCE.open("lead", "lead_retrieved"));
        // The floating button starts the scanner for a result. Its intent is taken and answered
        // with captured_text, and after idling the resulting screen is on top.
        top().getView().findViewById(R.id.floating_button).performClick();
        Intent scanner = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        shadowOf(mActivity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("captured_text", capturedText));
        shadowOf(Looper.getMainLooper()).idle();
        return top();
    }

    /** A lead saved with its rating through the managers, as the form saves it, during the event. */
    private long store(String name, String credential, long owner, int rating) {
        Lead lead = new Lead();
        lead.setName(name);
        lead.setCredentialId(credential);
        lead.setFromPerson(owner);
        lead.setPubDate(1527250000);
        LeadManager.save(lead);
        BookmarkManager.saveActionAsync(lead, "rating", "", rating, 1);
        // The id is read from the lead after LeadManager.save has stored it.
        return lead.getId();
    }

    private void clickSave(LeadFormFragment form) {
        // The form gets two seconds of looper time before the click, and the work the click starts
        // is idled after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        form.mLeadButtonSave.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Lead> shownLeads(LeadListFragment list) {
        // A list that is not yet added is shown first so it has a view to read.
        if (!list.isAdded()) {
            show(list);
        }
        ListView listView = (ListView) list.getView().findViewById(R.id.listView);
        // The list view wraps LeadAdapter with a header, so the adapter is unwrapped before its
        // items are read.
        LeadAdapter adapter = (LeadAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        // Waiting until mIsLoading is false makes the items read below the loaded ones.
        waitFor(() -> !list.mIsLoading);
        List<Lead> leads = new java.util.ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            leads.add(adapter.getItem(i));
        }
        return leads;
    }

    /** Opens the first lead of the list on show and deletes it, as the user confirms. */
    private void deleteTheFirstListed() {
        ListView listView = (ListView) tab(LeadListFragment.class).getView().findViewById(R.id.listView);
        // Position 1 is the first lead, because position 0 of the list view is its header.
        listView.performItemClick(null, 1, listView.getAdapter().getItemId(1));
        shadowOf(Looper.getMainLooper()).idle();
        LeadDetailFragment detail = (LeadDetailFragment) top();
        detail.onOptionsItemSelected(menu(detail).findItem(R.id.menu_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tab of the lead screen on show that is of the given class. */
    private <T extends Fragment> T tab(Class<T> type) {
        // Tabs are child fragments of the fragment on show. The first one of the type is returned,
        // and finding none fails the test.
        for (Fragment fragment : top().getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A colleague's lead, on the server only, that a pull brings to the user's team. */
    private void teamLeadOnServer() throws Exception {
        // The server's person ME gets TEAM, so a pull for the user includes the team's leads.
        serverItem("person", ME).addProperty("team", TEAM);
        // The lead is posted straight to the server as from COLLEAGUE, so the device has no copy
        // until a pull brings it.
        post("/lead", "{\"name\":\"Team Lead\",\"type\":\"lead_retrieved\",\"team\":" + TEAM + ",\"from_person\":" + COLLEAGUE + ",\"active\":1}");
    }

    /** The server answers on leads only once the latch is counted down, as a slow network would. */
    private java.util.concurrent.CountDownLatch holdLeads() throws Exception {
        java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1);
        // This holds the lead list path, with no trailing slash.
        StartApp.hold(mServer, "/api/v1_1/event/" + SLUG + "/lead", held);
        return held;
    }

    private static View row(LinearLayout cards, int card, int row) {
        // card is the child index in cardList, and row is the index in that card's
        // linearLayoutTextViews.
        return ((LinearLayout) cards.getChildAt(card).findViewById(R.id.linearLayoutTextViews)).getChildAt(row);
    }

    private Menu menu(Fragment fragment) {
        // A RoboMenu filled by the fragment's own onCreateOptionsMenu, so item visibility reflects
        // the fragment's state when this is called.
        Menu menu = new RoboMenu(mActivity);
        fragment.onCreateOptionsMenu(menu, new MenuInflater(mActivity));
        return menu;
    }

    private Fragment show(Fragment fragment) {
        mActivity.switchContent(fragment);
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    private Fragment top() {
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static boolean hasText(View view, String text) {
        ArrayList<View> found = new ArrayList<>();
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** The count shown on the report row labelled so. */
    private static String countShownFor(View report, String label) {
        ArrayList<View> found = new ArrayList<>();
        report.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // The matched label sits two levels below the row view that holds the count.
        View row = (View) found.get(0).getParent().getParent();
        return ((TextView) row.findViewById(R.id.lead_report_count)).getText().toString();
    }

    private JsonObject register(String name) throws Exception {
        // Registers an attendee with password pw. The JSON reply carries pass_hash, id and the
        // person object.
        return post("/user/attendee?skip_creation=false", "{\"name\":\"" + name + "\",\"password\":\"pw\"}").getAsJsonObject();
    }

    /** Posts straight to the server, as another device or the organiser would. */
    private com.google.gson.JsonElement post(String path, String json) throws Exception {
        // The URL joins the server's base url, the event path and the given path. The reply body
        // is parsed as JSON.
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(mServer.url()
                + "/api/v1_1/event/" + SLUG + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(json.getBytes("UTF-8"));
        return new com.google.gson.JsonParser().parse(new java.io.InputStreamReader(connection.getInputStream(), "UTF-8"));
    }

    /** The server's own record of an item, such as a person, where the organiser's team assignment lives. */
    @SuppressWarnings("unchecked")
    private JsonObject serverItem(String type, long id) throws Exception {
        Field content = EventBackendServer.class.getDeclaredField("mContent");
        content.setAccessible(true);
        // mContent maps the slug, then the type, to the server's item list. The item returned is
        // the object held in that list, so addProperty on it edits the server's content.
        for (JsonObject item : ((Map<String, Map<String, List<JsonObject>>>) content.get(mServer)).get(SLUG).get(type)) {
            if (item.get("id").getAsLong() == id) {
                return item;
            }
        }
        throw new AssertionError("no " + type + " " + id);
    }

    private static String text(int id) {
        return AppgradeApplication.getContext().getString(id);
    }

    private static int count(String tableAndWhere) {
        // tableAndWhere is pasted after FROM, so callers pass a table name with an optional WHERE
        // clause.
        android.database.Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT COUNT(*) FROM " + tableAndWhere, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }
}
