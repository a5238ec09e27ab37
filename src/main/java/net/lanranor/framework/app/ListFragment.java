/*
 * Subclasses fill mListView and override update(). The swipe gesture starts EventContentManager as
 * a service and sets a flag marking that this screen asked for it. The receiver, registered while
 * the screen is resumed, clears the spinner and calls update() on "UPDATE_DONE". Offline, the
 * gesture is undone and a toast is shown.
 */
package net.lanranor.framework.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.Toast;

/**
 * A list with pull-to-refresh and an empty view. Refreshing runs the content sync and reloads the
 * list (update()) when the sync sends "UPDATE_DONE".
 */
public class ListFragment extends ContentFragment implements SwipeRefreshLayout.OnRefreshListener {

    protected ListView mListView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected View mEmptyView;
    protected String mListEntity = "";
    /**
     * Prefix of the empty-view string names: a type "speakers" looks up "speakers_empty_title" and
     * "speakers_empty_description".
     */
    protected String mListType = "";
    protected boolean mIsFavorite;

    /**
     * Set only when this screen started a sync, so an UPDATE_DONE from a sync started elsewhere
     * neither stops a spinner nor reloads the list.
     */
    private boolean mIsRefreshing;

    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mIsRefreshing) {
                // Cleared first, so a second broadcast for the same sync reloads nothing.
                mIsRefreshing = false;
                mSwipeRefreshLayout.setRefreshing(false);
                update();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_simple_list, container, false);
        mListView = (ListView) view.findViewById(R.id.listView);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mEmptyView = view.findViewById(R.id.empty_layout);
        mSwipeRefreshLayout.setColorSchemeColors(AppgradeApplication.mainColor);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onRefresh() {
        // Offline, the spinner the gesture started is stopped at once, and mIsRefreshing stays
        // false.
        if (Reachability.isConnected()) {
            mIsRefreshing = true;
            getActivity().startService(new Intent(getActivity(), EventContentManager.class));
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getActivity(), ResourceManager.getString(R.string.no_connection_alt), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so an UPDATE_DONE sent while the screen is paused never
        // reaches it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateReceiver, new IntentFilter("UPDATE_DONE"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateReceiver);
        super.onPause();
    }

    /**
     * Shows the empty view in place of the list: the search texts when a search found nothing,
     * else the texts of the list type ("<type>_empty_title", "<type>_empty_description").
     */
    protected void showEmptyView(boolean hasSearch) {
        // Nothing in this class shows the list again; a subclass that fills it must make mListView
        // visible and hide mEmptyView itself.
        mListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);

        ((ColoredTextView) mEmptyView.findViewById(R.id.empty_title)).setText(hasSearch
                ? ResourceManager.getString(R.string.search_empty_title)
                : ResourceManager.getString(mListType + "_empty_title"));
        ((TextView) mEmptyView.findViewById(R.id.empty_description)).setText(hasSearch
                ? ResourceManager.getString(R.string.search_empty_description)
                : ResourceManager.getString(mListType + "_empty_description"));
        ((ColoredImageView) mEmptyView.findViewById(R.id.empty_image)).setImageResource(hasSearch
                ? R.drawable.search_empty_image : R.drawable.list_empty_image);
    }
}
