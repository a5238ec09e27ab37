/*
 * Shows one lead as a detail screen. onCreate loads the lead and its "rating" bookmark for the
 * object id and event slug passed through newInstance. onCreateView then fills a header and a
 * qualification, company, contact and about card. Edit, delete and tapping the rating cell are
 * offered only when the current participant id equals the lead's from-person. While resumed, the
 * fragment is the activity's back listener: back pops it and, with fast scan on for a freshly
 * captured lead, reopens the barcode scanner. The update-profile button runs a timed spinner, and
 * its handler and dialog are fields so onDestroyView can cancel them.
 */
package net.lanranor.appgrade.lead;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.ZoomImageViewFragment;
import net.lanranor.appgrade.entry.EntryFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.contentmanager.LeadManager;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.Lead;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.BarcodeReaderActivity;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;

public class LeadDetailFragment extends DetailFragment implements MainActivity.OnBackPressedListener {

	/**
	 * Argument key that marks a lead as just captured from a scan; doBack reads it and treats a
	 * missing value as false.
	 */
	private static final String CAPTURED = "captured";

	private Lead mLead;

	/**
	 * The lead's rating bookmark; addQualificationCard checks it for null and then skips the
	 * rating cell and its info text.
	 */
	private Bookmark mRating;

	private final Drawable mEmptyPhotoPlaceholder = Placeholder.emptyPersonImage();

	private final Drawable mLoadingPhotoPlaceholder = Placeholder.loadingPersonImage();

	/**
	 * Maps a rating value to its tint color; onCreate replaces this empty map with
	 * Bookmark.hashRatingColors.
	 */
	HashMap<Integer, Integer> mHashColors = new HashMap<>();

	/**
	 * Maps a rating value to its qualification label; onCreate replaces it the same way.
	 */
	HashMap<Integer, String> mHashRating = new HashMap<>();

	private SimpleDateFormat mDateFormatter;

	/**
	 * Created with the fragment, so it uses the creating thread's looper; it runs the delayed
	 * update-profile step and is cleared in onDestroyView.
	 */
	private final Handler mUpdateProfileHandler = new Handler();

	/**
	 * Spinner from the latest update-profile tap; null until the first tap.
	 */
	private ProgressDialog mUpdateProfileDialog;

	/**
	 * Uses the application's current event slug, so the lead is looked up in the event the app is
	 * showing.
	 */
	public static LeadDetailFragment newInstance(long entityId, boolean captured) {
		return LeadDetailFragment.newInstance(entityId, captured, AppgradeApplication.getCurrentEventSlug());
	}

	/**
	 * Arguments survive fragment recreation; onCreate reads "objectId" and "eventSlug" back, and
	 * doBack reads the captured flag.
	 */
	public static LeadDetailFragment newInstance(long entityId, boolean captured, String eventSlug) {

		LeadDetailFragment fragment = new LeadDetailFragment();
		Bundle args = new Bundle();
		args.putLong("objectId", entityId);
		args.putBoolean(CAPTURED, captured);
		args.putString("eventSlug", eventSlug);
		fragment.setArguments(args);
		return fragment;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any view is built, since every card reads mLead; mEntity is set last so
		// the DetailFragment base works on the same lead.
		mLead = Lead.retrieveData(getArguments().getLong("objectId"), getArguments().getString("eventSlug"));
		mRating = mLead.getBookmarks().get("rating");
		mDateFormatter = new SimpleDateFormat(ResourceManager.getString(R.string.date_format_complete), Locale.getDefault());
		// Capitalizes the module name, turning "lead" into "Lead", so the screen name reads "Lead
		// Detail - " followed by the lead's name.
		mModuleType = Character.toUpperCase("lead".charAt(0)) + "lead".substring(1);
		mScreenName = mModuleType + " Detail - " + mLead.getName();
		mHashColors = Bookmark.hashRatingColors();
		mHashRating = Bookmark.hashRatingQualification();
		mEntity = mLead;
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mInflater = inflater;
		// Inflated with no parent, so the root's layout params are not resolved against the
		// container.
		final View view = inflater.inflate(R.layout.fragment_entity_detail, null);
		view.findViewById(R.id.header_background).setBackgroundColor(AppgradeApplication.mainColor);
		mLinearLayoutInformation = (LinearLayout) view.findViewById(R.id.linearLayoutInformation);

		// The title key is the lead type plus "_detail"; for example, type "lead" looks up the
		// string "lead_detail".
		getBaseActivity().configureActionBar(ResourceManager.getString(mLead.getType() + "_detail"));
		setHasOptionsMenu(true);

		configHeader(view);
		addQualificationCard();
		addCompanyCard();
		addContactCard();
		addAboutCard(mLead.getInfo());

		return view;
	}

	/**
	 * Registers as back listener only while resumed; onPause clears it so a paused fragment no
	 * longer handles back.
	 */
	@Override public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).setOnBackPressedListener(this);
	}

	@Override public void onPause() {
		((MainActivity) getActivity()).setOnBackPressedListener(null);
		super.onPause();
	}

	@Override public void onDestroyView() {
		// A null token removes every pending runnable, so the delayed step cannot dismiss or show
		// a dialog after the view is gone.
		mUpdateProfileHandler.removeCallbacksAndMessages(null);
		if (mUpdateProfileDialog != null) {
			mUpdateProfileDialog.dismiss();
		}
		super.onDestroyView();
	}

	@Override
	public void doBack() {

		// The detail screen is popped first; a reopened scanner is then started from a fragment
		// that stays in the manager.
		FragmentManager fragmentManager = getBaseActivity().getSupportFragmentManager();
		fragmentManager.popBackStack();

		if (ResourceManager.getFlag("lead_fast_scan_enable")
				&& getArguments().getBoolean(CAPTURED, false)) {
			// The scanner is started from the first EntryFragment or LeadFragment found, so that
			// fragment gets the result. A null entry fails instanceof and is skipped.
			List<Fragment> fragList = fragmentManager.getFragments();
			for (Fragment frag : fragList) {
				if (frag instanceof EntryFragment || frag instanceof LeadFragment) {
					Intent scannerIntent = new Intent(getActivity(), BarcodeReaderActivity.class);
					frag.startActivityForResult(scannerIntent, LeadFragment.BARCODE_REQUEST_CODE);
					break;
				}
			}
		}
	}

	private void configHeader(final View view) {

		final TextView textViewName = (TextView) view.findViewById(R.id.textViewTitle);
		// A lead known only by a scanned credential (credential id set, no name, person id 0) is
		// titled with the participant label, a space and that id; any other lead shows its name.
		if(!TextUtils.isEmpty(mLead.getCredentialId()) && TextUtils.isEmpty(mLead.getName()) && mLead.getPersonId() == 0){
			textViewName.setText(ResourceManager.getString(R.string.lead_title_participant) + " "+ mLead.getCredentialId());
		} else {
			textViewName.setText(mLead.getName());
		}

		showThumbnailImage(view);

	}

	private void showThumbnailImage(final View view) {

		final ImageView imageViewThumbnail = (ImageView) view.findViewById(R.id.imageCirclePhoto);
		imageViewThumbnail.setVisibility(View.VISIBLE);

		// Empty and failed URIs show the empty-person placeholder, the loading placeholder shows
		// while fetching, and images are cached in memory and on disk.
		final DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnFail(mEmptyPhotoPlaceholder)
				.showImageForEmptyUri(mEmptyPhotoPlaceholder).showImageOnLoading(mLoadingPhotoPlaceholder).cacheInMemory(true)
				.cacheOnDisk(true).build();

		ImageLoader.getInstance().displayImage(mLead.getPhoto(), imageViewThumbnail, options);

		imageViewThumbnail.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View v) {
				// Only a lead with a photo opens the zoom view; tapping the placeholder does
				// nothing.
				if (!TextUtils.isEmpty(mLead.getPhoto())) {
					getBaseActivity().switchContent(ZoomImageViewFragment.newInstance(mLead.getPhoto()));
				}
			}
		});
	}

	private void addQualificationCard() {

		final LinearLayout linearLayoutCard = addCard(ResourceManager.getString(R.string.section_qualification));

		// Icon used by the owner cell below.
		final int resource = ResourceManager.getDetailIcon("participant");

		if(mRating != null){
			// A rating of 0 means not qualified: the stars are hidden and only the not-qualified
			// text in the rating5 color is shown.
			if(mRating.getValue() != 0){
				addRatingCellQualification(linearLayoutCard);
			}else {
				final View card = mInflater.inflate(R.layout.card_cell_detail_rating, null);
				final RatingBar ratingBar = (RatingBar) card.findViewById(R.id.rating_bar);
				ratingBar.setVisibility(View.GONE);

				final TextView textViewTitle = (TextView) card.findViewById(R.id.rating_text_qualification);
				textViewTitle.setTextColor(ResourceManager.getColor(R.color.rating5));
				textViewTitle.setText(ResourceManager.getString(R.string.lead_not_qualified));

				// Only the participant whose id equals the lead's from-person can tap this cell to
				// edit.
				if(User.getParticipantId() == mLead.getFromPerson()){
					card.setOnClickListener(new EditLeadOnClickListener());
				}
				linearLayoutCard.addView(card);
			}

			// The rating's info text is added under the rating cell in both cases.
			addSimpleTextView(linearLayoutCard, mRating.getInfo());
		}

		// The pub date is in seconds; multiplying by 1000L gives the milliseconds Date expects, in
		// long arithmetic.
		addText(linearLayoutCard, ResourceManager.getString(R.string.lead_pub_date), mDateFormatter.format(new Date(mLead.getPubDate() * 1000L)));

		final Person owner = mLead.getOwner();
		// The owner cell appears only when the owner has a name; a tap logs a click and opens that
		// person.
		if (!TextUtils.isEmpty(owner.getName())) {
			addCell(linearLayoutCard, ResourceManager.getString(R.string.lead_owner), owner.getName(),
					owner.getPhoto(), resource, "person", "", 0, new View.OnClickListener() {

						@Override public void onClick(View v) {
							Analytics.sendClickEvent(mModuleType, owner.getType(), mLead.getEntity(), mLead.getId());
							NavigationManager.INSTANCE.open(getBaseActivity(), "person", owner.getId());
						}
					});
		}

		if(!TextUtils.isEmpty(mLead.getCredentialType())) {
			addText(linearLayoutCard, ResourceManager.getString(R.string.lead_form_credential_type), mLead.getCredentialType());
		}

		if(User.getParticipantId() == mLead.getFromPerson()){
			addButton(linearLayoutCard,
					R.drawable.icon_note,
					R.color.list_section_color,
					ResourceManager.getString(R.string.lead_edit_button),
					new EditLeadOnClickListener());
		}

		// Offered for a lead with a credential id but no linked person, the same test the header
		// uses apart from the name check.
		if(!TextUtils.isEmpty(mLead.getCredentialId()) && mLead.getPersonId() == 0){
			addButton(linearLayoutCard,
					R.drawable.icon_sync,
					R.color.list_section_color,
					ResourceManager.getString(R.string.lead_update_profile_button),
					new UpdateProfileLeadOnClickListener());
		}

	}

	/**
	 * The bookmark value is cast to int and used as the key into both maps; for example, a value
	 * of 3 picks the color and label stored under 3.
	 */
	private View addRatingCellQualification(final ViewGroup card) {

		final View view = mInflater.inflate(R.layout.card_cell_detail_rating, null);

		if(User.getParticipantId() == mLead.getFromPerson()){
			view.setOnClickListener(new EditLeadOnClickListener());
		}

		int bookMarkRating = (int) mRating.getValue();
		int color = mHashColors.get(bookMarkRating);
		String rating = mHashRating.get(bookMarkRating);

		final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
		// The star count becomes the rating value and the progress drawable is tinted with that
		// rating's color, so a rating of 3 shows three stars in the color for 3.
		ratingBar.setRating(5);
		ratingBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		ratingBar.setNumStars(bookMarkRating);

		final TextView textViewTitle = (TextView) view.findViewById(R.id.rating_text_qualification);
		// The label is drawn in the rating5 color whatever the rating.
		textViewTitle.setTextColor(ResourceManager.getColor(R.color.rating5));
		textViewTitle.setText(rating);

		card.addView(view);
		return view;
	}

	/**
	 * A company name gives a card with the name as title and the job title as value. With no
	 * company, a job title alone still gets a company card; with neither, no card is added.
	 */
	private void addCompanyCard() {

		if (!TextUtils.isEmpty(mLead.getCompanyName())) {
			setCompanyEntity();
		} else {
			if(!TextUtils.isEmpty(mLead.getJobTitle())) {
				final LinearLayout linearLayoutCard = addCard(ResourceManager.getString(R.string.section_company));
				addText(linearLayoutCard, ResourceManager.getString(R.string.section_job), mLead.getJobTitle());
			}
		}
	}

	private void setCompanyEntity() {

		// A null job title becomes an empty value.
		final String jobTitle = (mLead.getJobTitle() != null) ? mLead.getJobTitle() : "";
		final LinearLayout linearLayoutCard = addCard(ResourceManager.getString(R.string.section_company));
		addText(linearLayoutCard, mLead.getCompanyName(), jobTitle);
	}

	private void addContactCard() {

		LinearLayout linearLayoutCard = null;

		// Looked up by the lead's person id in the same event; its type is checked below only when
		// that id is not 0.
		final Person person = Person.retrieveSimpleData(mLead.getPersonId(), getArguments().getString("eventSlug"));

		// The contact card is created only if at least one contact field has text.
		if (checkContactCard()) {

			linearLayoutCard = addCard(ResourceManager.getString(R.string.section_contact));
			addPhoneView(linearLayoutCard, mLead.getPhone());
			addMailView(linearLayoutCard, mLead.getEmail());
			addSimpleTextView(linearLayoutCard, ResourceManager.getString(R.string.detail_title_city), mLead.getCity());
			addSimpleTextView(linearLayoutCard, ResourceManager.getString(R.string.detail_title_state), mLead.getState());
			addSimpleTextView(linearLayoutCard, ResourceManager.getString(R.string.detail_title_country), mLead.getCountry());

		}

		// A lead linked to a participant gets a profile button, added to the contact card or to a
		// new one when no contact field created it.
		if(mLead.getPersonId() != 0 && !TextUtils.isEmpty(person.getType())
				&&  person.getType().equals("participant")){

			if(linearLayoutCard == null) {
				linearLayoutCard = addCard(ResourceManager.getString(R.string.section_contact));
			}

			addButton(linearLayoutCard,
					R.drawable.icon_participant,
					R.color.list_section_color,
					ResourceManager.getString(R.string.lead_participant_profile),
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							NavigationManager.INSTANCE.open(getBaseActivity(), "person", mLead.getPersonId());
						}
					});
		}
	}

	private boolean checkContactCard() {
		// True when any one of phone, email, city, state or country is non-empty.
		return !TextUtils.isEmpty(mLead.getPhone()) || !TextUtils.isEmpty(mLead.getEmail())
				|| !TextUtils.isEmpty(mLead.getCity()) || !TextUtils.isEmpty(mLead.getState())
				|| !TextUtils.isEmpty(mLead.getCountry());
	}


	@Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.fragment_detail, menu);
		// Save and share are hidden; delete is made visible for the lead's from-person and
		// otherwise keeps the visibility set in the menu resource.
		menu.findItem(R.id.menu_save).setVisible(false);
		menu.findItem(R.id.menu_share).setVisible(false);

		if(User.getParticipantId() == mLead.getFromPerson()){
			menu.findItem(R.id.menu_delete).setVisible(true);
		}
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {

		boolean result;
		// Delete is handled here; every other item goes to DetailFragment.
		if (item.getItemId() == R.id.menu_delete) {
			showDeleteDialog();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(ResourceManager.getString(R.string.lead_delete_title))
				.setMessage(ResourceManager.getString(R.string.lead_delete_message))
				.setPositiveButton(ResourceManager.getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// On yes, the event is logged, the lead is deleted through
								// LeadManager, and the detail screen is popped because its lead no
								// longer exists.
								Analytics.sendClickEvent(mScreenName, "Delete Lead", mLead.getEntity(), mLead.getId());
								LeadManager.delete(mLead);
								getBaseActivity().getSupportFragmentManager().popBackStack();
								dialog.dismiss();
								KeyboardResources.hideKeyboard(getBaseActivity());
							}
						})
				.setNegativeButton(ResourceManager.getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								KeyboardResources.hideKeyboard(getBaseActivity());
							}
						});
		builder.show();
	}

	@Override protected String getPageName() {
		return mScreenName;
	}

	@Override protected Entity getEntity() {
		return mLead;
	}

	/**
	 * An inner class, so it can reach the fragment's handler and the mUpdateProfileDialog field
	 * that onDestroyView dismisses.
	 */
	public class UpdateProfileLeadOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {

			// Shows a non-cancelable spinner for a fixed 3000 ms, then replaces it with the
			// update-failed dialog. Both are dropped if the screen goes first.
			mUpdateProfileDialog = ProgressDialog.show(getContext(), "",
					ResourceManager.getString(R.string.lead_update_profile_loading), true);
			mUpdateProfileHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mUpdateProfileDialog.dismiss();
					showWaitingUpdateDialog();
				}
			}, 3000);
		}
	}

	/**
	 * A cancelable dialog with a single acknowledge button saying the update failed; only the
	 * update-profile runnable shows it.
	 */
	private void showWaitingUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(ResourceManager.getString(R.string.lead_update_failed_title))
				.setMessage(ResourceManager.getString(R.string.lead_update_failed_description))
				.setCancelable(true)
				.setPositiveButton(ResourceManager.getString(R.string.lead_incomplete_profile_got_it),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		builder.show();
	}

	/**
	 * Replaces the detail screen with the lead form for this lead's id.
	 */
	public class EditLeadOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {

			final Fragment fragment = LeadFormFragment.newInstance(mLead.getId());
			getBaseActivity().switchContent(fragment);

		}
	}
}
