/*
 * Subclasses call setTabs before the view is built and override applySearch and applyFilter; this
 * class keeps the search text and the filter in protected fields and calls those hooks whenever
 * either changes. The tabs feed a ViewPager whose page changes are reported through trackPage, and
 * the first tab is counted once the activity exists unless the list sits inside a parent fragment.
 * The filter dialog rebuilds its choices from the categories in the database each time it opens,
 * and a new filter also redraws the menu so that the icon follows it.
 */
package net.lanranor.framework.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.getbase.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.TabPagerAdapter;

/**
 * A list screen of one entity type: its tabs, the search in the action bar, the category and
 * favourite filter and a floating button that subclasses may show.
 */
public class EntityListFragment extends ContentFragment {

    /**
     * The entity name and type go to the category query, the action-bar title and page tracking;
     * they stay empty until a subclass sets them.
     */
    protected String mEntityName = "";
    protected String mEntityType = "";
    protected String mScreenName = "";
    /**
     * Current query text, compared with each change so that applySearch runs only when the text
     * really differs.
     */
    protected String mSearch = "";
    /**
     * Chosen category ids joined by commas, e.g. "4,9"; empty means no category filter.
     */
    protected String mFilterCategoryIds = "";
    protected boolean mFilterFavorite;
    protected FloatingActionButton mFloatingButton;

    /**
     * Handed to the pager adapter in onCreateView, so setTabs must be called before the view is
     * built; onPageSelected indexes it by page position.
     */
    private ArrayList<Tab> mTabs = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Subclasses name their tabs after the screen in their own onAttach
        String type = getArguments() != null ? getArguments().getString("type", "") : "";
        // Capitalises only the first letter of the "type" argument: "speakers" gives "Speakers",
        // and a missing or empty type gives "".
        mScreenName = TextUtils.isEmpty(type) ? "" : Character.toUpperCase(type.charAt(0)) + type.substring(1);
    }

    public void setTabs(ArrayList<Tab> tabs) {
        mTabs = tabs;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_entity_list, container, false);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.pages);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        mFloatingButton = (FloatingActionButton) view.findViewById(R.id.floating_button);
        // Subclasses decide whether the button is shown; here it only gets the app's colours.
        mFloatingButton.setColorNormal(AppgradeApplication.buttonColor);
        mFloatingButton.setColorPressed(AppgradeApplication.pressedColor);

        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        adapter.setTabs(mTabs);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                trackPage(mTabs.get(position).getScreenName(), mEntityName, mEntityType);
            }
        });

        tabLayout.setBackgroundColor(AppgradeApplication.mainColor);
        tabLayout.setupWithViewPager(viewPager);
        // A single tab needs no strip
        tabLayout.setVisibility(mTabs.size() > 1 ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        configActionBar();
        // As a tab of the side menu the list is counted when that tab is shown
        if (getParentFragment() == null) {
            trackFirstTab();
        }
    }

    public void trackFirstTab() {
        // Without tabs nothing is tracked, which also keeps get(0) from failing.
        if (!mTabs.isEmpty()) {
            trackPage(mTabs.get(0).getScreenName(), mEntityName, mEntityType);
        }
    }

    protected void configActionBar() {
        // Without this call, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
        getBaseActivity().setBannerBehavior(View.VISIBLE);
        getBaseActivity().configureActionBar(ResourceManager.getTitle(mEntityType));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_entity_list, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        searchView.setQueryHint(ResourceManager.getString(R.string.search_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Results are applied as the text changes, so submitting only closes the keyboard.
                KeyboardResources.hideKeyboard(getActivity());
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Calls applySearch only for a text that differs from mSearch, so an unchanged
                // query triggers no second search.
                if (!newText.equals(mSearch)) {
                    mSearch = newText;
                    applySearch();
                }
                return true;
            }
        });
        // The filter icon is off only when no category is chosen and favourites are off; setFilter
        // redraws the menu so that this line runs again.
        menu.findItem(R.id.menu_filter).setIcon(TextUtils.isEmpty(mFilterCategoryIds) && !mFilterFavorite
                ? R.drawable.icon_filter_off : R.drawable.icon_filter_on);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_filter) {
            showFilterDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Favourites only, and the categories of this entity type; the ids are kept comma-separated.
     */
    private void showFilterDialog() {
        // Row 0 of the dialog is the favourites switch, so category i sits at row i + 1 in names
        // and checked, while ids keeps it at index i.
        final List<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        names.add(ResourceManager.getString(R.string.filter_favorite));
        Cursor cursor = AppgradeDatabase.getInstance().retrieveCategoryByEntity(mEntityName, mEntityType);
        while (cursor.moveToNext()) {
            ids.add(cursor.getString(cursor.getColumnIndex("_id")));
            names.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();

        // Example: categories 4 and 9, with mFilterCategoryIds "9" and favourites off, give
        // checked = [false, false, true].
        List<String> selectedIds = TextUtils.isEmpty(mFilterCategoryIds)
                ? new ArrayList<String>() : java.util.Arrays.asList(mFilterCategoryIds.split(","));
        final boolean[] checked = new boolean[names.size()];
        checked[0] = mFilterFavorite;
        for (int i = 0; i < ids.size(); i++) {
            checked[i + 1] = selectedIds.contains(ids.get(i));
        }

        new AlertDialog.Builder(getActivity())
                .setTitle(ResourceManager.getString(R.string.filter_title))
                .setMultiChoiceItems(names.toArray(new String[names.size()]), checked,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // The array is shared with the apply button, which reads it on
                                // confirm; closing the dialog without a button leaves the filter
                                // as it was.
                                checked[which] = isChecked;
                            }
                        })
                .setPositiveButton(ResourceManager.getString(R.string.filter_apply), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ids are collected in database order, so ticking both category rows in
                        // the example yields "4,9".
                        List<String> chosen = new ArrayList<>();
                        for (int i = 0; i < ids.size(); i++) {
                            if (checked[i + 1]) {
                                chosen.add(ids.get(i));
                            }
                        }
                        setFilter(TextUtils.join(",", chosen), checked[0]);
                    }
                })
                .setNegativeButton(ResourceManager.getString(R.string.filter_clear), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clear resets both the categories and the favourites flag.
                        setFilter("", false);
                    }
                })
                .show();
    }

    private void setFilter(String categoryIds, boolean favorite) {
        mFilterCategoryIds = categoryIds;
        mFilterFavorite = favorite;
        // Rebuilds the options menu so that the filter icon reflects the new state.
        getActivity().supportInvalidateOptionsMenu();
        applyFilter();
    }

    /**
     * Hook run after mSearch changes; it is empty here, so a list that never overrides it ignores
     * the search.
     */
    protected void applySearch() {
    }

    /**
     * Hook run after either filter field changes; it is empty here.
     */
    protected void applyFilter() {
    }
}
