/*
 * Embeds a libGDX floorplan renderer, FloorplanCreator, in a fragment and wires the Android
 * controls around it. configure builds the creator from the place list given to newInstance, or
 * without one when there is none, and hands it zoomLimits and floorplanListener. Search, route
 * origin and route destination each start FloorplanSearchActivity, with request codes 200, 201 and
 * 202. onActivityResult turns the returned company id, or place type and info, into Place ids,
 * then either highlights them on the map or sets a route end. Route ends are kept in standFrom and
 * standTo, and showPath passes them on only once both are set. Tapping a stand opens a dialog that
 * lists its companies and can make it the route origin or destination.
 */
package net.lanranor.appgrade.floorplan.interactive;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Floorplan;
import net.lanranor.model.Place;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.BitmapUtils;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BottomImageButton;
import net.lanranor.views.ColoredImageView;

@SuppressWarnings("deprecation")
public class FloorplanFragment extends AndroidFragmentApplication {
    /**
     * Bundle key under which newInstance stores the place list. Despite its value, the stored
     * entry is the whole list.
     */
    private static final String PLACE_LIST = "standId";

    private AppgradeDatabase mDatabase;
    private String mScreenName = "Floorplan";

    /**
     * Static, so it is shared by every instance of this fragment. Each configure replaces it, and
     * the listeners and onActivityResult always act on the latest one.
     */
    private static FloorplanCreator mFloorplan;
    /**
     * Kept across onCreateView calls so that inflating, binding and configure happen only once for
     * this fragment instance.
     */
    private View mView;
    /**
     * Filter toggles, both starting true. The filter dialog flips them, but they reach mFloorplan
     * only when its positive button is pressed.
     */
    private boolean mShowFavorite = true;
    private boolean mShowVisited = true;
    /**
     * Route ends. They stay null until chosen through search results or the stand dialog.
     */
    private Stand standFrom = null;
    private Stand standTo = null;

    @Bind(R.id.floorplan_route) public LinearLayout floorplanRoute;
    @Bind(R.id.floorplan_navigation) public LinearLayout floorplanNavigation;
    @Bind(R.id.from) public EditText editFrom;
    @Bind(R.id.to) public EditText editTo;

    @Bind(R.id.make_route) public ImageButton makeRoute;

    @Bind(R.id.search_button) public BottomImageButton searchButton;
    @Bind(R.id.route_button) public BottomImageButton routeButton;
    @Bind(R.id.filter_button) public BottomImageButton filterButton;
    @Bind(R.id.clear_button) public BottomImageButton clearButton;

    /**
     * The most recent stand dialog. It is assigned inside the posted runnable in onStandClick, and
     * the dialog's own buttons and cells dismiss it.
     */
    private AlertDialog alertDialog;
    private float[] zoomLimits;

    //Inicializa uma instancia do fragment e passa a lista de stand id para ser desenhado
    public static FloorplanFragment newInstance(ArrayList<Place> placeList) {
        FloorplanFragment mapFragment = new FloorplanFragment();
        // Supply parameters as an argument.
        Bundle args = new Bundle();
        args.putSerializable(PLACE_LIST, placeList);
        mapFragment.setArguments(args);
        return mapFragment;
    }

    /**
     * zoomLimits[0] takes the floorplan_max_zoom string and zoomLimits[1] the floorplan_min_zoom
     * string. FloorplanCreator receives them in that order. A string that is not a number makes
     * parseFloat throw.
     */
    private void setZoomLimits() {
        Float maxZoomIn = Float.parseFloat(ResourceManager.getString(R.string.floorplan_max_zoom));
        Float minZoomOut = Float.parseFloat(ResourceManager.getString(R.string.floorplan_min_zoom));
        zoomLimits = new float[]{maxZoomIn,minZoomOut};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDatabase = AppgradeDatabase.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // On later calls, for example when the fragment returns from the back stack, the same view
        // is returned without binding or building the map again.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_floorplan, container, false);
            ButterKnife.bind(this, mView);
            configure();
        }

        return mView;
    }

    private void configure() {

        setHasOptionsMenu(true);
        // This must run before the FloorplanCreator is built, because the creator receives
        // zoomLimits.
        setZoomLimits();

        // Both bars take the app's main color.
        floorplanRoute.setBackgroundColor(AppgradeApplication.mainColor);
        floorplanNavigation.setBackgroundColor(AppgradeApplication.mainColor);

        BitmapUtils.tintCompoundColoredDrawables(editFrom, this.getResources().getColor(android.R.color.black));
        BitmapUtils.tintCompoundColoredDrawables(editTo, this.getResources().getColor(android.R.color.black));

        editFrom.setHint(ResourceManager.getString(R.string.floorplan_origin_choose));
        editTo.setHint(ResourceManager.getString(R.string.floorplan_destination_choose));

        // The unchecked cast relies on newInstance having stored an ArrayList<Place> under
        // PLACE_LIST.
        ArrayList<Place> placeList = null;
        if (getArguments() != null) {
            placeList = (ArrayList<Place>) getArguments().getSerializable(PLACE_LIST);
        }

        // If the fragment is created with arguments
        if (placeList != null) {
            mFloorplan = new FloorplanCreator(getActivity(), placeList, zoomLimits, floorplanListener);
        } else {
            mFloorplan = new FloorplanCreator(getActivity(), zoomLimits, floorplanListener);
        }

        // Clear the parameters.
        if (getArguments() != null) {
            // Nulling the entry means that any later configure on this fragment, including one
            // after its arguments are restored, uses the constructor without a list.
            getArguments().putSerializable(PLACE_LIST, null);
        }

        if (mFloorplan != null)
            mFloorplan.setProgressDialog();

        // Besides attaching listeners, this call creates the libGDX view from mFloorplan, so it
        // has to run after mFloorplan is assigned.
        setButtonsListeners();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // The host activity must be a BaseActivity, or this cast throws.
        BaseActivity base = (BaseActivity) getActivity();

        String floorplanTitle = ResourceManager.getTitle(Floorplan.retrieveFloorplanType());
        base.configureActionBar(floorplanTitle);

        Analytics.trackPage(mScreenName, "floorplan", Floorplan.retrieveFloorplanType());
    }

    @Override
    public void onStart() {

        ((BaseActivity) getActivity()).setBannerBehavior(View.GONE);
        // The banner is hidden before super.onStart runs.
        super.onStart();
    }

    private void setButtonsListeners() {

        // initializeForView turns mFloorplan into a rendering view using a default configuration.
        // That view is then placed inside the gdxView frame.
        View view = initializeForView(mFloorplan, new AndroidApplicationConfiguration());
        FrameLayout layout = (FrameLayout) mView.findViewById(R.id.gdxView);
        layout.addView(view);

        // Three outcomes are possible: with no stands the whole navigation bar is hidden; with the
        // floorplan_route_disable flag only the route button is hidden; with stands but no
        // exhibitors linked to them the bar is hidden further down.
        if (!Floorplan.hasStands()) {
            // If in the database possesses no stand, hide the navigation buttons.
            floorplanNavigation.setVisibility(View.GONE);
        } else {
            //See if the route of stands will be enabled for this project
            if (ResourceManager.getFlag("floorplan_route_disable")) {
                routeButton.setVisibility(View.GONE);
            } else {
                routeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRouteView();
                    }
                });
                // The listener returns true for every event, so the EditText never takes focus or
                // opens a keyboard. Acting only on ACTION_DOWN starts one search per tap, with 201
                // marking the origin.
                editFrom.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            startActivityForResult(new Intent(getActivity(), FloorplanSearchActivity.class), 201);
                        }
                        return true;
                    }
                });
                editTo.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // Request code 202 marks the result as the route destination in
                            // onActivityResult.
                            startActivityForResult(new Intent(getActivity(), FloorplanSearchActivity.class), 202);
                        }
                        return true;
                    }
                });
                // Nothing happens until both route ends are set, because showPath checks both.
                makeRoute.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPath();
                    }
                });
            }
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides both highlight kinds and redraws. mShowFavorite and mShowVisited keep
                    // their values, so the next filter dialog still shows the earlier toggles.
                    mFloorplan.setProgressDialog();
                    mFloorplan.showFavoritedStands(false);
                    mFloorplan.showVisitedStands(false);
                    mFloorplan.redraw();
                }
            });

            if (mDatabase.hasExhibitorsWithStands()) {
                filterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFilterDialog();
                    }
                });
                searchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Request code 200 is the plain search. Its result highlights the matching
                        // places instead of setting a route end.
                        startActivityForResult(new Intent(getActivity(), FloorplanSearchActivity.class), 200);
                    }
                });
            } else {
                // If in the database possesses no exhibitor linked to stand, hide the navigation buttons.
                floorplanNavigation.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each icon flips its flag and image at once. Only the positive button pushes both flags to
     * mFloorplan, so closing the dialog another way leaves the map unchanged while the flags stay
     * flipped.
     */
    private void showFilterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_floorplan_filter, null);
        builder.setView(view);

        builder.setTitle(ResourceManager.getString(R.string.floorplan_filter_title));
        builder.setPositiveButton(ResourceManager.getString(R.string.floorplan_filter_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mFloorplan.showFavoritedStands(mShowFavorite);
                mFloorplan.showVisitedStands(mShowVisited);
            }
        });

        ((TextView) view.findViewById(R.id.floorplan_favorite_text)).setText(ResourceManager.getString(R.string.floorplan_filter_favorite));
        final ImageButton favorite = (ImageButton) view.findViewById(R.id.floorplan_favorite_button);
        favorite.setImageDrawable(getResources().getDrawable((mShowFavorite) ? R.drawable.btn_floorplan_favorite : R.drawable.btn_floorplan_favorite_off));
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowFavorite = !mShowFavorite;
                favorite.setImageDrawable(getResources().getDrawable((mShowFavorite) ? R.drawable.btn_floorplan_favorite : R.drawable.btn_floorplan_favorite_off));
            }
        });

        ((TextView) view.findViewById(R.id.floorplan_visited_text)).setText(ResourceManager.getString(R.string.floorplan_filter_visited));
        final ImageButton visited = (ImageButton) view.findViewById(R.id.floorplan_visited_button);
        visited.setImageDrawable(getResources().getDrawable((mShowVisited) ? R.drawable.btn_floorplan_visited : R.drawable.btn_floorplan_visited_off));
        visited.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowVisited = !mShowVisited;
                visited.setImageDrawable(getResources().getDrawable((mShowVisited) ? R.drawable.btn_floorplan_visited : R.drawable.btn_floorplan_visited_off));
            }
        });

        builder.show();
    }

    /**
     * Toggles the route bar between GONE and VISIBLE on each press of the route button.
     */
    private void showRouteView() {
        if (floorplanRoute.getVisibility() == View.GONE) {
            floorplanRoute.setVisibility(View.VISIBLE);
        } else {
            floorplanRoute.setVisibility(View.GONE);
        }
    }

    /**
     * The stand must be non-null because its exhibitor name is read. Calling showPath here draws
     * the route as soon as the second end is chosen.
     */
    private void setStandFrom(Stand stand) {
        standFrom = stand;
        editFrom.setText(stand.getExhibitorName());
        showPath();
    }

    private void setStandTo(Stand stand) {
        standTo = stand;
        editTo.setText(stand.getExhibitorName());
        showPath();
    }

    /**
     * The route is sent to mFloorplan only when both ends are set. Otherwise the call does
     * nothing.
     */
    private void showPath() {
        if (standFrom != null && standTo != null) {
            mFloorplan.setStandFrom(standFrom);
            mFloorplan.setStandTo(standTo);
            mFloorplan.showPath();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<Place> placeList = new ArrayList<Place>();
            Cursor placeCursor = null;

            // The company id is checked first. When neither kind of extra is present, placeCursor
            // stays null and placeList stays empty.
            if (data.hasExtra("companyId")) { // If the result is from a exhibitor selection

                long companyId = data.getExtras().getLong("companyId");
                placeCursor = mDatabase.retrievePlaceByCompanyId(companyId);
            } else if (data.hasExtra("placeType") && data.hasExtra("placeInfo")) { // If the result from another type

                String type = data.getExtras().getString("placeType");
                String info = data.getExtras().getString("placeInfo");

                placeCursor = mDatabase.retrievePlaceByTypeAndInfo(type, info);
            }

            Place place;

            if (placeCursor != null) {
                // Only the _id column is read, so each Place carries nothing but its id.
                while (placeCursor.moveToNext()) {
                    place = new Place();
                    place.setId(placeCursor.getLong(placeCursor.getColumnIndex("_id")));

                    placeList.add(place);
                }
                placeCursor.close();
            }

            // A search result is used only once FloorplanCreator.doneLoading is true. Otherwise it
            // is dropped.
            if (requestCode == 200) {
                // If the stands is already created
                if (FloorplanCreator.doneLoading) {
                    mFloorplan.startWithStandToSearch(placeList);
                }
            } else { // Its a route search.
                // Only the first matching place becomes the route end, so this branch relies on at
                // least one match.
                place = placeList.get(0);

                Stand stand = mFloorplan.getStand(place.getId());

                // A request code other than 201 or 202 falls through here without effect.
                if (requestCode == 201) {
                    setStandFrom(stand);
                } else if (requestCode == 202) {
                    setStandTo(stand);
                }
            }
        }
    }

    /**
     * Built when the fragment object is constructed, so it is already set when configure passes it
     * to FloorplanCreator.
     */
    private FloorplanListener floorplanListener = new FloorplanListener() {
        @Override
        public void onStandClick(final Stand stand) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_floorplan_stand, null);

            ((TextView) view.findViewById(R.id.stand_route))
                    .setText(ResourceManager.getString(R.string.floorplan_stand_direction));

            ((TextView) view.findViewById(R.id.stand_detail))
                    .setText(ResourceManager.getString(R.string.floorplan_stand_detail));

            Button fromButton = (Button) view.findViewById(R.id.from);
            Button toButton = (Button) view.findViewById(R.id.to);
            fromButton.setText(ResourceManager.getString(R.string.floorplan_origin));
            fromButton.setTextColor(AppgradeApplication.listSectionColor);
            toButton.setText(ResourceManager.getString(R.string.floorplan_destination));
            toButton.setTextColor(AppgradeApplication.listSectionColor);

            BitmapUtils.tintCompoundColoredDrawables(fromButton, AppgradeApplication.listSectionColor);
            BitmapUtils.tintCompoundColoredDrawables(toButton, AppgradeApplication.listSectionColor);

            fromButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Makes this stand the route origin, which may draw the route right away, then
                    // closes the dialog.
                    setStandFrom(stand);
                    alertDialog.dismiss();
                }
            });
            toButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setStandTo(stand);
                    alertDialog.dismiss();
                }
            });

            LinearLayout stack = (LinearLayout) view.findViewById(R.id.stack);

            View cell;
            TextView textViewTitle;
            View textViewContent;
            ColoredImageView imageIcon;
            // Adds one cell for each company returned for this stand id. Tapping a cell opens that
            // company through NavigationManager and closes the dialog.
            Cursor cursor = AppgradeDatabase.getInstance().retrieveCompanyByStandId(stand.standId);

            while (cursor.moveToNext()) {
                // Read into a final local so that each cell's listener keeps its own row's id
                // after the cursor moves on.
                final long companyId = cursor.getLong(cursor.getColumnIndex("_id"));
                cell = inflater.inflate(R.layout.card_cell_detail_full, null);

                textViewTitle = (TextView) cell.findViewById(R.id.textViewTitle);
                textViewTitle.setText(cursor.getString(cursor.getColumnIndex("name")));

                textViewContent = cell.findViewById(R.id.textViewContent);
                textViewContent.setVisibility(View.GONE);

                imageIcon = (ColoredImageView) cell.findViewById(R.id.imageViewAction);
                imageIcon.setImageResource(ResourceManager.getDetailIcon("exhibitor"));

                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NavigationManager.INSTANCE.open((BaseActivity) getActivity(), "company", companyId);

                        alertDialog.dismiss();
                    }
                });

                stack.addView(cell);
            }
            cursor.close();

            // Places whose type is not "stand" also get a text cell showing their exhibitorName.
            // The type must be non-null for equals to be called on it.
            if (!stand.type.equals("stand")) {
                cell = inflater.inflate(R.layout.card_cell_detail_text, null);

                textViewTitle = (TextView) cell.findViewById(R.id.textViewTitle);
                textViewTitle.setText(stand.exhibitorName);

                textViewContent = cell.findViewById(R.id.textViewContent);
                textViewContent.setVisibility(View.GONE);

                stack.addView(cell);
            }

            // add a button
            builder.setView(view);
            builder.setPositiveButton(ResourceManager.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // Showing is posted to the main looper so the dialog appears on the UI thread,
            // whichever thread calls onStandClick. alertDialog is only set once that runnable has
            // run.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    alertDialog = builder.show();
                }
            });
        }
    };

    /**
     * Implemented only by floorplanListener, whose onStandClick receives the stand that was
     * tapped.
     */
    interface FloorplanListener {

        void onStandClick(Stand stand);
    }
}
