/*
 * Each test starts from an empty database and a fresh EventBackendServer, stores the sample
 * event's JSON for nine content types through InsertionContentManager, and then builds
 * MainActivity. Screens are opened through NavigationManager. The screen under test is always the
 * fragment in content_frame, looked up after the main looper has run. Helpers reach the list child
 * fragment, tap rows, find views by their text and build options menus, so the tests can check
 * counts, the kind of detail screen opened, stored bookmarks and the shown values.
 */
package net.lanranor.appgrade;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import eventbackend.EventBackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.StartApp;
import net.lanranor.appgrade.company.CompanyDetailFragment;
import net.lanranor.appgrade.entry.EntryDetailFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.ongoing.OnGoingDetailFragment;
import net.lanranor.appgrade.person.PersonDetailFragment;
import net.lanranor.appgrade.product.ProductDetailFragment;
import net.lanranor.appgrade.webview.WebViewFragment;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawCategory;
import net.lanranor.database.model.ralf.RawCompany;
import net.lanranor.database.model.ralf.RawEntry;
import net.lanranor.database.model.ralf.RawHyperlink;
import net.lanranor.database.model.ralf.RawOnGoing;
import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.database.model.ralf.RawPlace;
import net.lanranor.database.model.ralf.RawProduct;
import net.lanranor.database.model.ralf.RawWebView;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Company;
import net.lanranor.navigationmanager.NavigationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The content screens over the sample event, stored through the data layer's writers, opened in the
 * app's activity as the menu opens them (NavigationManager with the menu item's mode and link).
 */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    /**
     * Started in setUp and stopped after each test.
     */
    private EventBackendServer mServer;
    private MainActivity mActivity;
    /**
     * The app's event slug, used both to store the content and to read it back.
     */
    private String mSlug;

    @Before
    public void setUp() throws Exception {
        // serve drops the database singleton and the pending bookmark and lead sends, and points
        // ralf.host at the server, so no test sees data left by the one before.
        mServer = StartApp.serve();
        mSlug = AppgradeApplication.getAppEventSlug();
        // Calls without an explicit slug, such as ResourceManager's, read the current event, so it
        // is set to the event being stored.
        AppgradeApplication.setCurrentEventSlug(mSlug);
        // raws and types are parallel arrays: index i pairs a file name with its Raw class, for
        // example "company" with RawCompany, so both arrays must keep the same length and order.
        Class<?>[] raws = {RawCategory.class, RawPlace.class, RawCompany.class, RawPerson.class, RawProduct.class,
                RawEntry.class, RawWebView.class, RawHyperlink.class, RawOnGoing.class};
        String[] types = {"category", "place", "company", "person", "product", "entry", "webview", "hyperlink", "ongoing"};
        for (int i = 0; i < types.length; i++) {
            // Reads stubs/server/data/<slug>/<type>.json, the same directory serve hands to the
            // server.
            String items = new String(Files.readAllBytes(Paths.get("stubs/server/data", mSlug, types[i] + ".json")),
                    StandardCharsets.UTF_8);
            store(types[i], raws[i], items);
        }

        // The activity is built only after storing, so its first screen already finds the content.
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    private void store(String type, Class<?> raw, String jsonArray) {
        // Wraps the array as {"content": [...]} and parses it as RequestJson of the given raw
        // class, for example RequestJson<RawCompany>.
        RequestJson payload = new Gson().fromJson("{\"content\":" + jsonArray + "}",
                TypeToken.getParameterized(RequestJson.class, raw).getType());
        InsertionContentManager.manageContent(type, payload, mSlug);
    }

    private Fragment top() {
        // Running the looper first lets pending fragment transactions commit before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private Fragment open(String mode, String link) {
        NavigationManager.INSTANCE.open(mActivity, mode, link);
        return top();
    }

    private EntityItemListFragment list(Fragment screen) {
        // Expects the list to be the screen's first child fragment.
        return (EntityItemListFragment) screen.getChildFragmentManager().getFragments().get(0);
    }

    private ListView listView(Fragment screen) {
        return (ListView) list(screen).getView().findViewById(R.id.listView);
    }

    private Fragment tapRow(Fragment screen, int position) {
        ListView listView = listView(screen);
        // The row view is passed as null; the position and the adapter's id for it are enough for
        // the click listener.
        listView.performItemClick(null, position, listView.getAdapter().getItemId(position));
        return top();
    }

    private String text(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    private View cellWithText(Fragment screen, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        screen.getView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    private void click(View view) {
        // Climbs from the matched text view to the first clickable ancestor, which is where the
        // row or cell takes the click.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private WebView webView(Fragment screen) {
        View view = screen.getView();
        // The fragment's root is either the WebView itself or a group whose first child is the
        // WebView.
        return view instanceof WebView ? (WebView) view : (WebView) ((android.view.ViewGroup) view).getChildAt(0);
    }

    private Menu optionsMenu(Fragment screen) {
        // The PopupMenu only supplies a real Menu to inflate into; its anchor view is never shown.
        Menu menu = new PopupMenu(mActivity, new View(mActivity)).getMenu();
        screen.onCreateOptionsMenu(menu, mActivity.getMenuInflater());
        return menu;
    }

    @Test
    public void companyListSearchesFiltersFavouritesAndOpensTheDetail() {
        EntityItemFragment screen = (EntityItemFragment) open("company", "exhibitor");
        // The sample data holds 12 companies under the "exhibitor" link.
        assertEquals(12, listView(screen).getAdapter().getCount());

        list(screen).setSearch("borealis");
        list(screen).update();
        assertEquals(1, listView(screen).getAdapter().getCount());
        list(screen).setSearch("nothing like this");
        list(screen).update();
        // When a search matches nothing, the list shows empty_layout instead of rows.
        assertEquals(View.VISIBLE, list(screen).getView().findViewById(R.id.empty_layout).getVisibility());

        list(screen).setSearch("");
        list(screen).update();
        // With the search cleared, row 0 is Acme Tools, whose id is 100.
        Fragment detail = tapRow(screen, 0);
        assertTrue(detail instanceof CompanyDetailFragment);
        assertEquals("Acme Tools", text(detail, R.id.textViewTitle));

        // Favourite and visited are stored as bookmarks of the company.
        Menu menu = optionsMenu(detail);
        // Each item is selected once, which sets the bookmark to active 1; idling afterwards lets
        // the bookmark writes finish.
        detail.onOptionsItemSelected(menu.findItem(R.id.menu_favorite));
        detail.onOptionsItemSelected(menu.findItem(R.id.menu_visited));
        shadowOf(Looper.getMainLooper()).idle();
        // The lookup needs only the company's id, so an otherwise empty Company is enough.
        Company acme = new Company();
        acme.setId(100);
        assertEquals(1, Bookmark.retrieveSingleBookmarksByEntityId(acme, mSlug).get("favorite").getActive());
        assertEquals(1, Bookmark.retrieveSingleBookmarksByEntityId(acme, mSlug).get("visited").getActive());

        mActivity.getSupportFragmentManager().popBackStack();
        screen = (EntityItemFragment) top();
        // With the favourite filter on, only the company bookmarked above remains.
        list(screen).setFavorite(true);
        list(screen).update();
        assertEquals(1, listView(screen).getAdapter().getCount());
        assertEquals(100, listView(screen).getAdapter().getItemId(0));
    }

    @Test
    public void eachContentListOpensItsItemsDetail() {
        // Each pair is a menu mode and link, matched by index with the detail class expected in
        // details.
        String[][] menus = {{"person", "speaker"}, {"product", "product"}, {"entry", "news"}, {"webview", "about"}};
        Class<?>[] details = {PersonDetailFragment.class, ProductDetailFragment.class, EntryDetailFragment.class,
                WebViewFragment.class};
        for (int i = 0; i < menus.length; i++) {
            Fragment screen = open(menus[i][0], menus[i][1]);
            assertTrue(menus[i][0], listView(screen).getAdapter().getCount() > 0);
            assertEquals(details[i], tapRow(screen, 0).getClass());
        }
        // A web page item of mode "html" shows its own text.
        assertTrue(shadowOf(webView(top())).getLastLoadDataWithBaseURL().data.contains("A three day trade fair."));
    }

    @Test
    public void newsFromTheLauncherOffersNoSearchOrFilterAndAnEntrysCompanyLinkOpensTheCompany() throws Exception {
        // A launcher start downloads the event from the server, and its first screen is the news
        // list.
        mActivity = StartApp.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Fragment news = top();
        Menu menu = new MenuBuilder(mActivity);
        news.onCreateOptionsMenu(menu, mActivity.getMenuInflater());
        assertFalse(menu.findItem(R.id.menu_search).isVisible() || menu.findItem(R.id.menu_filter).isVisible());
        // Opens the first news entry, then clicks its company link cell, which leads to Borealis
        // Labs.
        click(cellWithText(tapRow(news, 0), mActivity.getString(R.string.entry_open_link)));
        assertTrue(top() instanceof CompanyDetailFragment);
        assertEquals("Borealis Labs", text(top(), R.id.textViewTitle));
    }

    @Test
    public void companyDetailLinksToItsStandSessionsProductsAndPeople() {
        // Opens company 100 by id and slug directly instead of through a menu link.
        NavigationManager.INSTANCE.open(mActivity, "company", 100L, mSlug);
        Fragment detail = top();
        assertTrue(cellWithText(detail, "Cordless drill") != null);
        assertTrue(cellWithText(detail, "Ana Lima") != null);
        assertTrue(cellWithText(detail, "http://acme.test") != null);

        // A session cell opens its detail; popping the back stack returns to the company.
        click(cellWithText(detail, "Opening talk"));
        assertTrue(top() instanceof OnGoingDetailFragment);
        mActivity.getSupportFragmentManager().popBackStack();

        click(cellWithText(top(), mActivity.getString(R.string.detail_title_local)));
        // Compared by simple name, since the class is not imported here.
        assertEquals("FloorplanFragment", top().getClass().getSimpleName());
    }

    @Test
    public void detailsLeaveOutEmptyValuesAndGiveTheSiteAScheme() {
        // Company 150 has empty phone, email, address and info, and a site without a scheme.
        store("company", RawCompany.class, "[{\"id\":150,\"type\":\"exhibitor\",\"name\":\"Zed\",\"site\":\"zed.test\","
                + "\"phone\":\"\",\"email\":\"\",\"address\":\"\",\"info\":\"\",\"active\":1}]");
        NavigationManager.INSTANCE.open(mActivity, "company", 150L, mSlug);
        Fragment detail = top();
        assertTrue(cellWithText(detail, "http://zed.test") != null);
        assertTrue(cellWithText(detail, mActivity.getString(R.string.detail_title_phone)) == null);
        assertTrue(cellWithText(detail, mActivity.getString(R.string.section_about)) == null);
        assertTrue(cellWithText(detail, mActivity.getString(R.string.section_stand)) == null);
        // With no image, the photo view is GONE.
        assertEquals(View.GONE, detail.getView().findViewById(R.id.imageCirclePhoto).getVisibility());
    }

    @Test
    public void aboutPageUnknownModeAndZoomedImage() {
        WebView about = webView(open("about_app", "about_app"));
        // Mode "about_app" loads the packaged HTML asset instead of stored content.
        assertEquals("file:///android_asset/about_app.html", shadowOf(about).getLastLoadedUrl());

        assertTrue(open("unknown_mode", "x") instanceof UnknownEntityFragment);

        // A news entry with an image, opened below by its id as the link.
        store("entry", RawEntry.class, "[{\"id\":480,\"type\":\"news\",\"name\":\"Photo\",\"image\":\"http://127.0.0.1/p.png\","
                + "\"pub_date\":1,\"active\":1}]");
        Fragment entry = open("entry", "480");
        View photo = entry.getView().findViewById(R.id.imageCirclePhoto);
        assertEquals(View.VISIBLE, photo.getVisibility());
        // Tapping the photo opens ZoomImageViewFragment with the image URL in its arguments.
        photo.performClick();
        Fragment zoom = top();
        assertTrue(zoom instanceof ZoomImageViewFragment);
        assertEquals("http://127.0.0.1/p.png", zoom.getArguments().getString("url"));
        assertFalse(zoom.getView().findViewById(R.id.zoom_image) == null);
    }
}
