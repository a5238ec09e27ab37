/*
 * Renders an interactive floorplan with libGDX. Stands parsed by ParserFloorplan are painted into
 * a BUFFER_SIZE-square Pixmap, which is uploaded to a Texture and drawn through a camera that
 * gestures pan and zoom. The map is painted in layers: street background, path border ring, stand
 * fills, favourite and visited tints read from the database, service icons, then outlines. Pixmap
 * edits only show after texture.draw copies the map. Route requests run AStar on a background
 * thread that hands the path back through the volatile drawTime flag, and render() then paints it
 * on the GL thread. Filter changes, a pending place search and redraw() likewise set fields that
 * the next render() consumes.
 */
package net.lanranor.appgrade.floorplan.interactive;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Handler;
import android.provider.BaseColumns;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Place;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

public class FloorplanCreator implements ApplicationListener {

    /**
     * Colours are RGBA8888 ints, the format that Pixmap.setColor(int) and getPixel use; these two
     * tint favourite and visited stands.
     */
    private static final int FAVORITE_COLOR = 0xF5B519FF;
    private static final int VISITED_COLOR = 0x00A69CFF;
    private static final int BORDER_SIZE = 3;
    /**
     * Set by setDarkColor() in each constructor. Being static, a newer instance overwrites the
     * values an older one uses. getBestStartPoint compares map pixels against STREET_COLOR, so the
     * background must be painted in exactly this value.
     */
    public static int STREET_COLOR;
    /**
     * Colour of the BORDER_SIZE-pixel ring that drawPathBorder leaves around each stand; it is
     * also handed to AStar.
     */
    private static int STAND_PATH_BORDER;
    private static int WALL_COLOR;
    private static int STAND_LINE_COLOR;
    public static final int SERVICE_COLOR = 0x626262FF;
    private static final int SELECTED_COLOR = 0xA9CE39FF;
    /**
     * Set true at the end of every render() call, including the call that only processes a pending
     * place search.
     */
    public static boolean doneLoading = false;
    private Context mContext;
    private ProgressDialog mProgress;
    private ProgressDialog mPathProgress;
    private boolean isMapDark;
    /**
     * OrthographicCamera zoom scales the visible area, so MAX_ZOOM_IN is the smallest allowed zoom
     * and MIN_ZOOM_OUT the largest. Both are static and overwritten by every constructor.
     */
    private static float MAX_ZOOM_IN;
    private static float MIN_ZOOM_OUT;
    private String mScreenName = "Map";
    private SpriteBatch batch;
    private BitmapFont nameFont;
    /**
     * Width and height in pixels of the square map Pixmap and Texture; it is also the world-space
     * bound for the camera position.
     */
    private int BUFFER_SIZE = 2048;
    private int screenHeight;
    private int screenWidth;
    private Pixmap map;
    private Texture texture;
    private OrthographicCamera camera;
    private Matrix4 projection;
    private Pixmap maleToiletIcon;
    private Pixmap femaleToiletIcon;
    private Pixmap unisexToiletIcon;
    private Pixmap foodIcon;
    private Pixmap defaultServiceIcon;
    private Pixmap entranceIcon;
    private Pixmap exitIcon;
    private ArrayList<Stand> mStandList = null;
    private ArrayList<Stand> mServiceList = null;
    private int textSize = 12;
    private GlyphLayout glyphLayout;
    /**
     * Keyed by stand id; the place search, the favourite and visited tints, and getStand() look
     * stands up here.
     */
    private HashMap<Long, Stand> mStandsHashMap;
    private Stand mStandFrom;
    private Stand mStandTo;
    private AStar mMyStar;
    /**
     * Replaced whole by the path thread; updatePixMap paints each node as a 5×5 square.
     */
    private ArrayList<Nodo> mPath = new ArrayList<Nodo>();
    private boolean mShowVisited = true;
    private boolean mShowFavorites = true;
    /**
     * Set by the filter setters; the next render() repaints and uploads the map, then clears it.
     */
    private boolean mUpdateFilters = false;
    /**
     * Created during construction, so it posts to the Looper of the constructing thread; the
     * toasts from drawSelected and from the path thread run there.
     */
    private final Handler mHandler = new Handler();
    /**
     * Places waiting to be highlighted; the next render() call consumes the list and sets it back
     * to null.
     */
    private List<Place> startSearchWithStand = null;
    // Set by the path thread and read by the GL thread; the path is written before it.
    private volatile boolean drawTime = false;
    private FloorplanFragment.FloorplanListener mFloorplanListener;
    /**
     * Set by redraw(); render() then uploads the map to the texture once and clears it.
     */
    private boolean renderNow;

    /**
     * zoomLimits must hold at least two values: [0] is the zoom-in limit and [1] the zoom-out
     * limit. A non-null start list makes the first render() select those places instead of drawing
     * a frame.
     */
    FloorplanCreator(Context context, List<Place> start, float[] zoomLimits, FloorplanFragment.FloorplanListener
            floorplanListener) {
        mContext = context;
        mFloorplanListener = floorplanListener;
        startSearchWithStand = start;
        MAX_ZOOM_IN = zoomLimits[0];
        MIN_ZOOM_OUT = zoomLimits[1];
        setDarkColor();
    }

    /**
     * Same as the other constructor but with no pending search, so the first render() draws a
     * normal frame.
     */
    FloorplanCreator(Context context, float[] zoomLimits, FloorplanFragment.FloorplanListener
            floorplanListener) {
        mContext = context;
        mFloorplanListener = floorplanListener;
        MAX_ZOOM_IN = zoomLimits[0];
        MIN_ZOOM_OUT = zoomLimits[1];
        setDarkColor();
    }

    /**
     * Wraps a toast in a Runnable so the GL thread or the path thread can post it to mHandler.
     */
    private Runnable showMessage(final String message) {
        return new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        };
    }
    /**
     * Assigns the colour statics that the map painting, the street probes and AStar read, so it
     * runs in the constructors, before create().
     */
    private void setDarkColor() {
        isMapDark = true;
        STREET_COLOR = 0x404040FF;
        STAND_PATH_BORDER = 0x414141FF;
        WALL_COLOR = 0x353535FF;
        STAND_LINE_COLOR = 0x404041FF;
    }

    @Override
    public void create() {

        // Parsing comes first, because the stand lists and the id map it yields feed every drawing
        // step below.
        ParserFloorplan floorplanData = new ParserFloorplan();
        floorplanData.parse();
        mServiceList = floorplanData.mServiceList;
        mStandList = floorplanData.mStandList;
        mStandsHashMap = floorplanData.mStandHashMap;

        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();

        foodIcon = new Pixmap(Gdx.files.internal("ic_food_ldpi.png"));
        unisexToiletIcon = new Pixmap(Gdx.files.internal("ic_toilet_ldpi.png"));
        defaultServiceIcon = new Pixmap(Gdx.files.internal("ic_service_ldpi.png"));
        femaleToiletIcon = new Pixmap(Gdx.files.internal("ic_toilet_female_ldpi.png"));
        maleToiletIcon = new Pixmap(Gdx.files.internal("ic_toilet_male_ldpi.png"));
        entranceIcon = new Pixmap(Gdx.files.internal("ic_entrance.png"));
        exitIcon = new Pixmap(Gdx.files.internal("ic_exit.png"));

        batch = new SpriteBatch();
        glyphLayout = new GlyphLayout();

        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("ARIALBD.TTF"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // Scales the 12-point base size by screen density; e.g. density 2.0 gives a 24-pixel font.
        parameter.size = (int) (textSize * Gdx.graphics.getDensity());
        nameFont = generator.generateFont(parameter);
        generator.dispose();

        map = new Pixmap(BUFFER_SIZE, BUFFER_SIZE, Pixmap.Format.RGBA8888);
        texture = new Texture(BUFFER_SIZE, BUFFER_SIZE, Pixmap.Format.RGBA8888);
        texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Linear);

        camera = new OrthographicCamera(screenWidth, screenHeight);
        // Starts fully zoomed out.
        camera.zoom = MIN_ZOOM_OUT;

        // The camera is placed and the map painted and uploaded before the fixed projection copy
        // and AStar are made from them.
        InitCameraPosition();
        redraw();
        texture.draw(map, 0, 0);

        // A fixed copy of the camera's projection with no view translation. render() switches to
        // it after drawing the map, so stand names are positioned in screen-centred pixels (see
        // drawExhibitorName).
        projection = new Matrix4(camera.projection);

        // GestureDetector arguments: 20 px half tap square, 0.5 s tap count interval, 2 s long
        // press, 0.15 s maximum fling delay.
        Gdx.input.setInputProcessor(new GestureDetector(20, 0.5f, 2, 0.15f, new InputHandler()));
        // Built after redraw(), so the map it receives already holds the painted floorplan,
        // including the STAND_PATH_BORDER rings.
        mMyStar = new AStar(map, BUFFER_SIZE, BUFFER_SIZE, STAND_PATH_BORDER);
    }

    private void InitCameraPosition() {
        // Integer division puts the start at (682, 1024) in world units, a third of the way across
        // and halfway up the map.
        camera.position.set(BUFFER_SIZE / 3, BUFFER_SIZE / 2, 0);
    }

    /**
     * Frees the native memory of the map, the icons, the texture, the batch and the font.
     */
    @Override
    public void dispose() {
        map.dispose();
        texture.dispose();
        batch.dispose();
        nameFont.dispose();
        foodIcon.dispose();
        unisexToiletIcon.dispose();
        defaultServiceIcon.dispose();
        femaleToiletIcon.dispose();
        maleToiletIcon.dispose();
        entranceIcon.dispose();
        exitIcon.dispose();
    }

    @Override
    public void pause() {

    }

    @Override
    public void render() {

        // A pending search takes a whole call. It repaints the map with the matched places
        // highlighted and skips the camera and drawing steps for this frame.
        if (startSearchWithStand != null) {
            ArrayList<Stand> selectedStands = new ArrayList<Stand>();
            mMyStar.resetaEstrela();

            for (Place place : startSearchWithStand) {
                // Places whose id has no stand are skipped; if none match, drawSelected shows a
                // not-found toast.
                Stand stand = mStandsHashMap.get(place.getId());
                if (stand != null) {
                    selectedStands.add(stand);
                }
            }
            drawSelected(selectedStands);
            startSearchWithStand = null;
        } else {
            // Pinches can push zoom past the limits. Clamping here, before camera.update(), keeps
            // each drawn frame inside the zoom range and the map square.
            handleCameraPosition();
            handleCameraZoom();

            GL20 gl = Gdx.graphics.getGL20();
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT
                    | (Gdx.graphics.getBufferFormat().coverageSampling ? GL20.GL_COVERAGE_BUFFER_BIT_NV : 0));
            gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            if (isMapDark)
                gl.glClearColor(0.25f, 0.25f, 0.25f, 1);
            else
                gl.glClearColor(1, 1, 1, 1);

            camera.update();
            batch.setProjectionMatrix(camera.combined);
            batch.begin();

            // A path is ready from the background thread: it is painted into the map and uploaded
            // here on the GL thread, then the flag is cleared.
            if (drawTime) {
                updatePixMap();
                drawTime = false;
            }

            if (mUpdateFilters) {
                redraw();
                texture.draw(map, 0, 0);
                mUpdateFilters = false;
            }
            // The map is drawn in world coordinates with camera.combined; names are then drawn
            // with the fixed projection.
            batch.draw(texture, 0, 0);
            batch.setProjectionMatrix(projection);
            drawContent();
            batch.end();
        }
        doneLoading = true;
        // Uploads the map after any redraw() since the last frame, for example one called from
        // showPath() or resume().
        if (renderNow) {
            texture.draw(map, 0, 0);
            renderNow = false;
        }

        // Any loading dialog is dismissed once a frame has run.
        if (mProgress != null)
            mProgress.dismiss();
    }

    /**
     * With limits 0.5 and 3, for example, a pinch to 0.2 is reset to 0.5 and one to 4 is reset to
     * 3.
     */
    private void handleCameraZoom() {
        if (camera.zoom < MAX_ZOOM_IN)
            camera.zoom = MAX_ZOOM_IN;
        else if (camera.zoom > MIN_ZOOM_OUT)
            camera.zoom = MIN_ZOOM_OUT;
    }

    /**
     * Repaints without setting renderNow and uploads the map itself. Selected stands are filled
     * over their outlines, and service stands get their icon back on the selected colour.
     */
    private void drawSelected(List<Stand> standsSelected) {
        if (standsSelected == null || standsSelected.size() == 0) {
            mHandler.post(showMessage(ResourceManager.getString(R.string.floorplan_stand_not_found)));
            return;
        }
        redrawForSelected();
        map.setColor(SELECTED_COLOR);
        for (Stand stand : standsSelected) {
            map.fillRectangle((int) stand.rect.x, (int) stand.rect.y, (int) stand.rect.width, (int) stand.rect.height);
            if (isService(stand)) {
                drawServiceStand(stand, SELECTED_COLOR);
            }
        }
        texture.draw(map, 0, 0);
    }

    /**
     * Each axis is clamped to [0, BUFFER_SIZE], so the camera centre can sit on a map edge with
     * half a screen beyond it.
     */
    private void handleCameraPosition() {
        if (camera.position.x < 0)
            camera.position.x = 0;
        if (camera.position.x > BUFFER_SIZE)
            camera.position.x = BUFFER_SIZE;
        if (camera.position.y < 0)
            camera.position.y = 0;
        if (camera.position.y > BUFFER_SIZE)
            camera.position.y = BUFFER_SIZE;
    }

    private void drawExhibitorName(Stand stand) {
        // Pixmap y grows downward, while the texture drawn at (0,0) has world y growing upward, so
        // pixmap row y sits at world BUFFER_SIZE − y. This gives the stand's top-left corner in
        // world space.
        Vector3 screenPosition = new Vector3(stand.rect.x, BUFFER_SIZE - stand.rect.y, 0);
        camera.project(screenPosition);
        int borderSize = 10;
        int textBorderSize = 5;
        // Subtracting half the screen turns the window coordinates from camera.project into the
        // screen-centred space of the fixed projection. The 10 px drop starts the text below the
        // stand's top edge.
        screenPosition.x -= screenWidth / 2;
        screenPosition.y = screenPosition.y - screenHeight / 2 - borderSize;

        if (isStandInScreen(stand, screenPosition)) {
            // On-screen size of the stand less its margins; e.g. a stand 100 px wide at zoom 0.5
            // spans 200 screen px, leaving 190 for text.
            float standWidth = stand.rect.width / camera.zoom - borderSize;
            float standHeight = stand.rect.height / camera.zoom - 20;

            String[] standName = stand.exhibitorName.split(" ");
            float textHeight = 0;
            int wordsThatFit;

            // Stops at the first word that is wider than the stand or would overflow the remaining
            // height; the words before it fit. A count of zero draws no name.
            for (wordsThatFit = 0; wordsThatFit < standName.length; wordsThatFit++) {
                // Worked case: with words 12 high and standHeight 30, the totals are 12 (fits,
                // becomes 17), then 29 (fits, becomes 34), then 46 > 30. Two words fit and
                // textHeight is 34.
                glyphLayout.setText(nameFont, standName[wordsThatFit]);
                float tempTextHeight = textHeight + glyphLayout.height;
                if (glyphLayout.width > standWidth || tempTextHeight > standHeight) {
                    break;
                } else
                    textHeight = tempTextHeight + textBorderSize;
            }

            drawWordsThatFits(screenPosition, textBorderSize, standWidth, standHeight, standName, textHeight, wordsThatFit);
        }
    }

    private void drawWordsThatFits(Vector3 screenPosition, int textBorderSize, float standWidth, float standHeight,
                                   String[] standName, float textHeight, int wordsThatFit) {
        // Centres the text block vertically by moving startY down by half the leftover height;
        // e.g. standHeight 50 and textHeight 34 start the text 8 px below the top.
        float startY = screenPosition.y - (standHeight - textHeight) / 2;
        if (wordsThatFit > 0) {
            for (int i = 0; i < wordsThatFit; i++) {
                // Each line steps down by the height left in glyphLayout from the last word
                // measured, plus 5 px. Alignment 1 centres each word across standWidth.
                nameFont.draw(batch, standName[i], screenPosition.x, startY - (glyphLayout.height + textBorderSize) * i
                        , standWidth, 1, false);
            }
        } else if (camera.zoom == MAX_ZOOM_IN) {
            // Reached only when no word fits. The exact float match holds once handleCameraZoom
            // has clamped zoom to MAX_ZOOM_IN, so the + mark shows only at full zoom-in.
            nameFont.draw(batch, "+", screenPosition.x, screenPosition.y - (standHeight - nameFont.getLineHeight()) / 2,
                    standWidth, 1, false);
        }
    }

    private boolean isStandInScreen(Stand stand, Vector3 screenPosition) {
        // Passes the stand's on-screen box, sized by dividing by zoom, and a screen box in centred
        // coordinates made 50 px taller to Utils.collide.
        return Utils.collide(screenPosition.x, screenPosition.y, stand.rect.width / camera.zoom, stand.rect.height / camera.zoom,
                -screenWidth / 2, -screenHeight / 2, screenWidth, screenHeight + 50);
    }

    private void drawImageInStand(Stand stand, Pixmap image, int color) {
        // Centres the icon on the stand; e.g. a stand at x 100 and width 40 with a 16 px icon
        // gives x = 120 − 8 = 112. The icon-sized square is filled first, so the icon sits on the
        // given colour.
        int x = (int) (stand.rect.x + stand.rect.width / 2) - image.getWidth() / 2;
        int y = (int) (stand.rect.y + stand.rect.height / 2) - image.getHeight() / 2;
        map.setColor(color);
        map.fillRectangle(x, y, image.getWidth(), image.getHeight());
        map.drawPixmap(image, x, y);
    }

    private void drawContent() {
        // Only plain stands get a name label.
        for (Stand stand : mStandList) {
            if (stand.type.equals("stand"))
                drawExhibitorName(stand);
        }
    }

    private void drawServices() {
        for (Stand stand : mServiceList)
            drawServiceStand(stand, stand.color);
    }

    private void drawServiceStand(Stand stand, int color) {
        // Walls and hidden walls are plain fills that ignore the colour argument, and hidden walls
        // take the street colour. Any unlisted type gets the generic service icon.
        switch (stand.type) {
            case "wc":
                drawImageInStand(stand, unisexToiletIcon, color);
                break;
            case "food":
                drawImageInStand(stand, foodIcon, color);
                break;
            case "f_wc":
                drawImageInStand(stand, femaleToiletIcon, color);
                break;
            case "m_wc":
                drawImageInStand(stand, maleToiletIcon, color);
                break;
            case "entrance":
                drawImageInStand(stand, entranceIcon, color);
                break;
            case "exit":
                drawImageInStand(stand, exitIcon, color);
                break;
            case "hidden_wall":
                map.setColor(STREET_COLOR);
                    map.fillRectangle((int) stand.rect.x, (int) stand.rect.y,
                            (int) stand.rect.width, (int) stand.rect.height);
                break;
            case "wall":
                map.setColor(WALL_COLOR);
                    map.fillRectangle((int) stand.rect.x, (int) stand.rect.y,
                            (int) stand.rect.width, (int) stand.rect.height);
                break;
            default:
                drawImageInStand(stand, defaultServiceIcon, color);
                break;
        }
    }

    private boolean isService(Stand stand) {
        // Any type other than "stand" counts as a service, walls included.
        return !stand.type.equals("stand");
    }

    @Override
    public void resize(int width, int height) {

    }

    /**
     * Makes the map, icons, texture, batch and font again, in place of the ones made before, and
     * routes on the new map.
     */
    @Override
    public void resume() {
        dispose();
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();

        foodIcon = new Pixmap(Gdx.files.internal("ic_food_ldpi.png"));
        unisexToiletIcon = new Pixmap(Gdx.files.internal("ic_toilet_ldpi.png"));
        defaultServiceIcon = new Pixmap(Gdx.files.internal("ic_service_ldpi.png"));
        femaleToiletIcon = new Pixmap(Gdx.files.internal("ic_toilet_female_ldpi.png"));
        maleToiletIcon = new Pixmap(Gdx.files.internal("ic_toilet_male_ldpi.png"));
        entranceIcon = new Pixmap(Gdx.files.internal("ic_entrance.png"));
        exitIcon = new Pixmap(Gdx.files.internal("ic_exit.png"));

        batch = new SpriteBatch();
        glyphLayout = new GlyphLayout();

        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("ARIALBD.TTF"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.size = (int) (textSize * Gdx.graphics.getDensity());
        nameFont = generator.generateFont(parameter);
        generator.dispose();

        map = new Pixmap(BUFFER_SIZE, BUFFER_SIZE, Pixmap.Format.RGBA8888);
        texture = new Texture(BUFFER_SIZE, BUFFER_SIZE, Pixmap.Format.RGBA8888);
        texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Linear);

        // The empty map is uploaded before redraw() paints it. redraw() sets renderNow, so the
        // next render() uploads the painted map.
        texture.draw(map, 0, 0);

        redraw();
        // A new AStar is built because the previous one was given the map object disposed above.
        mMyStar = new AStar(map, BUFFER_SIZE, BUFFER_SIZE, STAND_PATH_BORDER);
    }

    /**
     * Works on new Stand objects built from the same fields, with rects grown by 3 px
     * (BORDER_SIZE) on each side. For a rect at y 100 and height 40, this gives y 97 and height
     * 46, so the lower probe row is 144, past the ring that drawPathBorder paints on rows 97–142.
     */
    private Point[] getStartPoint2D(Stand standTo, Stand standFrom) {
        Stand widenedTo = new Stand(standTo.coordinate, standTo.standId, standTo.exhibitorId, standTo.exhibitorName,
                standTo.type, standTo.floor, standTo.color);
        Stand widenedFrom = new Stand(standFrom.coordinate, standFrom.standId, standFrom.exhibitorId, standFrom.exhibitorName,
                standFrom.type, standFrom.floor, standFrom.color);
        widenedTo.rect.x -= 3;
        widenedTo.rect.y -= 3;
        widenedTo.rect.width += 6;
        widenedTo.rect.height += 6;
        widenedFrom.rect.x -= 3;
        widenedFrom.rect.y -= 3;
        widenedFrom.rect.width += 6;
        widenedFrom.rect.height += 6;
        Integer[] orderFrom = new Integer[4];
        Integer[] orderTo = new Integer[4];
        // Each stand first tries the horizontal side facing the other stand, then the vertical
        // side facing it, then the two opposite sides. E.g. From at x 100 and To at x 500 gives
        // From right first and To left first; equal coordinates fall to the else branches.
        if (widenedFrom.rect.x < widenedTo.rect.x) {
            orderFrom[0] = 1;
            orderFrom[2] = 3;

            orderTo[0] = 3;
            orderTo[2] = 1;
        } else {
            orderFrom[0] = 3;
            orderFrom[2] = 1;

            orderTo[0] = 1;
            orderTo[2] = 3;
        }

        if (widenedFrom.rect.y < widenedTo.rect.y) {
            orderFrom[1] = 0;
            orderFrom[3] = 2;

            orderTo[1] = 2;
            orderTo[3] = 0;
        } else {
            orderFrom[1] = 2;
            orderFrom[3] = 0;

            orderTo[1] = 0;
            orderTo[3] = 2;
        }

        Point startPointTo = getBestStartPoint(orderTo, widenedTo);
        Point startPointFrom = getBestStartPoint(orderFrom, widenedFrom);

        // The result holds To first, then From, the order in which createPath reads it.
        return new Point[]{startPointTo, startPointFrom};
    }

    // Sides: 0 = below, 1 = right, 2 = above, 3 = left; returns the first side point lying on the street
    private Point getBestStartPoint(Integer[] order, Stand stand) {
        // Each probe is the middle of that side, one pixel beyond the rect; null comes back when
        // no probe hits the street.
        for (int side : order) {
            switch (side) {
                case 0: {
                    int x = (int) (stand.rect.x + stand.rect.width / 2);
                    int y = (int) (stand.rect.y + stand.rect.height + 1);
                    if (map.getPixel(x, y) == STREET_COLOR)
                        return new Point(x, y);
                    break;
                }
                case 1: {
                    int x = (int) (stand.rect.x + stand.rect.width + 1);
                    int y = (int) (stand.rect.y + stand.rect.height / 2);
                    if (map.getPixel(x, y) == STREET_COLOR)
                        return new Point(x, y);
                    break;
                }
                case 2: {
                    int x = (int) (stand.rect.x + stand.rect.width / 2);
                    int y = (int) (stand.rect.y - 1);
                    if (map.getPixel(x, y) == STREET_COLOR)
                        return new Point(x, y);
                    break;
                }
                case 3: {
                    int x = (int) (stand.rect.x - 1);
                    int y = (int) (stand.rect.y + stand.rect.height / 2);
                    if (map.getPixel(x, y) == STREET_COLOR)
                        return new Point(x, y);
                    break;
                }
                default:
                    break;
            }
        }
        return null;
    }

    private Thread createPath() {
        return new Thread() {
            @Override
            public void run() {
                // Runs off the GL thread and reads mStandTo and mStandFrom as they were set before
                // showPath().
                Point[] standsPoints = getStartPoint2D(mStandTo, mStandFrom);
                Point startPointTo = standsPoints[0];
                Point startPointFrom = standsPoints[1];
                if (startPointTo != null && startPointFrom != null) {
                    // Arguments go From first, then To.
                    mPath = mMyStar.calculaPath(startPointFrom.x, startPointFrom.y, startPointTo.x, startPointTo.y);
                    drawTime = true;
                } else {
                    // When either stand has no street access, both selections are dropped and a
                    // not-found toast is posted to mHandler's thread.
                    mStandFrom = null;
                    mStandTo = null;
                    if (mPathProgress != null)
                        mPathProgress.dismiss();
                    mHandler.post(showMessage(mContext.getString(R.string.floorplan_stand_not_found)));
                }
            }
        };
    }

    /**
     * Shows the progress dialog, then repaints the map to remove any earlier path (redraw also
     * sets renderNow), then starts the search. updatePixMap dismisses the dialog once the path is
     * drawn.
     */
    public void showPath() {
        setPathProgressDialog();
        redraw();
        createPath().start();
    }

    /**
     * Runs on the GL thread after the path thread sets drawTime. The map is repainted, then the
     * path squares and the two stands are painted in the selected colour. Outlines and services
     * are drawn again last so they stay on top of the path.
     */
    private void updatePixMap() {
        redraw();
        map.setColor(SELECTED_COLOR);
        for (Nodo p : mPath) {
            map.fillRectangle(p.x, p.y, 5, 5);
        }

        map.setColor(SELECTED_COLOR);
        if (mStandFrom != null) {
            map.fillRectangle((int) (mStandFrom.rect.x + 1), (int) (mStandFrom.rect.y + 1), (int) (mStandFrom.rect.width - 1),
                    (int) (mStandFrom.rect.height - 1));
        }
        if (mStandTo != null)
            map.fillRectangle((int) (mStandTo.rect.x + 1), (int) (mStandTo.rect.y + 1), (int) (mStandTo.rect.width - 1),
                    (int) (mStandTo.rect.height - 1));

        drawMapLinesGrid();
        drawServices();
        texture.draw(map, 0, 0);

        if (mPathProgress != null)
            mPathProgress.dismiss();
    }

    /**
     * Only plain stands get an outline, one pixel wide along the rect's edge.
     */
    private void drawMapLinesGrid() {
        map.setColor(STAND_LINE_COLOR);
        for (Stand stand : mStandList) {
            if (stand.type.equals("stand"))
                map.drawRectangle((int) stand.rect.x, (int) stand.rect.y, (int) stand.rect.width,
                        (int) stand.rect.height);
        }

    }

    /**
     * Later layers overwrite earlier ones, so a stand that is both favourite and visited shows the
     * visited colour, and icons and outlines sit on top. Setting renderNow makes the next render()
     * upload the result.
     */
    public void redraw() {
        drawFloorplanBackground();
        drawPathBorder();
        drawStands();
        if (mShowFavorites) {
            drawFavorites();
        }
        if (mShowVisited) {
            drawVisited();
        }
        drawServices();
        drawMapLinesGrid();
        renderNow = true;
    }

    /**
     * Same layers as redraw() but without setting renderNow; drawSelected uploads the map itself.
     */
    public void redrawForSelected() {
        drawFloorplanBackground();
        drawPathBorder();
        drawStands();
        if (mShowFavorites) {
            drawFavorites();
        }
        if (mShowVisited) {
            drawVisited();
        }
        drawServices();
        drawMapLinesGrid();
    }

    /**
     * Paints the same layers as redraw() but keeps the current background and leaves renderNow
     * unset, so the result shows only after a later texture.draw.
     */
    public void redrawForMap() {
        drawPathBorder();
        drawStands();
        if (mShowFavorites) {
            drawFavorites();
        }
        if (mShowVisited) {
            drawVisited();
        }
        drawServices();
        drawMapLinesGrid();
    }

    private void drawFloorplanBackground() {
        map.setColor(STREET_COLOR);
        map.fillRectangle(0, 0, map.getWidth(), map.getHeight());
    }

    private void drawStands() {

        for (Stand stand : mStandList) {
            map.setColor(stand.color);
            map.fillRectangle((int) stand.rect.x, (int) stand.rect.y, (int) stand.rect.width, (int) stand.rect.height);
        }
    }

    /**
     * Fills each stand's rect grown by BORDER_SIZE on every side; drawStands then covers the
     * middle, leaving a 3 px ring. E.g. rect (10, 10, 40, 20) becomes (7, 7, 46, 26).
     */
    private void drawPathBorder() {
        for (Stand stand : mStandList) {
            map.setColor(STAND_PATH_BORDER);
            map.fillRectangle((int) stand.rect.x - BORDER_SIZE, (int) stand.rect.y - BORDER_SIZE,
                    (int) stand.rect.width + BORDER_SIZE * 2, (int) stand.rect.height + BORDER_SIZE * 2);
        }
    }

    private void drawFavorites() {
        // Each cursor row's _ID is used as a stand id, and rows with no matching stand are
        // skipped. The cursor is read to the end and then closed.
        Cursor cursor = AppgradeDatabase.getInstance().retrieveAllFavoriteCompaniesWithPlace();
        long idStand;
        Stand stand;
        map.setColor(FAVORITE_COLOR);
        while (cursor.moveToNext()) {
            idStand = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
            stand = mStandsHashMap.get(idStand);

            if (stand != null)
                map.fillRectangle((int) stand.rect.x, (int) stand.rect.y, (int) stand.rect.width,
                        (int) stand.rect.height);
        }
        cursor.close();
    }

    private void drawVisited() {
        // Same lookup as drawFavorites. It runs after that method in the redraw methods, so
        // visited wins over favourite.
        Cursor cursor = AppgradeDatabase.getInstance().retrieveAllVisitedCompaniesWithPlace();
        long idStand;
        Stand stand;
        map.setColor(VISITED_COLOR);
        while (cursor.moveToNext()) {
            idStand = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
            stand = mStandsHashMap.get(idStand);
            if (stand != null)
                map.fillRectangle((int) stand.rect.x, (int) stand.rect.y, (int) stand.rect.width,
                        (int) stand.rect.height);
        }
        cursor.close();
    }

    /**
     * Every callback returns false. The handlers only move the camera, change zoom or report taps,
     * and render() applies the zoom and position limits.
     */
    class InputHandler implements GestureDetector.GestureListener {

        // The zoom when the last finger went down, i.e. when the current pinch started.
        private float zoomAtPinchStart;

        @Override
        public boolean touchDown(float x, float y, int pointer, int button) {
            zoomAtPinchStart = camera.zoom;
            return false;
        }

        @Override
        public boolean tap(float x, float y, int count, int button) {

            Vector3 touchPoint = new Vector3(x, y, 0);
            // Converts the touch into world coordinates; y is then flipped with BUFFER_SIZE − y,
            // the same flip that drawExhibitorName applies the other way.
            camera.unproject(touchPoint);

            // The first stand in list order that matches is reported, and the search stops there.
            for (Stand stand : mStandList) {

                if (Utils.collideCircular(touchPoint.x, BUFFER_SIZE - touchPoint.y, stand.center.x, stand.center.y, 1.0,
                        stand.smallerSide)) {
                        mFloorplanListener.onStandClick(stand);
                        break;
                }
            }
            return false;
        }

        @Override
        public boolean longPress(float x, float y) {
            return false;
        }

        @Override
        public boolean fling(float velocityX, float velocityY, int button) {
            return false;
        }

        @Override
        public boolean pan(float x, float y, float deltaX, float deltaY) {
            Vector3 newPosition = new Vector3(camera.position);
            // Screen y grows downward and world y upward, hence the sign flip, and scaling by zoom
            // keeps the map moving with the finger. E.g. deltaX 10 at zoom 2 lowers camera x by
            // 20.
            newPosition.add(-deltaX * camera.zoom, deltaY * camera.zoom, 0);
            // A move that would end outside [0, BUFFER_SIZE] on either axis is dropped whole
            // rather than clamped.
            if (!((newPosition.x < 0) || (newPosition.x > BUFFER_SIZE) || (newPosition.y < 0) || (newPosition.y > BUFFER_SIZE))) {
                camera.position.set(newPosition);
            }
            return false;
        }

        @Override
        public boolean panStop(float x, float y, int pointer, int button) {
            return false;
        }

        @Override
        public boolean zoom(float initialDistance, float distance) {
            // Scales the zoom at pinch start by the inverse of the finger-distance ratio; e.g.
            // start zoom 2 with fingers spreading from 100 to 200 px gives 1, which is closer in.
            float ratio = initialDistance / distance;
            camera.zoom = zoomAtPinchStart * ratio;
            return false;
        }

        @Override
        public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1,
                             Vector2 pointer2) {
            return false;
        }

        @Override
        public void pinchStop() {

        }
    }

    /**
     * The next render() consumes this list and highlights its places.
     */
    void startWithStandToSearch(ArrayList<Place> places) {
        startSearchWithStand = places;
    }

    /**
     * Both filter setters only set flags; the next render() repaints and uploads the map.
     */
    void showVisitedStands(boolean show) {
        mShowVisited = show;
        mUpdateFilters = true;
    }

    void showFavoritedStands(boolean show) {
        mShowFavorites = show;
        mUpdateFilters = true;
    }

    /**
     * The previous start stand is repainted in its own colour and uploaded at once; its favourite
     * or visited tint comes back with the next redraw().
     */
    void setStandFrom(Stand stand) {
        if (mStandFrom != null)
            clearStand(mStandFrom);
        mStandFrom = stand;
    }

    void setStandTo(Stand stand) {
        if (mStandTo != null)
            clearStand(mStandTo);
        mStandTo = stand;
    }

    private void clearStand(Stand stand) {
        map.setColor(stand.color);
        map.fillRectangle((int) stand.rect.x, (int) stand.rect.y, (int) stand.rect.width, (int) stand.rect.height);
        texture.draw(map, 0, 0);
    }

    /**
     * Replaces any dialog still showing, and render() dismisses it after the next frame. Without a
     * context, nothing is shown.
     */
    void setProgressDialog() {
        if (mContext != null) {
            if (mProgress != null)
                mProgress.dismiss();
            mProgress = ProgressDialog.show(mContext, null, ResourceManager.getString(R.string.loading_message),
                    true);
        }
    }

    /**
     * Dismissed by updatePixMap once the path is painted, or by the path thread when no street
     * access is found.
     */
    private void setPathProgressDialog() {
        if (mContext != null) {
            if (mPathProgress != null)
                mPathProgress.dismiss();
            mPathProgress = ProgressDialog.show(mContext, null, ResourceManager.getString(R.string.floorplan_calculating),
                    true);
        }
    }

    /**
     * Returns null when no stand has this id.
     */
    Stand getStand(long standId) {
        return mStandsHashMap.get(standId);
    }
}
