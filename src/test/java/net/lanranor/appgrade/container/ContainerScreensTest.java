/*
 * Drives the container screens through the helpers inherited from ScreenTest. containerHome stores
 * a config row and the sample sub-events, marks sub-event 900 as accessed and puts
 * ContainerHomeFragment on top. Each test then acts through click, type and open, and reads the
 * result from top(), which is the fragment on show, or from the latest toast. The last test skips
 * containerHome: it stores its own sub-events and fixes the default time zone before it opens the
 * forum list.
 */
package net.lanranor.appgrade.container;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.lanranor.R;
import net.lanranor.appgrade.login.ScreenTest;
import net.lanranor.appgrade.subevent.SubeventDetailFragment;
import net.lanranor.appgrade.subevent.SubeventFragment;
import net.lanranor.appgrade.subevent.SubeventListFragment;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.database.model.ralf.RawMeta;
import net.lanranor.database.model.ralf.RawSubevent;
import net.lanranor.model.Subevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The container home, its event codes and scanner result, the event search, and a sub-event list
 * of a type with its detail, over the sample event's sub-events.
 */
@RunWith(RobolectricTestRunner.class)
public class ContainerScreensTest extends ScreenTest {

    /** The app's event as a container of its sub-events, of which the forum was accessed. */
    private Fragment containerHome() throws Exception {
        // Stores one active config row named event_container with info 1. The home screens built
        // below read this row to show the event as a container.
        store("config", RawMeta.class, mSlug, "[{\"id\": 90, \"name\": \"event_container\", \"info\": \"1\", \"type\": \"config\", \"active\": 1}]");
        // Only the quoted value "forum" is replaced, so codes such as hairnore-autonor-forum keep
        // their text. The forum sub-events become the superevent type, which the search test opens
        // by that type.
        store("subevent", RawSubevent.class, mSlug, sample(mSlug, "subevent").replace("\"forum\"", "\"superevent\""));
        // The accessed action on sub-event 900 puts the one event into the home list between its
        // header and footer.
        BookmarkManager.saveActionAsync(Subevent.retrieveData(900, mSlug), "accessed", 1);
        mActivity.switchContent(ContainerHomeFragment.newInstance());
        return top();
    }

    @Test
    public void homeListsAccessedEventsAndOpensAnEventByItsCode() throws Exception {
        Fragment home = containerHome();
        ListView list = (ListView) home.getView().findViewById(R.id.subevent_list);
        // header, the accessed forum, footer
        assertEquals(3, list.getAdapter().getCount());

        // With the passcode field still empty, the arrow leaves the home on top.
        click(home.getView(), R.id.container_search_arrow);
        assertTrue(top() instanceof ContainerHomeFragment);
        // A code that matches nothing moves to a search screen, which carries the typed text in
        // its own input field.
        type(home.getView(), R.id.container_header_passcode, "no-such-code");
        click(home.getView(), R.id.container_search_arrow);
        View notFound = top().getView();
        assertEquals("no-such-code", text(notFound, R.id.container_search_input));

        // On the search screen a second miss does not move on; it shows the not-found toast. A
        // known passcode then opens the matching sub-event's detail.
        type(notFound, R.id.container_search_input, "still-wrong");
        click(notFound, R.id.container_search_arrow);
        assertEquals(string(R.string.container_search_passcode_not_found), ShadowToast.getTextOfLatestToast());
        type(notFound, R.id.container_search_input, "hairnore-autonor-awards");
        click(notFound, R.id.container_search_arrow);
        Fragment detail = top();
        assertTrue(detail instanceof SubeventDetailFragment);
        assertEquals("Awards night", text(detail.getView(), R.id.textViewTitle));
    }

    @Test
    public void aScannedEventOpensItsDetailAndAnEmptyScanTheEventList() throws Exception {
        Fragment home = containerHome();
        // The barcode result is fed straight to onActivityResult under the fragment's request
        // code, as the scanner would return it. The captured_text extra holds the scanned
        // passcode.
        home.onActivityResult(ContainerHomeFragment.BARCODE_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("captured_text", "hairnore-autonor-forum"));
        assertEquals("Startup forum", text(top().getView(), R.id.textViewTitle));

        // An empty capture is not treated as a miss. It opens the SubeventFragment list of events
        // instead.
        home.onActivityResult(ContainerHomeFragment.BARCODE_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("captured_text", ""));
        assertTrue(top() instanceof SubeventFragment);
    }

    @Test
    public void searchShowsMyAndGlobalEventsOrTheNotFoundTexts() throws Exception {
        containerHome();
        // The search screen holds its results list as its first child fragment. Before any search,
        // that list shows the tip text.
        Fragment search = open("subevent", "superevent");
        ContainerSubeventListFragment results = (ContainerSubeventListFragment) search.getChildFragmentManager().getFragments().get(0);
        assertEquals(string(R.string.container_search_tip_title), text(results.getView(), R.id.search_not_found_description));

        // setSearch alone does not refresh the list. update() must follow each change before the
        // adapter is read.
        results.setSearch("night");
        results.update();
        RecyclerView recycler = (RecyclerView) results.getView().findViewById(R.id.container_search_recycler_view);
        // "Global events" and the awards night
        assertEquals(2, recycler.getAdapter().getItemCount());
        results.setSearch("t");
        results.update();
        // both sections, each with its event
        assertEquals(4, recycler.getAdapter().getItemCount());

        // A search with no match shows the not-found title, and clearing the search brings the tip
        // back.
        results.setSearch("nothing like it");
        results.update();
        assertEquals(string(R.string.container_search_passcode_not_found), text(results.getView(), R.id.search_not_found_title));
        results.setSearch("");
        results.update();
        assertEquals(string(R.string.container_search_tip_title), text(results.getView(), R.id.search_not_found_description));
    }

    @Test
    public void aSubeventListOfATypeSearchesAndOpensTheDetail() throws Exception {
        // The forum runs from 08:00 on one day to 14:00 on the next.
        store("subevent", RawSubevent.class, mSlug, sample(mSlug, "subevent").replace("1799056800", "1799157600"));
        // The day count behind the subtitle depends on the default time zone, so UTC is set before
        // the list is built and the hours in the stored times fall as described above.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Fragment screen = open("subevent", "forum");
        SubeventListFragment list = (SubeventListFragment) screen.getChildFragmentManager().getFragments().get(0);
        ListView rows = (ListView) list.getView().findViewById(R.id.subevent_list);
        // With no search and no category, the list has two rows.
        assertEquals(2, rows.getAdapter().getCount());

        list.setSearch("awards");
        list.update();
        assertEquals(1, rows.getAdapter().getCount());
        // Search and category apply together: category 3 with the awards search leaves no row.
        list.setCategoryIds("3");
        list.update();
        assertEquals(0, rows.getAdapter().getCount());

        // Both filters are cleared, so row 0 is the forum again before it is clicked.
        list.setSearch("");
        list.setCategoryIds("");
        list.update();
        rows.performItemClick(null, 0, rows.getAdapter().getItemId(0));
        View detail = top().getView();
        assertEquals("Startup forum", text(detail, R.id.textViewTitle));
        // Days less than two apart show the start date alone, whether it starts before or after noon.
        assertTrue(!text(detail, R.id.textViewSubtitle2).contains(" - "));
    }
}
