/*
 * Shows one lead type's team members from the local database under a header with the total leads,
 * leads per person, a report button and, unless a flag disables it, an add-member button. The
 * header is built in onCreateView, and the list and header are filled in onActivityCreated. Later
 * reloads go through update(), which rebuilds the list before the header because the per-person
 * figure divides by the member count that configureList records. Pull-to-refresh starts the
 * EventContentManager service. The receiver, registered from onResume to onPause, turns the
 * completion broadcasts into update() calls. A search string narrows the rows with a LIKE
 * condition.
 */
package net.lanranor.appgrade.lead;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.text.DecimalFormat;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.contentmanager.LeadManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ListFragment;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.Toast;

/**
 * Lists team members for one lead type under a header of totals. Pull-to-refresh starts a content
 * sync, and the list reloads when the "UPDATE_DONE" broadcast arrives, and when the user's leads
 * are stored.
 */
public class LeadTeamListFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener {
	private LinearLayout mLinearContentLeadTeamInfo;
	private TextView mTotalLeadsGeneratedText;
	private TextView mLeadPerPerson;
	private TextView mReportButton;
	private TextView mLeadTeamMemberInfo;
	/**
	 * First visible row, saved by saveListPosition and restored by setListPosition so a reload
	 * keeps the user's place.
	 */
	private int mListPosition = 0;
	/**
	 * Pixel offset of that row's top below the list padding, restored together with mListPosition.
	 */
	private int mTopPosition = 0;
	/**
	 * Team total from the last updateHeader; the report button passes this value on.
	 */
	private int mTotalLeadsGenerated = 0;
	/**
	 * Member count, set only from an unfiltered, non-empty result. It stays 0 until such a load
	 * and keeps its last value while a search is active.
	 */
	private int mLeadTeamTotalMembers = 0;
	private static final String LEAD_TYPE = "LeadType";
	/**
	 * Empty means no filter; any other value adds the LIKE condition in configureList.
	 */
	private String mSearch = "";
	/**
	 * True only while a refresh started by onRefresh waits for its completion broadcast.
	 */
	private boolean mIsRefreshing = false;
	/**
	 * Read once when the fragment is constructed; used for the feature-flag lookups.
	 */
	private String mEventSlug = AppgradeApplication.getAppEventSlug();

	/**
	 * The type goes into the arguments so it survives re-creation of the fragment; onCreateView
	 * reads it back into mListType.
	 */
	public static LeadTeamListFragment newInstance(String type) {
		LeadTeamListFragment listFragment = new LeadTeamListFragment();
		Bundle args = new Bundle();
		args.putString(LEAD_TYPE, type);
		listFragment.setArguments(args);
		return listFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		ButterKnife.bind(this, view);

		mSwipeRefreshLayout.setOnRefreshListener(this);

		mListEntity = "lead";
		// The type picks which team's rows the database returns and which empty-state strings are
		// shown.
		mListType = getArguments().getString(LEAD_TYPE);

		// The header is added here, before onActivityCreated sets an adapter, because ListView on
		// older Android versions rejects headers added after the adapter.
		configureHeader();

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mListView.setFastScrollEnabled(true);
		// configureList must run before updateHeader so mLeadTeamTotalMembers is known when the
		// per-person figure is computed.
		configureList();
		updateHeader();
	}

	public void configureHeader() {
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_lead_team, null);
		mLinearContentLeadTeamInfo = (LinearLayout) headerView.findViewById(R.id.content_lead_team_info);
		mTotalLeadsGeneratedText = (TextView) headerView.findViewById(R.id.lead_team_generated_leads_total);
		mLeadPerPerson = (TextView) headerView.findViewById(R.id.lead_generated_per_person);

		TextView generatedLeadsTitle = (TextView) headerView.findViewById(R.id.lead_team_generated_leads_title);
		generatedLeadsTitle.setText(ResourceManager.getString(R.string.lead_generated_text));

		TextView generatedLeadPerPersonTitle = (TextView) headerView.findViewById(R.id.lead_generated_per_person_title);
		generatedLeadPerPersonTitle.setText(ResourceManager.getString(R.string.lead_per_person_text));

		mReportButton = (TextView) headerView.findViewById(R.id.lead_team_report_button);
		mReportButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_report, 0, 0, 0);
		mReportButton.setText(ResourceManager.getString(R.string.lead_report_button_title));
		mReportButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the total recorded by the last updateHeader, not a fresh count.
				getBaseActivity().switchContent(LeadReportFragment.newInstance(mTotalLeadsGenerated));
			}
		});

		// The false flag makes the header row not selectable.
		mListView.addHeaderView(headerView, null, false);

		// With the flag set, mLeadTeamMemberInfo stays null, which is why updateHeader checks it
		// before use.
		if (!ResourceManager.getFlag("team_add_member_disable", mEventSlug)) {
			mLeadTeamMemberInfo = (TextView) headerView.findViewById(R.id.lead_team_add_member_info);
			mLeadTeamMemberInfo.setText(R.string.lead_add_member_tip);

			TextView addLeadTeamMember = (TextView) headerView.findViewById(R.id.lead_add_team_member_button);
			addLeadTeamMember.setVisibility(View.VISIBLE);
			addLeadTeamMember.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_add, 0, 0, 0);
			addLeadTeamMember.setText(R.string.lead_add_member_button);
			addLeadTeamMember.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getBaseActivity().switchContent(new LeadAddTeamMemberFragment());
				}
			});
		}
	}

	private void updateHeader() {
		// Re-read on every call so the totals follow newly synced leads.
		mTotalLeadsGenerated = AppgradeDatabase.getInstance().retrieveTotalLeadsGeneratedByTeam(mListType);
		mTotalLeadsGeneratedText.setText(String.valueOf(mTotalLeadsGenerated));

		if (mTotalLeadsGenerated > 0 && mLeadTeamTotalMembers > 0) {
			// For example, 7 leads and 2 members give 3.5 and show "3.5"; 10 and 3 give "3.3"; 6
			// and 2 give "3". A locale that uses a comma decimal separator yields "3,5", and the
			// replace turns it into "3.5".
			float totalLeadsPerPerson = (float) mTotalLeadsGenerated / mLeadTeamTotalMembers;
			String totalLeadsPerPersonFormatted = new DecimalFormat("####.#").format(totalLeadsPerPerson).replace(".0", "").replace(",", ".");
			mLeadPerPerson.setText(totalLeadsPerPersonFormatted);
		} else {
			// Also covers an unknown member count of 0, which would otherwise divide by zero.
			mLeadPerPerson.setText("0");
		}

		// With no leads the report button is disabled. A one-member team also swaps the stats
		// block for the add-member tip. Once leads come, both are as before.
		if (mTotalLeadsGenerated == 0) {
			mReportButton.setEnabled(false);

			if (mLeadTeamTotalMembers == 1) {
				mLinearContentLeadTeamInfo.setVisibility(View.GONE);

				if (mLeadTeamMemberInfo != null) {
					mLeadTeamMemberInfo.setVisibility(View.VISIBLE);
				}
			}
		} else {
			mReportButton.setEnabled(true);
			mLinearContentLeadTeamInfo.setVisibility(View.VISIBLE);

			if (mLeadTeamMemberInfo != null) {
				mLeadTeamMemberInfo.setVisibility(View.GONE);
			}
		}
	}

	private void configureList() {
		mListView.setVisibility(View.VISIBLE);
		mEmptyView.setVisibility(View.GONE);

		String query = "";

		if (!TextUtils.isEmpty(mSearch)) {
			// The condition has one ? placeholder; mSearch is passed to retrieveLeadTeam along
			// with it.
			query += " AND person.search_ascii LIKE ? ";
		}

		Cursor cursor = AppgradeDatabase.getInstance().retrieveLeadTeam(mListType, query, mSearch);

		// the team size is only taken from unfiltered results, never while a search is active
		if (cursor.getCount() > 0 && mSearch.isEmpty()) {
			mLeadTeamTotalMembers = cursor.getCount();
		}

		// The current selector is kept so it can be restored when rows exist; the empty case gets
		// a transparent selector and no dividers.
		Drawable selector = mListView.getSelector();
		mListView.setDividerHeight(0);
		mListView.setSelector(android.R.color.transparent);
		mListView.setDrawSelectorOnTop(false);

		if (cursor.getCount() > 0) {
			mListView.setSelector(selector);
			mListView.setDividerHeight(1);
			mListView.setDrawSelectorOnTop(true);
			// The adapter takes the cursor. Only an empty cursor is closed here.
			mListView.setAdapter(new LeadTeamCursorAdapter(getActivity(), cursor, true));

			// With this flag set, no row click listener is installed here.
			if (!ResourceManager.getFlag("lead_hide_team_leads_enable", mEventSlug)) {
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						KeyboardResources.hideKeyboard(getActivity());
						// id is the row id the adapter reports for the tapped member.
						getBaseActivity().switchContent(LeadListFragment.newInstance(mListType, id));
					}
				});
			}
		} else {
			cursor.close();
			// A search gets the search-specific empty text; otherwise the list type's own text is
			// used.
			showEmptyView(TextUtils.isEmpty(mSearch) ? false : true);
		}
	}

	@Override
	public void update() {
		// Position is saved before the adapter is replaced and restored afterwards, so the list
		// does not jump back to the top.
		saveListPosition();
		configureList();
		updateHeader();
		setListPosition();
	}

	private void setListPosition() {
		mListView.setSelectionFromTop(mListPosition, mTopPosition);
	}

	private void saveListPosition() {
		mListPosition = mListView.getFirstVisiblePosition();
		View view = mListView.getChildAt(0);
		// Top of the first child minus the list padding; 0 when no rows are laid out.
		mTopPosition = (view != null) ? view.getTop() - mListView.getPaddingTop() : 0;
	}

	/**
	 * Only records the text; the list changes on the next update().
	 */
	public void setSearch(String search) {
		if (!mSearch.equals(search)) {
			mSearch = search;
		}
	}

	@Override
	protected void showEmptyView(boolean isSearchActive) {
		mListView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.VISIBLE);

		String emptyTitleText;
		String emptyDescriptionText;
		int emptyDrawable;
		if (isSearchActive) {
			emptyTitleText = ResourceManager.getString(R.string.search_empty_title);
			emptyDescriptionText = ResourceManager.getString(R.string.search_empty_description);
			emptyDrawable = R.drawable.search_empty_image;
		} else {
			// Resource keys are built from the list type, so type "x" looks up "x_empty_title" and
			// "x_empty_description".
			emptyTitleText = ResourceManager.getString(mListType + "_empty_title");
			emptyDescriptionText = ResourceManager.getString(mListType + "_empty_description");
			emptyDrawable = R.drawable.lead_empty_image;
		}

		((ColoredTextView) mEmptyView.findViewById(R.id.empty_title)).setText(emptyTitleText);
		((TextView) mEmptyView.findViewById(R.id.empty_description)).setText(emptyDescriptionText);
		((ColoredImageView) mEmptyView.findViewById(R.id.empty_image)).setImageResource(emptyDrawable);
	}

	@Override
	public void onRefresh() {
		// Offline, no broadcast will arrive, so the spinner is stopped here and a toast is shown
		// instead.
		if (Reachability.isConnected()) {
			mIsRefreshing = true;
			// The spinner keeps running until the receiver handles the completion broadcast.
			getActivity().startService(new Intent(getActivity(), EventContentManager.class));
		} else {
			mIsRefreshing = false;
			mSwipeRefreshLayout.setRefreshing(false);
			Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.no_connection_alt), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * One receiver serves both actions registered in onResume.
	 */
	private BroadcastReceiver mUpdateMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The user's leads come down after the content, and reload the list whenever they do.
			// Other broadcasts are ignored unless a refresh started here is pending. The flag is cleared
			// so one refresh triggers one reload.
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

	@Override
	public void onResume() {
		super.onResume();

		// The same receiver is registered under two filters. The single unregisterReceiver in
		// onPause removes both registrations.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateMessageReceiver, new IntentFilter("UPDATE_DONE"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateMessageReceiver, new IntentFilter(LeadManager.LEADS_BROADCAST));

		getBaseActivity().setBannerBehavior(View.GONE);
	}

	@Override
	public void onPause() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateMessageReceiver);

		super.onPause();
	}
}
