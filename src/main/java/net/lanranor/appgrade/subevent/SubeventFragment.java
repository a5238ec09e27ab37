/*
 * Hosts the subevent list as a single "All" tab with a search action. In a home container the tab
 * holds a ContainerSubeventListFragment and the search opens expanded. Otherwise it holds a
 * SubeventListFragment built from the arguments. Search text and category filters from the base
 * class are sent to analytics and passed to whichever list exists and is visible, and only the
 * non-container list receives category filters. Opening the search hides the activity's header
 * image, and closing it shows the image again.
 */
package net.lanranor.appgrade.subevent;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.container.ContainerSubeventListFragment;
import net.lanranor.framework.app.EntityListFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.framework.model.Tab;
import net.lanranor.util.ResourceManager;

public class SubeventFragment extends EntityListFragment {

	private Menu mMenu;
	/**
	 * onAttach sets only one of these two fields, chosen by the home-container flag. The other
	 * stays null.
	 */
	private ContainerSubeventListFragment mContainerEventListFragment;
	private SubeventListFragment mEventListFragment;

	public static SubeventFragment newInstance(String type, int opt, boolean isPastEvents, boolean headerFooter, String eventSlug) {
		SubeventFragment f = new SubeventFragment();
		Bundle args = new Bundle();
		args.putString("type", type);
		args.putInt("opt", opt);
		args.putBoolean("past_events", isPastEvents);
		args.putBoolean("header_footer", headerFooter);
		args.putString("event_slug", eventSlug);

		f.setArguments(args);
		return f;
	}

	/**
	 * Defaults are option 0, current events, header and footer on, and the app's current event
	 * slug.
	 */
	public static SubeventFragment newInstance(String type) {
		return newInstance(type, 0, false, true, AppgradeApplication.getCurrentEventSlug());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mEntityName = "subevent";
		mEntityType = getArguments().getString("type");
		int opt = getArguments().getInt("opt");
		boolean isPastEvents = getArguments().getBoolean("past_events");
		boolean headerFooter = getArguments().getBoolean("header_footer");
		String eventSlug = getArguments().getString("event_slug");
		ArrayList<Tab> tabs = new ArrayList<Tab>();

		if (AppgradeApplication.isHomeContainer()) {
			mContainerEventListFragment = ContainerSubeventListFragment.newInstance();
			tabs.add(new Tab(ResourceManager.getString(R.string.tab_all), mContainerEventListFragment, mScreenName + " List"));
		} else {
			mEventListFragment = SubeventListFragment.newInstance(mEntityType, opt, isPastEvents, headerFooter, eventSlug);
			tabs.add(new Tab(ResourceManager.getString(R.string.tab_all), mEventListFragment, mScreenName + " List"));
		}

		setTabs(tabs);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Kept for expandSearchActionView, which works only after this method has run.
		mMenu = menu;

		configureSubeventSearch(menu);

		if (AppgradeApplication.isHomeContainer()) {
			expandSearchActionView();
		}
	}

	private void configureSubeventSearch(Menu menu) {
		MenuItem searchItem = menu.findItem(R.id.menu_search);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

		searchView.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				View header = getActivity().findViewById(R.id.header_image_view);
				// The header view may be absent from the activity, so both listeners check for
				// null.
				if (header != null) {
					header.setVisibility(View.GONE);
				}
			}
		});

		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				View header = getActivity().findViewById(R.id.header_image_view);
				if (header != null) {
					header.setVisibility(View.VISIBLE);
				}
				// Returning false lets SearchView carry out its default close as well.
				return false;
			}
		});
	}

	public void expandSearchActionView() {
		MenuItem searchItem = mMenu.findItem(R.id.menu_search);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		// setIconified(false) opens the search field as if its icon had been tapped.
		searchView.setIconified(false);
	}

	public String getSearch() {
		return mSearch;
	}

	@Override
	protected void applySearch() {
		Analytics.sendFilterEvent(mScreenName, mSearch, mEntityName, mEntityType);

		if (AppgradeApplication.isHomeContainer()) {
			// The update is skipped while the list is not visible.
			if (mContainerEventListFragment != null && mContainerEventListFragment.isVisible()) {
				mContainerEventListFragment.setSearch(mSearch);
				mContainerEventListFragment.update();
			}
		} else {
			if (mEventListFragment != null && mEventListFragment.isVisible()) {
				mEventListFragment.setSearch(mSearch);
				mEventListFragment.update();
			}
		}
	}

	@Override
	protected void applyFilter() {
		Analytics.sendFilterEvent(mScreenName, mFilterCategoryIds, mEntityName, mEntityType);
		// Container lists receive no category filter, and only analytics records it.
		if (!AppgradeApplication.isHomeContainer()) {
			if (mEventListFragment != null && mEventListFragment.isVisible()) {
				mEventListFragment.setCategoryIds(mFilterCategoryIds);
				mEventListFragment.update();
			}
		}
	}
}
