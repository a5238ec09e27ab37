/*
 * Lists every session of one type that matches the current search, categories and favourite flag,
 * under sticky day headers. update reads the model page by page until a short page and hands the
 * whole list to the adapter. The parent screen sets the criteria through the setters and then
 * calls update.
 */
package net.lanranor.appgrade.ongoing;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.OnGoing;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The sessions of one type under sticky day headers. A row opens the session's detail.
 */
public class OnGoingListFragment extends ContentFragment {

    /**
     * The loop treats the first page shorter than this as the last, so this value has to match the
     * number of rows retrieveAllData returns per page.
     */
    private static final int PAGE_SIZE = 20;

    private String mListType;
    private String mSearch;
    private String mCategoryIds;
    private boolean mIsFavorite;
    private OnGoingAdapter mAdapter;
    private TextView mEmptyView;

    public static OnGoingListFragment newInstance(String type) {
        OnGoingListFragment fragment = new OnGoingListFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ongoing_list, container, false);
        mListType = getArguments().getString("type");
        mEmptyView = (TextView) view.findViewById(R.id.ongoing_empty);
        mEmptyView.setText(ResourceManager.getString(R.string.ongoing_empty));

        StickyListHeadersListView listView = (StickyListHeadersListView) view.findViewById(R.id.ongoing_list);
        mAdapter = new OnGoingAdapter(getActivity(), new ArrayList<OnGoing>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The row's adapter id is opened as the id of an "ongoing" entity.
                NavigationManager.INSTANCE.open(getBaseActivity(), "ongoing", id);
            }
        });
        update();
        return view;
    }

    public void setSearch(String search) {
        mSearch = search;
    }

    public void setCategoryIds(String categoryIds) {
        mCategoryIds = categoryIds;
    }

    public void setFavorite(boolean isFavorite) {
        mIsFavorite = isFavorite;
    }

    @Override
    public void update() {
        // An empty complement and a null search leave the query without a text condition.
        String queryComplement = "";
        String search = null;
        if (!TextUtils.isEmpty(mSearch)) {
            // The placeholder is bound to the normalized search, compared against the session's
            // search_ascii column.
            queryComplement = " AND ongoing.search_ascii LIKE ? ";
            search = StringNormalizer.normalize(mSearch);
        }

        // The model reads pages of 20; every page is shown under its day.
        ArrayList<OnGoing> onGoings = new ArrayList<>();
        List<OnGoing> page;
        long pageNumber = 0;
        // pageNumber is post-incremented, so the first call asks for page 0. Example: 45 matches
        // come in pages of 20, 20 and 5, and the loop stops after the third; with exactly 40, a
        // third, empty page is read before it stops.
        do {
            page = OnGoing.Companion.retrieveAllData(pageNumber++, true, mListType, queryComplement, mIsFavorite, false, mCategoryIds, search);
            onGoings.addAll(page);
        } while (page.size() == PAGE_SIZE);

        mAdapter.updateData(onGoings);
        // The empty message shows only when every page came back empty.
        mEmptyView.setVisibility(onGoings.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
