package net.lanranor.appgrade;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import java.util.ArrayList;

import net.lanranor.R;
import net.lanranor.framework.app.EntityListFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.ResourceManager;

/**
 * List screen of one content kind with a single "All" tab. Search and the category and favourite
 * filter go to the list.
 */
public class EntityItemFragment extends EntityListFragment {

    private EntityItemListFragment mListFragment;

    protected static Bundle arguments(String entity, String type) {
        Bundle args = new Bundle();
        args.putString("entity", entity);
        args.putString("type", type);
        return args;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mEntityName = getArguments().getString("entity");
        mEntityType = getArguments().getString("type");

        mListFragment = EntityItemListFragment.newInstance(mEntityName, mEntityType);
        ArrayList<Tab> tabs = new ArrayList<>();
        tabs.add(new Tab(ResourceManager.getString(R.string.tab_all), mListFragment, mScreenName + " List"));
        setTabs(tabs);
    }

    /**
     * As a tab of another screen (the notifications of the side menu) the list leaves the action
     * bar to the screen shown in the content frame.
     */
    @Override
    protected void configActionBar() {
        if (getParentFragment() == null) {
            super.configActionBar();
        }
    }

    /**
     * Only what the list's query takes: entries take neither search nor filter, web pages no filter.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.menu_search).setVisible(!"entry".equals(mEntityName));
        menu.findItem(R.id.menu_filter).setVisible(!"entry".equals(mEntityName) && !"webview".equals(mEntityName));
    }

    @Override
    protected void applySearch() {
        Analytics.sendFilterEvent(mScreenName, mSearch, mEntityName, mEntityType);
        if (mListFragment != null && mListFragment.isVisible()) {
            mListFragment.setSearch(mSearch);
            mListFragment.update();
        }
    }

    @Override
    protected void applyFilter() {
        Analytics.sendFilterEvent(mScreenName, mFilterCategoryIds, mEntityName, mEntityType);
        if (mListFragment != null && mListFragment.isVisible()) {
            mListFragment.setCategoryIds(mFilterCategoryIds);
            mListFragment.setFavorite(mFilterFavorite);
            mListFragment.update();
        }
    }
}
