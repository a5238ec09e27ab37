/*
 * Lists the sub-events of one type from the local database, optionally filtered by search text,
 * category ids and end time. Arguments are read in onCreate, views are bound in onCreateView, and
 * configureList runs in onActivityCreated and on each update, querying a new cursor each time.
 * setSearch and setCategoryIds only store values, so a caller must call update afterwards for them
 * to take effect. A tap accesses a sub-event that has a menu and opens the detail screen of any
 * other.
 */
package net.lanranor.appgrade.subevent;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import net.lanranor.R;
import net.lanranor.contentmanager.SubeventManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Subevent;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.KeyboardResources;

/**
 * The sub-events of one type of an event. Subclasses bind their own views after onCreateView; the
 * list is filled once the view exists.
 */
public class SubeventListFragment extends ContentFragment {

    protected ListView mListView;
    protected View mShadowLayout;
    protected String mListType;
    protected String mCategoryIds;
    protected String mSearch;
    protected String mEventSlug;
    /**
     * Below 0, the date filter is off; at 0 or above, mIsPastEvents chooses between past and not
     * yet ended.
     */
    protected int mOpt;
    protected boolean mIsPastEvents;

    public static SubeventListFragment newInstance(String type, int opt, boolean isPastEvents, boolean headerFooter, String eventSlug) {
        SubeventListFragment f = new SubeventListFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putInt("opt", opt);
        args.putBoolean("past_events", isPastEvents);
        args.putBoolean("header_footer", headerFooter);
        args.putString("event_slug", eventSlug);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These values come only from the arguments, so they are restored with the fragment; the
        // search and category filters are not.
        mListType = getArguments().getString("type");
        mOpt = getArguments().getInt("opt");
        mIsPastEvents = getArguments().getBoolean("past_events");
        mEventSlug = getArguments().getString("event_slug");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subevent_list, container, false);
        mListView = (ListView) view.findViewById(R.id.subevent_list);
        mShadowLayout = view.findViewById(R.id.subevent_list_shadow);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView, once the activity exists, because configureList
        // builds an adapter from getActivity().
        configureList();
    }

    protected void configureList() {
        // The query is rebuilt from the current search, categories and date filter on every call;
        // type and event slug come from the arguments.
        Cursor cursor = AppgradeDatabase.getInstance().retrieveAllSubeventByType(
                mListType, configureQuery(), false, mCategoryIds, mSearch, mEventSlug);
        // A new adapter is set on every refresh, so the list reflects the latest query.
        mListView.setAdapter(new SubeventCursorAdapter(getActivity(), cursor, true));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // As on the container home: a sub-event with a menu is accessed, others show their
                // detail.
                Subevent subevent = Subevent.retrieveData(id);
                // The id is the cursor row's local id, used both to load the sub-event and to open
                // its detail screen.
                if (AppgradeDatabase.getInstance().hasMenuByEventSlug(subevent.getSlug())) {
                    SubeventManager.Companion.init(subevent, getBaseActivity()).access();
                } else {
                    KeyboardResources.hideKeyboard(getActivity());
                    NavigationManager.INSTANCE.open(getBaseActivity(), "subevent", id);
                }
            }
        });
    }

    /**
     * The search placeholder when there is a search, then the date filter: past events only, or
     * those not yet ended; a negative opt keeps every date.
     */
    protected String configureQuery() {
        // Every clause begins with AND, so it is appended to a condition the database query
        // already has; an empty string adds no filter.
        String query = "";
        if (!TextUtils.isEmpty(mSearch)) {
            // Only a placeholder is added here; mSearch itself is handed to the database call
            // alongside this string.
            query += " AND subevent.search_ascii LIKE ? ";
        }
        // Example: mOpt 0 with mIsPastEvents true keeps sub-events whose end_time is before the
        // current Unix time in seconds, while mOpt -1 keeps every date.
        if (mOpt >= 0) {
            query += mIsPastEvents
                    ? " AND subevent.end_time < CAST(strftime('%s','now') AS INTEGER) "
                    : " AND subevent.end_time >= CAST(strftime('%s','now') AS INTEGER) ";
        }
        return query;
    }

    @Override
    public void update() {
        configureList();
    }

    /**
     * Stored only; it applies on the next configureList, for example through update.
     */
    public void setSearch(String search) {
        mSearch = search;
    }

    /**
     * Stored only, like the search; the value is passed unchanged to the database query on the
     * next refresh.
     */
    public void setCategoryIds(String categoryIds) {
        mCategoryIds = categoryIds;
    }
}
