/*
 * Shows a screen for an access code that matched no event and lets the user retry, cancel, or open
 * the event list. newInstance puts the code into the arguments bundle, and onCreate reads it back
 * into mEventAccessCode. onCreateView inflates and binds the layout, fills in the texts, and
 * pre-fills the input with that code. A retry, from either the arrow button or the keyboard's Done
 * action, goes through accessEvent. accessEvent looks up a Subevent by passcode and then either
 * opens it or shows a not-found toast.
 */
package net.lanranor.appgrade.container;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Subevent;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Toast;

public class ContainerCodeNotFoundFragment extends ContentFragment {
	/**
	 * Bundle key shared by newInstance and onCreate.
	 */
	public static final String ACCESS_CODE = "access_code";
	private String mEventAccessCode;

	@Bind(R.id.container_search_input)
	EditText mContainerSearchInput;
	@Bind(R.id.container_search_cancel_button)
	TextView mContainerSearchCancelButton;
	@Bind(R.id.container_search_passcode_not_found)
	TextView mContainerSearchPasscodeNotFound;
	@Bind(R.id.container_search_passcode_description)
	TextView mContainerSearchPasscodeDescription;
	@Bind(R.id.container_search_tip_description)
	TextView mContainerSearchTipDescription;
	@Bind(R.id.container_search_layout)
	LinearLayout mContainerSearchLayout;

	@OnClick(R.id.container_search_arrow)
	protected void searchArrowButton() {
		// Empty input does nothing; whitespace-only text is not empty for TextUtils.isEmpty and is
		// passed on.
		if (!TextUtils.isEmpty(mContainerSearchInput.getText().toString())) {
			accessEvent(mContainerSearchInput.getText().toString());
		}
	}

	@OnClick(R.id.container_search_cancel_button)
	protected void backToContainerHome() {
		// Pops the top entry of the activity's fragment back stack; this happens asynchronously,
		// and nothing is popped if the stack is empty.
		getBaseActivity().getSupportFragmentManager().popBackStack();
	}

	@OnClick(R.id.container_search_tip_description)
	protected void openEventList() {
		NavigationManager.INSTANCE.open(getBaseActivity(), "subevent", "superevent");
	}

	public static ContainerCodeNotFoundFragment newInstance(
			String eventAccessCode) {
		Bundle arguments = new Bundle();
		arguments.putString(ACCESS_CODE, eventAccessCode);
		ContainerCodeNotFoundFragment containerCodeNotFoundFragment = new ContainerCodeNotFoundFragment();
		containerCodeNotFoundFragment.setArguments(arguments);
		return containerCodeNotFoundFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is null unless arguments were set, as newInstance does, so creating the
		// fragment another way fails here.
		mEventAccessCode = getArguments().getString(ACCESS_CODE);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root, the inflated view is not attached and its root layout params are not
		// taken from container.
		View view = inflater.inflate(
				R.layout.fragment_container_code_not_found, null);
		// Must come before any field use below, since the bound fields stay null until this call.
		ButterKnife.bind(this, view);

		mContainerSearchLayout.setBackgroundColor(AppgradeApplication.mainColor);
		mContainerSearchInput.setHint(ResourceManager.getString(R.string.container_header_hint));
		mContainerSearchCancelButton.setText(ResourceManager
				.getString(R.string.cancel));
		// Shows the failed code again so the user can edit it; a null code leaves the input empty.
		mContainerSearchInput.setText(mEventAccessCode);
		mContainerSearchPasscodeNotFound.setText(ResourceManager
				.getString(R.string.container_search_passcode_not_found));
		mContainerSearchPasscodeDescription.setText(ResourceManager
				.getString(R.string.container_search_passcode_description));

		// The overload taking FROM_HTML_MODE_LEGACY exists only from API 24. Both branches build
		// the same markup: the head text, then the link text in a font tag coloured #35A2DE, then
		// the tail text.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {	
			mContainerSearchTipDescription.setText(Html.fromHtml(
					ResourceManager.getString(R.string.container_search_tip_description_head)
					+ " <font color=\"#35A2DE\">"
					+ ResourceManager.getString(R.string.container_search_tip_link_description) + "</font> "
					+ ResourceManager.getString(R.string.container_search_tip_description_tail), Html.FROM_HTML_MODE_LEGACY));
		} else {
			mContainerSearchTipDescription.setText(Html.fromHtml(
					ResourceManager.getString(R.string.container_search_tip_description_head)
					+ " <font color=\"#35A2DE\">"
					+ ResourceManager.getString(R.string.container_search_tip_link_description) + "</font> "
					+ ResourceManager.getString(R.string.container_search_tip_description_tail)));
		}

		mContainerSearchInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
												  KeyEvent event) {

						// Returning true consumes the action and nothing happens, for example on
						// Done with empty input. Done with "abc" calls accessEvent("abc") and
						// returns false, so the default Done handling still runs.
						if (actionId == EditorInfo.IME_ACTION_DONE
								&& !TextUtils.isEmpty(mContainerSearchInput
									.getText().toString())) {
							accessEvent(mContainerSearchInput.getText()
									.toString());
						} else {
							return true;
						}

						return false;
					}
				});
		return view;
	}

	private void accessEvent(String passcode) {
		// The keyboard is hidden before the lookup, whatever its result.
		KeyboardResources.hideKeyboard(getBaseActivity());

		Subevent subevent = Subevent.retrieveDataByCustomURL(passcode);
		// The up arrow is enabled in both the found and the not-found case.
		getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// A null or empty event slug is treated as no match.
		if (!TextUtils.isEmpty(subevent.getEventSlug())) {
			// The slug is stored app-wide first, then passed again, together with the id, to the
			// subevent route.
			AppgradeApplication.setCurrentEventSlug(subevent.getEventSlug());
			NavigationManager.INSTANCE.open(getBaseActivity(), "subevent", subevent.getId(), subevent.getEventSlug());
		} else {
			// The toast reuses the not-found headline string rather than a separate message.
			Toast.makeText(getContext(), ResourceManager.getString(R.string.container_search_passcode_not_found), Toast.LENGTH_SHORT).show();
		}
	}

}
