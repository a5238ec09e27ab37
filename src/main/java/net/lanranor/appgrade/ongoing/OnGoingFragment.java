/*
 * Sessions screen for one type, built as a single tab that holds an OnGoingListFragment. Search
 * and filter changes handled by the base class are forwarded into that child list, which then
 * queries again.
 */
package net.lanranor.appgrade.ongoing;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

import net.lanranor.R;
import net.lanranor.framework.app.EntityListFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.ResourceManager;

/**
 * The sessions of one type, by day, with search and category filter.
 */
public class OnGoingFragment extends EntityListFragment {

    private OnGoingListFragment mOnGoingListFragment;

    /**
     * The type travels in the arguments, so it survives recreation of the fragment and is read
     * back in onAttach.
     */
    public static OnGoingFragment newInstance(String type) {
        OnGoingFragment fragment = new OnGoingFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The entity name and type are set before the tab is built, and the same type is handed to
        // the child list.
        mEntityName = "ongoing";
        mEntityType = getArguments().getString("type");

        ArrayList<Tab> tabs = new ArrayList<>();
        mOnGoingListFragment = OnGoingListFragment.newInstance(mEntityType);
        tabs.add(new Tab(ResourceManager.getString(R.string.tab_all), mOnGoingListFragment, mScreenName + " List"));
        setTabs(tabs);
    }

    @Override
    protected void applySearch() {
        Analytics.sendFilterEvent(mScreenName, mSearch, mEntityName, mEntityType);
        // Forwarding only happens while the child list is visible; otherwise the child keeps its
        // previous search.
        if (mOnGoingListFragment != null && mOnGoingListFragment.isVisible()) {
            mOnGoingListFragment.setSearch(mSearch);
            mOnGoingListFragment.update();
        }
    }

    @Override
    protected void applyFilter() {
        Analytics.sendFilterEvent(mScreenName, mFilterCategoryIds, mEntityName, mEntityType);
        if (mOnGoingListFragment != null && mOnGoingListFragment.isVisible()) {
            mOnGoingListFragment.setCategoryIds(mFilterCategoryIds);
            // The favourite flag is passed along with the categories, so a single update applies
            // both.
            mOnGoingListFragment.setFavorite(mFilterFavorite);
            mOnGoingListFragment.update();
        }
    }
}
