/*
 * Exercises the interactive floorplan inside MainActivity with Robolectric and the libGDX map
 * view. setUp starts the local EventBackendServer, sets the event slug, stores the menu, category,
 * place and company JSON from stubs/server/data, and then builds MainActivity; tearDown stops the
 * server. Tests open the map through NavigationManager and drive it with built MotionEvents on the
 * view inside gdxView. They advance the main looper one 16 ms frame at a time and read
 * FloorplanCreator's private camera, map Pixmap, progress dialog and route by reflection. Colours
 * are checked by reading map pixels at a stand's centre.
 */
package net.lanranor.appgrade.floorplan.interactive;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import eventbackend.EventBackendServer;
import net.lanranor.AppgradeApplication;
import net.lanranor.StartApp;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawCategory;
import net.lanranor.database.model.ralf.RawCompany;
import net.lanranor.database.model.ralf.RawMenu;
import net.lanranor.database.model.ralf.RawPlace;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.model.Company;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.ResourceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloorplanTest {

    private static final String SLUG = "hairnore-autonor";
    /**
     * These are map pixel values in the int form that Pixmap.getPixel returns, for a plain stand,
     * the selected one, a favourite and a visited one.
     */
    private static final int STAND = 0x2B5F8AFF;
    private static final int SELECTED = 0xA9CE39FF;
    private static final int FAVORITE = 0xF5B519FF;
    private static final int VISITED = 0x00A69CFF;
    /**
     * Only the AStar check paints with BORDER, and it passes this value to AStar as the colour the
     * path must avoid.
     */
    private static final int BORDER = 0x414141FF;

    private EventBackendServer mServer;
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = StartApp.serve();
        AppgradeApplication.setCurrentEventSlug(SLUG);
        // raws and types are parallel arrays: entry i of one goes with entry i of the other, so
        // their order must stay matched.
        Class<?>[] raws = {RawMenu.class, RawCategory.class, RawPlace.class, RawCompany.class};
        String[] types = {"menu", "category", "place", "company"};
        for (int i = 0; i < types.length; i++) {
            // Each stub file holds a JSON array. It is wrapped as the content field so that it
            // parses as a RequestJson.
            String items = new String(Files.readAllBytes(Paths.get("stubs/server/data", SLUG, types[i] + ".json")),
                    StandardCharsets.UTF_8);
            store(types[i], raws[i], "{\"content\":" + items + "}");
        }
        // setup() runs create, start and resume, so the activity is on screen before any test
        // opens the map.
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void menuItemOpensTheMapFullyZoomedOutWithItsPlaces() {
        FloorplanCreator creator = open("floorplan", "floorplan");

        assertEquals(ResourceManager.getTitle("floorplan"), mActivity.getSupportActionBar().getTitle());
        // The map opens fully zoomed out at zoom 2, with the camera centred at x 682.
        assertEquals(2f, camera(creator).zoom, 0);
        assertEquals(682, camera(creator).position.x, 0);
        // Once the map is built, the progress dialog must have been dismissed.
        assertFalse(((ProgressDialog) ReflectionHelpers.getField(creator, "mProgress")).isShowing());
        // Pixel (2,2), near the map's corner, must be street.
        assertEquals(FloorplanCreator.STREET_COLOR, map(creator).getPixel(2, 2));
        assertEquals(STAND, pixel(creator, 300));
        // Place 304 is drawn in the service colour. It is sampled two pixels inside its rect's
        // corner, not at its centre.
        Stand room = creator.getStand(304);
        assertEquals(FloorplanCreator.SERVICE_COLOR, map(creator).getPixel((int) room.rect.x + 2, (int) room.rect.y + 2));
    }

    @Test
    public void placeLinkOpensTheMapWithThatPlaceSelected() {
        // A place link selects that stand and leaves the other stands in the plain colour.
        FloorplanCreator creator = open("place", "302");
        assertEquals(SELECTED, pixel(creator, 302));
        assertEquals(STAND, pixel(creator, 300));

        // An id with no stand keeps the map and shows the not-found toast.
        open("place", "999");
        assertEquals(ResourceManager.getString(R.string.floorplan_stand_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void panMovesWithTheFingerAndPinchZoomFollowsItWithinTheLimits() {
        OrthographicCamera camera = camera(open("floorplan", "floorplan"));

        // A drag of 300 screen pixels at zoom 2 moves the camera 600 world units, from y 1024 to
        // 1624.
        pan(0, 300);
        assertEquals(1024 + 300 * 2, camera.position.y, 0.01);

        // A second finger goes down 100 pixels from the first. Its pointer index is set in the
        // ACTION_POINTER_DOWN action bits.
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200);
        // Zoom follows the ratio of finger distances. Spreading from 100 to 200 pixels apart takes
        // zoom 2 to 1, and then to 300 apart gives 2 × 100 / 300 = 2/3.
        touch(MotionEvent.ACTION_MOVE, 50, 200, 250, 200);
        assertEquals(1f, camera.zoom, 0.001);
        touch(MotionEvent.ACTION_MOVE, 0, 200, 300, 200);
        assertEquals(2f / 3, camera.zoom, 0.001);
        // Fingers 1100 apart would give about 0.18, but the zoom is clamped to floorplan_max_zoom,
        // which shows after one rendered frame.
        touch(MotionEvent.ACTION_MOVE, -400, 200, 700, 200);
        frame();
        assertEquals(Float.parseFloat(ResourceManager.getString(R.string.floorplan_max_zoom)), camera.zoom, 0);
    }

    @Test
    public void tappedStandListsItsExhibitorsAndSetsTheRouteWhichIsDrawnOverTheStreets() {
        FloorplanCreator creator = open("floorplan", "floorplan");
        // the user leaves the app and comes back: the map is made again, in place of the first
        Pixmap first = map(creator);
        mController.pause().resume();
        // One frame must pass before the first Pixmap is found disposed.
        frame();
        assertTrue(first.isDisposed());
        // tap projects the stand through the current camera. The pan comes first, so the projected
        // point for stand 300 is reached through the view.
        pan(0, 400);
        Dialog dialog = tap(creator, 300);
        ViewGroup stack = dialog.findViewById(R.id.stack);
        assertEquals(1, stack.getChildCount());
        assertEquals("Acme Tools", ((TextView) stack.getChildAt(0).findViewById(R.id.textViewTitle)).getText().toString());
        // The dialog's from button copies the exhibitor name into the activity's from field.
        dialog.findViewById(R.id.from).performClick();
        assertEquals("Acme Tools", ((EditText) mActivity.findViewById(R.id.from)).getText().toString());

        pan(-400, 0);
        // Setting the to end starts the route search. The route appears only after several frames,
        // so waitFor polls until mPath has nodes and stand 303 is drawn selected.
        tap(creator, 303).findViewById(R.id.to).performClick();
        assertEquals("Delta Print", ((EditText) mActivity.findViewById(R.id.to)).getText().toString());
        waitFor(() -> ((ArrayList<?>) ReflectionHelpers.getField(creator, "mPath")).size() > 0
                && pixel(creator, 303) == SELECTED);
        ArrayList<Nodo> path = ReflectionHelpers.getField(creator, "mPath");
        // A node halfway along the path runs over the streets. It must be painted SELECTED as part
        // of the drawn route, and so must the start at stand 300.
        Nodo middle = path.get(path.size() / 2);
        assertEquals(SELECTED, map(creator).getPixel(middle.x, middle.y));
        assertEquals(SELECTED, pixel(creator, 300));

        // Tapping the stand again and clicking its first exhibitor row opens that company's detail
        // in the content frame.
        ViewGroup cells = tap(creator, 303).findViewById(R.id.stack);
        cells.getChildAt(0).performClick();
        frame();
        assertEquals("CompanyDetailFragment",
                mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass().getSimpleName());
    }

    @Test
    public void routeWithAnEndAwayFromTheStreetsIsNotFound() {
        // a booth inside the first room: no street beside it
        store("place", RawPlace.class, "{'content':[{'id':306,'type':'stand','name':'Booth','x':95,'y':100,'width':20,"
                + "'height':20,'floor':0,'company':[],'active':1}]}".replace('\'', '"'));
        // The booth is stored before the map opens, so it is drawn among the places.
        FloorplanCreator creator = open("floorplan", "floorplan");

        // The booth is the from end. The pan then brings stand 300 into reach for the to end,
        // which starts a search that cannot reach a street.
        tap(creator, 306).findViewById(R.id.from).performClick();
        pan(0, 400);
        tap(creator, 300).findViewById(R.id.to).performClick();
        String notFound = ResourceManager.getString(R.string.floorplan_stand_not_found);
        waitFor(() -> notFound.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void filterShowsOrHidesFavouritesAndVisitedAndClearHidesBoth() {
        // As the assertions below show, stand 300 takes company 100's favourite colour and stand
        // 301 takes company 101's visited colour.
        BookmarkManager.saveActionAsync(company(100), "favorite", 1);
        BookmarkManager.saveActionAsync(company(101), "visited", 1);
        FloorplanCreator creator = open("floorplan", "floorplan");
        assertEquals(FAVORITE, pixel(creator, 300));
        assertEquals(VISITED, pixel(creator, 301));

        // Toggling the favourite button in the filter dialog and confirming hides the favourite
        // colour, while the visited colour stays.
        mActivity.findViewById(R.id.filter_button).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.floorplan_favorite_button).performClick();
        ((android.support.v7.app.AlertDialog) filter).getButton(Dialog.BUTTON_POSITIVE).performClick();
        frame();
        assertEquals(STAND, pixel(creator, 300));
        assertEquals(VISITED, pixel(creator, 301));

        // Clear also hides the visited colour.
        mActivity.findViewById(R.id.clear_button).performClick();
        frame();
        assertEquals(STAND, pixel(creator, 301));
    }

    @Test
    public void searchedCompanyOrServiceIsSelectedOnTheMap() {
        FloorplanCreator creator = open("floorplan", "floorplan");

        // The search screen is a separate activity. search() builds it from the intent that
        // MainActivity started.
        FloorplanSearchActivity search = search();
        ((EditText) search.findViewById(R.id.floorplan_search_field)).setText("Borealis");
        pick(search, R.id.listView);
        assertEquals(SELECTED, pixel(creator, 301));
        assertEquals(STAND, pixel(creator, 300));

        // A new search screen lists services. Picking the first one selects room 304, sampled
        // inside its rect.
        pick(search(), R.id.floorplan_service_list);
        Stand room = creator.getStand(304);
        assertEquals(SELECTED, map(creator).getPixel((int) room.rect.x + 2, (int) room.rect.y + 2));
    }

    @Test
    public void parserScalesThePlacesIntoTheMapAndAStarKeepsOffTheBorders() {
        // ParserFloorplan reads the stored places without any view. Positions are scaled from 300
        // source units to the 2048-pixel map, so x 190 becomes 190 × 2048 / 300 ≈ 1297.07.
        ParserFloorplan parser = new ParserFloorplan();
        parser.parse();
        float scale = 2048f / 300;
        Stand stand = parser.mStandHashMap.get(303L);
        assertEquals(190 * scale, stand.rect.x, 0.01);
        assertEquals(40 * scale, stand.rect.height, 0.01);
        assertEquals("Delta Print", stand.getExhibitorName());
        assertEquals("Room 1", parser.mStandHashMap.get(304L).getExhibitorName());
        assertEquals(6, parser.mStandList.size());
        assertEquals(2, parser.mServiceList.size());

        // collideCircular holds 10 pixels right of the centre, inside the circle given by the
        // smaller side. It fails 5 pixels left of the rect's corner.
        assertTrue(Utils.collideCircular(stand.center.x + 10, stand.center.y, stand.center.x, stand.center.y, 1.0, stand.smallerSide));
        assertFalse(Utils.collideCircular(stand.rect.x - 5, stand.rect.y, stand.center.x, stand.center.y, 1.0, stand.smallerSide));
        assertTrue(Utils.collide(0, 0, 10, 10, 5, 5, 10, 10));
        assertFalse(Utils.collide(0, 0, 10, 10, 10, 0, 5, 5));

        // A Pixmap needs the libGDX native library. No map view is built in this test, so the
        // library is loaded here.
        GdxNativesLoader.load();
        Pixmap map = new Pixmap(64, 64, Pixmap.Format.RGBA8888);
        map.setColor(FloorplanCreator.STREET_COLOR);
        map.fill();
        // A BORDER wall 4 pixels wide runs from y 0 to 49 between start (2,2) and goal (40,2). The
        // path must go round it below y 50 and touch no BORDER pixel.
        map.setColor(BORDER);
        map.fillRectangle(20, 0, 4, 50);
        ArrayList<Nodo> path = new AStar(map, 64, 64, BORDER).calculaPath(2, 2, 40, 2);
        assertEquals(2, path.get(0).x);
        assertEquals(40, path.get(path.size() - 1).x);
        for (Nodo node : path) {
            assertNotEquals(BORDER, map.getPixel(node.x, node.y));
        }
        // Extending the wall to the full height of 64 cuts the map in two, so there is no path and
        // the result is empty.
        map.fillRectangle(20, 0, 4, 64);
        assertTrue(new AStar(map, 64, 64, BORDER).calculaPath(2, 2, 40, 2).isEmpty());
    }

    private static void store(String type, Class<?> raw, String json) {
        // The TypeToken gives RequestJson parameterised with the raw class, so the content items
        // deserialise into that class.
        RequestJson payload = new Gson().fromJson(json, TypeToken.getParameterized(RequestJson.class, raw).getType());
        InsertionContentManager.manageContent(type, payload, SLUG);
    }

    private FloorplanCreator open(String mode, String link) {
        // One frame lets the fragment build the map before its static mFloorplan is read.
        NavigationManager.INSTANCE.open(mActivity, mode, link);
        frame();
        return ReflectionHelpers.getStaticField(FloorplanFragment.class, "mFloorplan");
    }

    private FloorplanSearchActivity search() {
        mActivity.findViewById(R.id.search_button).performClick();
        // Robolectric does not launch the started activity. Only peeking leaves the request queued
        // for pick to take, and the activity is built from that intent.
        Intent intent = shadowOf(mActivity).peekNextStartedActivityForResult().intent;
        FloorplanSearchActivity search = Robolectric.buildActivity(FloorplanSearchActivity.class, intent).setup().get();
        shadowOf(search).setCurrentFocus(search.findViewById(R.id.floorplan_search_field));
        return search;
    }

    /**
     * Picks the first row of the search screen's list and hands its result back to the floorplan.
     */
    private void pick(FloorplanSearchActivity search, int listId) {
        ListView list = (ListView) search.findViewById(listId);
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        ShadowActivity result = shadowOf(search);
        assertTrue(search.isFinishing());
        // This takes the request that search() only peeked, so each search screen's result goes
        // back under the request it came from.
        ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
        shadowOf(mActivity).receiveResult(started.intent, result.getResultCode(), result.getResultIntent());
        frame();
    }

    private void pan(float dx, float dy) {
        // A drag from (160,50): one move by dx,dy and a lift, then a frame so the new camera
        // position is rendered.
        touch(MotionEvent.ACTION_DOWN, 160, 50);
        touch(MotionEvent.ACTION_MOVE, 160 + dx, 50 + dy);
        touch(MotionEvent.ACTION_UP, 160 + dx, 50 + dy);
        frame();
    }

    private Dialog tap(FloorplanCreator creator, long standId) {
        Stand stand = creator.getStand(standId);
        // The stand's y is flipped against the 2048-pixel map height before projecting.
        // Camera.project gives screen y from the bottom, so it is flipped again for the touch.
        Vector3 point = camera(creator).project(new Vector3(stand.center.x, 2048 - stand.center.y, 0));
        float y = Gdx.graphics.getHeight() - point.y;
        touch(MotionEvent.ACTION_DOWN, point.x, y);
        touch(MotionEvent.ACTION_UP, point.x, y);
        frame();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * A touch on the map's view, one x,y pair for each finger.
     */
    private void touch(int action, float... xy) {
        // Each finger takes one x,y pair, so count is half the array length, and pointer ids run
        // 0, 1 and on in that order.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The libGDX view is the first child of the gdxView container.
        View map = ((ViewGroup) mActivity.findViewById(R.id.gdxView)).getChildAt(0);
        // Down and event time are the same instant. The event has no meta or button state, x and y
        // precision of 1, and no device, edge flags, source or flags.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static OrthographicCamera camera(FloorplanCreator creator) {
        return ReflectionHelpers.getField(creator, "camera");
    }

    private static Pixmap map(FloorplanCreator creator) {
        return ReflectionHelpers.getField(creator, "map");
    }

    private static int pixel(FloorplanCreator creator, long standId) {
        Stand stand = creator.getStand(standId);
        // Reads the map at the stand's centre, truncated to whole pixels.
        return map(creator).getPixel((int) stand.center.x, (int) stand.center.y);
    }

    private static Company company(long id) {
        Company company = new Company();
        company.setId(id);
        company.setEventSlug(SLUG);
        return company;
    }

    private static void frame() {
        // One frame is 16 ms of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    private static void waitFor(BooleanSupplier done) {
        // Polls up to 500 times, each with one frame and a 10 ms real sleep, which gives other
        // threads about 5 s. The final assert fails the test if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            frame();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
