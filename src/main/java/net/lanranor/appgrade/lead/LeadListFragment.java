/*
 * Shows a paged, filterable list of leads for one list type and owner, loading each page from the
 * local database on a background task. A header above the rows shows the filter state and a match
 * count, and tapping it opens the filter screen. The screen's result comes back through
 * onActivityResult, which stores the chosen sort, ratings, dates and persons and reloads.
 * configureQuery turns these choices and the search text into SQL conditions that both the page
 * load and the header count use. loadItems restarts from page zero, scrolling to the end fetches
 * further pages, and local broadcasts received while resumed reload the list.
 */
package net.lanranor.appgrade.lead;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.contentmanager.LeadManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ListFragment;
import net.lanranor.model.Lead;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.LoadingView;
import net.lanranor.views.Toast;

public class LeadListFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String LEAD_TYPE = "LeadType";
    private static final String LEAD_OWNER_ID = "LeadOwnerId";
    /**
     * Request code checked in onActivityResult, so only the filter screen's result causes a
     * reload.
     */
    private static final int LEAD_FILTER_CODE = 284;
    /**
     * mIsLoading is true from a LeadTask's onPreExecute to its onPostExecute. mHasMoreItems is
     * true when the last page came back full, and both flags gate paging in onScroll.
     */
    protected boolean mIsLoading, mHasMoreItems;
    private View mView;
    private ColoredTextView mHeaderFilter;
    private TextView mHeaderLabel;
    private LoadingView mLoadingView;
    private LeadAdapter mListAdapter;
    /**
     * Zero-based page index passed to Lead.retrieveAllData; loadItems resets it to 0 and
     * loadMoreItems increments it.
     */
    private long mCurrentPage;
    /**
     * A fresh task is created for every load, because an AsyncTask instance can execute only once.
     */
    private LeadTask mLeadTask = new LeadTask();
    /**
     * Holds the rows of every page loaded so far; the adapter is handed this same list.
     */
    private ArrayList<Lead> mLeads = new ArrayList<>();
    private String mSearch = "";
    /**
     * Set when a pull-to-refresh starts, so the next "UPDATE_DONE" broadcast shows the up-to-date
     * toast, stops the spinner and reloads.
     */
    private boolean mIsRefreshing = false;
    private long mLeadOwnerId = 0;
    private LeadFilterActivity.SortType mSelectedSort = LeadFilterActivity.SortType.RATING;
    /**
     * The three filter strings are comma-separated values from the filter screen, and an empty
     * string means no filter. Rating and person values go straight into SQL IN lists, while dates
     * are millisecond timestamps.
     */
    private String mSelectedRating = "";
    private String mSelectedDate = "";
    private String mSelectedPerson = "";

    public static LeadListFragment newInstance(String listType, long ownerId) {
        LeadListFragment listFragment = new LeadListFragment();
        Bundle args = new Bundle();
        args.putString(LEAD_TYPE, listType);
        args.putLong(LEAD_OWNER_ID, ownerId);
        listFragment.setArguments(args);

        return listFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLoadingView = new LoadingView(getContext());
        mListEntity = "lead";
        mListType = getArguments().getString(LEAD_TYPE);
        mLeadOwnerId = getArguments().getLong(LEAD_OWNER_ID);
        mListAdapter = new LeadAdapter(getActivity(), mLeads);

        // When this flag is on, the owner id passed in is replaced by the current participant's
        // id.
        if (ResourceManager.getFlag("lead_hide_team_leads_enable", AppgradeApplication.getAppEventSlug())) {
            mLeadOwnerId = User.getParticipantId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The task's onPostExecute runs on the main thread, so it cannot run before this method
        // returns and the list and header are configured.
        loadItems();

        configureList();
        configureHeader();
        hideEmptyView();

        return mView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results and other request codes leave the filters unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == LEAD_FILTER_CODE) {
            Serializable sortType = data.getExtras().getSerializable(LeadFilterActivity.Companion.getFILTER_SORT_SELECTED());

            // The sort is kept when the result omits it, but a missing filter string becomes "",
            // which clears that filter.
            if (sortType != null) {
                mSelectedSort = (LeadFilterActivity.SortType) sortType;
            }

            mSelectedRating = data.getExtras().getString(LeadFilterActivity.Companion.getFILTER_RATING_VALUES(), "");
            mSelectedDate = data.getExtras().getString(LeadFilterActivity.Companion.getFILTER_DATE_RANGES(), "");
            mSelectedPerson = data.getExtras().getString(LeadFilterActivity.Companion.getFILTER_PERSON_IDS(), "");

            update();
        }
    }

    public void configureHeader() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_lead_filter, null);

        // The empty view sits inside the list header, so empty-state text appears above the list
        // area and not in place of the list.
        mEmptyView = (LinearLayout) headerView.findViewById(R.id.empty_layout);
        mHeaderFilter = (ColoredTextView) headerView.findViewById(R.id.button);
        mHeaderLabel = (TextView) headerView.findViewById(R.id.text);

        // Added as a non-selectable header, so taps are handled by the click listener below and
        // not by onItemClick.
        mListView.addHeaderView(headerView, null, false);

        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current selections so the filter screen opens showing them.
                Intent intent = new Intent(getActivity(), LeadFilterActivity.class);

                intent.putExtra(LeadFilterActivity.Companion.getFILTER_SORT_SELECTED(), mSelectedSort);
                intent.putExtra(LeadFilterActivity.Companion.getFILTER_RATING_VALUES(), mSelectedRating);
                intent.putExtra(LeadFilterActivity.Companion.getFILTER_DATE_RANGES(), mSelectedDate);
                intent.putExtra(LeadFilterActivity.Companion.getFILTER_PERSON_IDS(), mSelectedPerson);

                startActivityForResult(intent, LEAD_FILTER_CODE);
            }
        });

        updateHeader();
    }

    public void updateHeader() {
        mHeaderLabel.setText(String.format(ResourceManager.getString(R.string.lead_filter_items), mListAdapter.getCount()));

        // Filtering means at least one of rating, date or person is set; search text alone does
        // not count.
        boolean isFiltering = TextUtils.isEmpty(mSelectedRating) && TextUtils.isEmpty(mSelectedDate) && TextUtils.isEmpty(mSelectedPerson) ? false : true;
        int buttonText = isFiltering ? R.string.lead_filtered : R.string.lead_filter;
        int buttonDrawable = isFiltering ? R.drawable.icon_filter_on : R.drawable.icon_filter_off;
        int labelText = isFiltering ? R.string.lead_filter_results : R.string.lead_filter_items;
        String query = configureQuery();
        // The count uses the same conditions as the page query, so it is the total number of
        // matches and not only the loaded rows. It overwrites the label set at the top of this
        // method.
        int resultsCount = AppgradeDatabase.getInstance().retrieveCountLeadsByType(mListType, query, mSearch, mLeadOwnerId);

        mHeaderFilter.setText(ResourceManager.getString(buttonText));
        mHeaderFilter.setCompoundDrawablesWithIntrinsicBounds(buttonDrawable, 0, 0, 0);
        mHeaderLabel.setText(String.format(ResourceManager.getString(labelText), resultsCount));
    }

    /**
     * Returns extra " AND ..." clauses to append to the database query, or "" when nothing is
     * selected.
     */
    private String configureQuery() {
        String query = "";

        if (!TextUtils.isEmpty(mSearch)) {
            // Only a placeholder is added here; the search text itself is passed separately as
            // mSearch.
            query += " AND lead.search_ascii LIKE ? ";
        }

        if (!TextUtils.isEmpty(mSelectedRating)) {
            query += " AND bookmark.value IN (" + mSelectedRating + ") ";
        }

        if (!TextUtils.isEmpty(mSelectedDate)) {
            ArrayList<String> betweenList = new ArrayList<String>();

            // Each timestamp becomes a whole day in the device's default time zone, in seconds.
            // With UTC as the zone, 90000000 ms, one hour into the second day, gives start 86400
            // and end 172799.
            for (String date : mSelectedDate.split(",")) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(Long.parseLong(date));
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                Long start = calendar.getTimeInMillis() / 1000;
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                Long end = calendar.getTimeInMillis() / 1000;

                betweenList.add("lead.pub_date BETWEEN " + start + " AND " + end);
            }

            // The days are OR'ed inside parentheses, so a lead from any chosen day matches while
            // the other conditions still apply.
            query += " AND (" + TextUtils.join(" OR ", betweenList) + ")";
        }

        if (!TextUtils.isEmpty(mSelectedPerson)) {
            query += " AND lead.from_person IN (" + mSelectedPerson + ") ";
        }

        return query;
    }

    private void configureList() {
        mListView.setDrawSelectorOnTop(false);
        mListView.setDividerHeight(0);
        mListView.setFastScrollEnabled(true);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                KeyboardResources.hideKeyboard(getActivity());
                NavigationManager.INSTANCE.open(getBaseActivity(), "lead", id);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                final int lastItem = firstVisibleItem + visibleItemCount;// last visible item.

                // The total item count includes the header and the loading footer. For example,
                // with first 0, 10 visible and 10 in total, another page is requested; mIsLoading
                // blocks a second request while one is running.
                if (!mIsLoading && mHasMoreItems && lastItem == totalItemCount) {
                    loadMoreItems();
                }
            }
        });

        // While the adapter is empty, the loading footer stands in for rows.
        if (mListAdapter.getCount() == 0) {
            mListView.addFooterView(mLoadingView);
        } else {
            mListView.removeFooterView(mLoadingView);
        }
    }

    @Override
    public void update() {
        mListView.setDrawSelectorOnTop(false);
        mListView.setDividerHeight(0);
        // Removing the footer before adding it keeps a single loading footer in the list.
        mListView.removeFooterView(mLoadingView);
        mListView.addFooterView(mLoadingView);

        loadItems();
    }

    public void setFavorite(boolean isFavorite) {
        mIsFavorite = isFavorite;
    }

    /**
     * Only stores the text; the list is not reloaded here.
     */
    public void setSearch(String search) {
        if (!mSearch.equals(search)) {
            mSearch = search;
        }
    }

    @Override
    protected void showEmptyView(boolean hasSearch) {
        String emptyTitleText;
        String emptyDescriptionText;
        int emptyDrawable;

        mListView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.VISIBLE);

        if (hasSearch) {
            emptyTitleText = ResourceManager.getString(R.string.search_empty_title);
            emptyDescriptionText = ResourceManager.getString(R.string.search_empty_description);
            emptyDrawable = R.drawable.search_empty_image;
        } else {
            // Text keys are built from the list type, so a type "x" reads "x_empty_title" and
            // "x_empty_description".
            emptyTitleText = ResourceManager.getString(mListType + "_empty_title");
            emptyDescriptionText = ResourceManager.getString(mListType + "_empty_description");
            emptyDrawable = R.drawable.lead_empty_image;
        }

        ((ColoredTextView) mEmptyView.findViewById(R.id.empty_title)).setText(emptyTitleText);
        ((TextView) mEmptyView.findViewById(R.id.empty_description)).setText(emptyDescriptionText);
        ((ColoredImageView) mEmptyView.findViewById(R.id.empty_image)).setImageResource(emptyDrawable);
    }

    protected void hideEmptyView() {
        mListView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        if (Reachability.isConnected()) {
            // Starts the content sync service; the spinner stays on until the "UPDATE_DONE"
            // broadcast arrives.
            mIsRefreshing = true;
            getActivity().startService(new Intent(getActivity(), EventContentManager.class));
        } else {
            // The flag is set even when offline, so a later "UPDATE_DONE" still shows the toast
            // and reloads.
            mIsRefreshing = true;
            mSwipeRefreshLayout.setRefreshing(false);

            Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.no_connection_alt), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // One receiver is registered under two filters; the single unregister call in onPause
        // removes it from both.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateMessageReceiver, new IntentFilter("UPDATE_DONE"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateMessageReceiver, new IntentFilter(LeadManager.LEADS_BROADCAST));
        getBaseActivity().setBannerBehavior(View.GONE);
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateMessageReceiver);
        super.onPause();
    }

    private BroadcastReceiver mUpdateMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // the user's leads come down after the content, and reload the list whenever they do
            if (LeadManager.LEADS_BROADCAST.equals(intent.getAction())) {
                update();
            } else if (mIsRefreshing) {
                mIsRefreshing = false;
                Toast.makeText(context, ResourceManager.getString(R.string.up_to_date), Toast.LENGTH_SHORT).show();
                mSwipeRefreshLayout.setRefreshing(false);

                update();
            }
        }
    };

    private void loadItems() {
        if (mIsLoading) {
            // A task cancelled this way skips onPostExecute, so its page is not appended to the
            // fresh list.
            mLeadTask.cancel(true);
        }
        mCurrentPage = 0;
        mLeads.clear();
        // Clears the visible rows at once, before the first page arrives.
        mListAdapter.updateData(mLeads);

        mLeadTask = new LeadTask();
        mLeadTask.execute();
    }

    protected void loadMoreItems() {
        mCurrentPage++;
        mLeadTask = new LeadTask();
        mLeadTask.execute();
    }

    private class LeadTask extends AsyncTask<Void, Void, ArrayList<Lead>> {
        @Override
        protected void onPreExecute() {
            mIsLoading = true;
        }

        @Override
        protected ArrayList<Lead> doInBackground(Void... params) {
            // The query, search text, sort and page are read on the background thread when the
            // task runs.
            return Lead.retrieveAllData(mCurrentPage, mListType, configureQuery(), mSearch, mSelectedSort.toSQL(), mLeadOwnerId);
        }

        @Override
        protected void onPostExecute(ArrayList<Lead> leads) {
            updateLeadList(leads);
            mIsLoading = false;
        }
    }

    private void updateLeadList(ArrayList<Lead> leads) {
        mListView.setDrawSelectorOnTop(true);
        mListView.setDividerHeight(1);
        mListView.removeFooterView(mLoadingView);

        // A page is treated as 20 rows. A full page of 20 means another may follow, while 19 stops
        // paging; if exactly 20 leads match, one more empty page is fetched before paging stops.
        mHasMoreItems = leads.size() == 20;

        if (mHasMoreItems) {
            mListView.addFooterView(mLoadingView);
        }

        // An empty page leaves the accumulated rows unchanged.
        if (leads.size() > 0) {
            mLeads.addAll(leads);
            mListAdapter.updateData(mLeads);
        }

        // The empty state depends on all loaded rows, not just this page, and chooses search text
        // when a search is active.
        if (mLeads.size() == 0) {
            boolean hasSearch = TextUtils.isEmpty(mSearch) ? false : true;

            showEmptyView(hasSearch);
        } else {
            hideEmptyView();
        }

        // Refreshes the filter button and the match count after each page.
        updateHeader();
    }
}
