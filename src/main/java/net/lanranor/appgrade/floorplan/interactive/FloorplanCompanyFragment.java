/*
 * Shows the names of the companies returned by AppgradeDatabase.retrieveCompaniesWithPlaces, or an
 * empty-state panel when the query returns no rows. onCreateView builds the list and loads it
 * once. Tapping a row puts that row's id into the host activity's own intent as the "companyId"
 * extra, returns that intent as an OK result, hides the soft keyboard and finishes the activity.
 * loadList can be run again with another search term; each run either swaps in a fresh adapter or
 * shows the empty panel.
 */
package net.lanranor.appgrade.floorplan.interactive;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.DpiToPixelConverter;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;

/**
 * Lists the companies that have places on the map; picking one returns its id to the calling activity.
 */
public class FloorplanCompanyFragment extends Fragment {

    private ListView mListView;
    private LinearLayout mEmptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_simple_list, container, false);

        mListView = (ListView) view.findViewById(R.id.listView);
        mEmptyView = (LinearLayout) view.findViewById(R.id.empty_layout);

        // The 16 passes through DpiToPixelConverter and becomes the left and right padding.
        // SCROLLBARS_OUTSIDE_OVERLAY draws the scrollbar at the view's edge, over that padding.
        int margin = DpiToPixelConverter.convert(getContext(), 16);
        mListView.setPadding(margin, 0, margin, 0);
        mListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // With a cursor adapter, the id here is the row's _id column value. So the caller
                // receives the database id, not the list position.
                getActivity().getIntent().putExtra("companyId", id);
                getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());

                InputMethodManager imm = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before finish so that it does not stay open over the
                // activity that receives the result.
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getApplicationWindowToken(), 0);
                getActivity().finish();
            }
        });

        // Fills the list once when the view is created. loadList is protected so that it can be
        // run again with a real search term.
        loadList("");

        return view;
    }

    protected void loadList(String search) {
        Cursor cursor = AppgradeDatabase.getInstance().retrieveCompaniesWithPlaces(search);

        // With zero rows no adapter takes the cursor, so it is closed in the else branch.
        if (cursor.getCount() > 0) {
            SimpleCursorAdapter sca = new SimpleCursorAdapter(
                    getContext(),
                    android.R.layout.simple_list_item_1,
                    cursor,
                    new String[] { "name" },
                    new int[] { android.R.id.text1 },
                    CursorAdapter.FLAG_AUTO_REQUERY);

            // The replaced list's cursor is closed once the new one shows.
            CursorAdapter previous = (CursorAdapter) mListView.getAdapter();
            mListView.setAdapter(sca);
            // previous is null on the first load, when the list has no adapter yet.
            if (previous != null) {
                previous.getCursor().close();
            }
            mListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        } else {
            cursor.close();
            showEmptyView();
        }
    }

    /**
     * Hides the list and shows the empty layout with only its title and image. The title comes
     * from the "floorplan_company_empty_title" string key, and the description is hidden.
     */
    public void showEmptyView() {
        mListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.findViewById(R.id.empty_description).setVisibility(View.GONE);

        String title = ResourceManager.getString("floorplan_company_empty_title");
        ((ColoredTextView) mEmptyView.findViewById(R.id.empty_title)).setText(title);

        ((ColoredImageView) mEmptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.no_content_image);
    }
}
