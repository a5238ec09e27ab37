/*
 * Lead list screen with two tabs, retrieved leads and team leads, both built in onAttach for the
 * type from the "type" argument. A floating button, showing a QR or barcode icon depending on a
 * flag, starts BarcodeReaderActivity. The scanned text returned to onActivityResult opens the
 * matching lead through NavigationManager. Search reaches whichever tab is visible, while the
 * favorite filter reaches only the retrieved tab.
 */
package net.lanranor.appgrade.lead;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import net.lanranor.R;
import net.lanranor.framework.app.EntityListFragment;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.framework.model.Tab;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.BarcodeReaderActivity;
import net.lanranor.util.ResourceManager;

public class LeadFragment extends EntityListFragment {

    /**
     * Kept so applySearch and applyFilter can reach the tab fragments; null before onAttach.
     */
    private LeadListFragment mLeadListFragment;
    private LeadTeamListFragment mLeadTeamListFragment;

    /**
     * LeadDetailFragment also starts the scanner through this fragment with this code, so its
     * scans arrive in onActivityResult here.
     */
    public static final int BARCODE_REQUEST_CODE = 10101;

    public static LeadFragment newInstance(final String type) {

        final LeadFragment leadFragment = new LeadFragment();
        final Bundle args = new Bundle();
        args.putString("type", type);
        leadFragment.setArguments(args);
        return leadFragment;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The flag only chooses the icon; both icons open the same scanner.
        if (ResourceManager.getFlag("qr_code_preference_enable")) {
            mFloatingButton.setIconDrawable(getResources().getDrawable(R.drawable.icon_qrcode));
        } else {
            mFloatingButton.setIconDrawable(getResources().getDrawable(R.drawable.icon_barcode));
        }

        mFloatingButton.setVisibility(View.VISIBLE);
        mFloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent leadFormIntent = new Intent(getActivity(), BarcodeReaderActivity.class);
                startActivityForResult(leadFormIntent, BARCODE_REQUEST_CODE);
            }
        });
    }

    @Override
    public void onAttach(final Activity activity) {

        super.onAttach(activity);

        mEntityName = "lead";
        // With no argument bundle, the type is empty.
        mEntityType = (getArguments() != null) ? getArguments().getString("type") : "";

        final ArrayList<Tab> tabs = new ArrayList<>();

        // Rebuilt on every attach, replacing any earlier tab fragments.
        mLeadListFragment = LeadListFragment.newInstance(mEntityType, 0L);
        mLeadTeamListFragment = LeadTeamListFragment.newInstance(mEntityType);

        // Both tabs report the same analytics page name, the screen name plus " List".
        tabs.add(new Tab(ResourceManager.getString(R.string.lead_retrieved_title),
                mLeadListFragment, mScreenName + " List"));
        tabs.add(new Tab(ResourceManager.getString(R.string.lead_tab_team),
                mLeadTeamListFragment, mScreenName + " List"));

        setTabs(tabs);

    }

    @Override
    protected void configActionBar() {

        setHasOptionsMenu(true);

        getBaseActivity().setBannerBehavior(View.GONE);
        getBaseActivity().configureActionBar(ResourceManager.getTitle(mEntityType));

    }

    @Override
    protected void applySearch() {

        Analytics.sendFilterEvent(mScreenName, mSearch, mEntityName, mEntityType);
        // Only a visible tab takes the new search and reloads.
        if (mLeadListFragment != null && mLeadListFragment.isVisible()) {
            mLeadListFragment.setSearch(mSearch);
            mLeadListFragment.update();
        }
        if (mLeadTeamListFragment != null && mLeadTeamListFragment.isVisible()) {
            mLeadTeamListFragment.setSearch(mSearch);
            mLeadTeamListFragment.update();
        }
    }

    @Override
    protected void applyFilter() {

        // Sends two events: one with the category ids and one with the favorite flag as text.
        Analytics.sendFilterEvent(mScreenName, mFilterCategoryIds, mEntityName, mEntityType);
        Analytics.sendFilterEvent(mScreenName, String.valueOf(mFilterFavorite), mEntityName, mEntityType);
        // Only the retrieved tab takes the favorite filter; the team tab is not filtered.
        if (mLeadListFragment != null && mLeadListFragment.isVisible()) {
            mLeadListFragment.setFavorite(mFilterFavorite);
            mLeadListFragment.update();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Cancelled scans and other request codes are ignored; a successful scan's "captured_text"
        // extra is passed to openLead.
        if (resultCode == Activity.RESULT_OK && requestCode == BARCODE_REQUEST_CODE) {
            NavigationManager.INSTANCE.openLead(getBaseActivity(), data.getExtras().getString("captured_text"));
        }
    }

}
