/*
 * Shows the subevents that match a search term in two sections, or a message view when nothing can
 * be listed. The term comes from the parent SubeventFragment when this fragment is hosted there,
 * or from setSearch. An empty term shows a search tip. Otherwise configureList runs two searches,
 * joins the results and wraps them in a sectioned adapter that adds a header before each non-empty
 * group. update repeats the same choice, so it depends on onCreateView having already stored the
 * root view, the list and the not-found layout.
 */
package net.lanranor.appgrade.container;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.R;
import net.lanranor.appgrade.subevent.SubeventFragment;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Subevent;
import net.lanranor.util.ResourceManager;

public class ContainerSubeventListFragment extends ContentFragment {

    private ContainerSubeventListAdapter mAdapter;
    private View mView;
    /**
     * Starts as an empty string, so the tip view is shown until a term comes from the parent
     * fragment or from setSearch.
     */
    private String mSearch = "";
    /**
     * The two result sets are kept apart because their sizes decide where the section headers go
     * in the combined list.
     */
    private List<Subevent> mMySubeventList, mGlobalSubeventList;
    private LinearLayout mSearchNotFoundLayout;
    private RecyclerView mRecyclerView;

    public static ContainerSubeventListFragment newInstance() {
        return new ContainerSubeventListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // The term is read only when the parent is a SubeventFragment; with any other parent the
       // empty default stays and the tip is shown.
       if (getParentFragment() instanceof SubeventFragment)
           mSearch = ((SubeventFragment) getParentFragment()).getSearch();
       mView = inflater.inflate(R.layout.container_search_subevents, null, false);

       // These fields are set here because showEmptyView uses them, so neither update nor
       // showEmptyView can run before onCreateView.
       mRecyclerView = (RecyclerView) mView.findViewById(R.id.container_search_recycler_view);
       mSearchNotFoundLayout = (LinearLayout) mView.findViewById(R.id.search_not_found_view);

        if(mSearch.isEmpty()) {
            showEmptyView("", ResourceManager.getString(R.string.container_search_tip_title), "");
        } else {
            configureList();
        }

       return mView;
    }

    protected void configureList() {
        // Both searches use the same term and the same extra clause, and differ only in the
        // trailing flag: true fills the first section and false fills the second.
        mMySubeventList = Subevent.retrieveSubeventsBySearchOnContainer(mSearch, configureQuery(), true);
        mGlobalSubeventList = Subevent.retrieveSubeventsBySearchOnContainer(mSearch, configureQuery(), false);
        List<Subevent> allSubeventList = getAllSubevents();

        // The size of the first list is also the index where the second group starts in the
        // combined list. For example, with 3 and 2 results the sections are (0, my events) and (3,
        // global events).
        int positionHeaderOpenSection = mMySubeventList.size();
        int positionHeaderRecentSection = mGlobalSubeventList.size();

        final RecyclerView recyclerView = (RecyclerView) mView.findViewById(R.id.container_search_recycler_view);
        final LinearLayout searchNotFoundLayout = (LinearLayout) mView.findViewById(R.id.search_not_found_view);

        // When both searches are empty, the not-found message replaces the list.
        if (allSubeventList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            searchNotFoundLayout.setVisibility(View.GONE);

            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);

            mAdapter = new ContainerSubeventListAdapter(allSubeventList, getBaseActivity());

            List<ContainerSubeventListSectionedAdapter.Section> sections =
                    new ArrayList<>();

            // A header is added only for a non-empty group, so an empty group has no header and no
            // offset.
            if (positionHeaderOpenSection > 0) {
                sections.add(new ContainerSubeventListSectionedAdapter.Section(
                        0, ResourceManager.getString(R.string.container_section_my_events)));
            }

            if (positionHeaderRecentSection > 0) {
                sections.add(new ContainerSubeventListSectionedAdapter.Section(
                        positionHeaderOpenSection, ResourceManager.getString(R.string.container_section_global_events)));
            }

            // The sectioned adapter passes every non-header row to mAdapter, after mapping its
            // position back to an index in allSubeventList.
            ContainerSubeventListSectionedAdapter sectionedAdapter = new
                    ContainerSubeventListSectionedAdapter(mAdapter);

            sectionedAdapter.setSections(sections);

            recyclerView.setAdapter(sectionedAdapter);
        } else {
            showEmptyView(ResourceManager.getString(R.string.container_search_passcode_not_found),
                    ResourceManager.getString(R.string.container_search_passcode_not_found_title),
                    ResourceManager.getString(R.string.container_search_passcode_not_found_description));
        }
    }

    private List<Subevent> getAllSubevents() {
        ArrayList<Subevent> allSubevents = new ArrayList<Subevent>();

        allSubevents.addAll(mMySubeventList);
        allSubevents.addAll(mGlobalSubeventList);

        return allSubevents;
    }

    /**
     * A non-empty term adds a LIKE condition on subevent.search_ascii with one ? parameter. An
     * empty or null term gives an empty string, so the query has no extra condition.
     */
    protected String configureQuery() {
        String query = "";

        if (!TextUtils.isEmpty(mSearch)) {
            query = " AND subevent.search_ascii LIKE ? ";
        }

        return query;
    }

    @Override
    public void update() {
        // TextUtils.isEmpty also treats a null term as empty, so setSearch(null) followed by
        // update shows the tip.
        if(TextUtils.isEmpty(mSearch)) {
            showEmptyView("", ResourceManager.getString(R.string.container_search_tip_title), "");
        } else {
            configureList();
        }
    }

    /**
     * The first argument fills the title text and the next two fill the description texts. The tip
     * call passes its text only as the first description.
     */
    public void showEmptyView(String title, String description, String description2) {
        mRecyclerView.setVisibility(View.GONE);
        mSearchNotFoundLayout.setVisibility(View.VISIBLE);

        ((TextView) mView.findViewById(R.id.search_not_found_title)).setText(title);
        ((TextView) mView.findViewById(R.id.search_not_found_description)).setText(description);
        ((TextView) mView.findViewById(R.id.search_not_found_description_2)).setText(description2);
    }

    /**
     * Only stores the term; the list changes when update is called afterwards.
     */
    public void setSearch(String mSearch) {
        this.mSearch = mSearch;
    }
}
