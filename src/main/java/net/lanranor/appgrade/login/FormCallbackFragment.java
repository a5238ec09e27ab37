/*
 * Runs a login or profile-update request for an event, optionally chained through its parent
 * events, and then moves on to the next screen. doRequest() walks up the "event_parent" links
 * while unified login is enabled. It pushes each child slug onto eventStack and sends the first
 * request for the topmost parent. Each result comes back as a local broadcast to mLoginReceiver,
 * which either pops the next child and requests it with the stored pass hash or shows an error
 * dialog. When the stack is empty, local data is synced and openNextScreen() runs. Subclasses must
 * set mEventSlug and mUser before calling doRequest().
 */
package net.lanranor.appgrade.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import java.util.Stack;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.contentmanager.RalfRequest;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RestManager;
import net.lanranor.contentmanager.callback.post.UserAttendeeCallback;
import net.lanranor.contentmanager.callback.post.UserAttendeePasshashCallback;
import net.lanranor.contentmanager.callback.post.jsonbody.UserPasshash;
import net.lanranor.contentmanager.callback.put.EditMyParticipantCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;

public class FormCallbackFragment extends ContentFragment {

	/**
	 * Child slugs that still need their own request, pushed while walking parent-ward so they pop
	 * back downward; e.g. A with parent B, whose parent is C, leaves [A, B] and requests C, then
	 * B, then A.
	 */
	private Stack<String> eventStack = new Stack<>();
	public static final String FORM_LOGIN_BROADCAST = "form_login_broadcast";
	public static final String FORM_LOGIN_UNIFIED_BROADCAST = "form_login_unified_broadcast";
	public static final String FORM_REGISTER_RECEIVER = "form_register_broadcast";

	/**
	 * Codes carried in the "error" extra of the result broadcasts, where 0 means success;
	 * showError has no case for ERROR_UNAUTHORIZED or any unknown value, so those get the generic
	 * text.
	 */
	public static final int ERROR_WRONG_LOGIN = 1;
	public static final int ERROR_BAD_CONNECTION = 2;
	public static final int ERROR_WRONG_EDIT_LOGIN = 3;
	public static final int ERROR_CONFLICT_REGISTER = 4;
	public static final int ERROR_GENERIC = 5;
	public static final int ERROR_CREDENTIAL_NOT_FOUND = 6;
	public static final int ERROR_PASSWORD_NOT_FOUND = 7;
	public static final int ERROR_UNAUTHORIZED = 8;

	/**
	 * Event the form acts on; it supplies the progress text, starts the parent walk, and names the
	 * preference file cleared after success.
	 */
	protected String mEventSlug;
	protected User mUser;
	/**
	 * Recomputed for every request from mUser's id; true sends the attendee create call, false
	 * sends the participant edit, and the chain's end only syncs local data when it is true.
	 */
	private boolean mIsCreating;

	/**
	 * Handles one request result: it unregisters itself first, so it reacts only once for each
	 * registration made in doRequest.
	 */
	protected BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLoginReceiver);
			int error = intent.getIntExtra("error", 0);
			// A broadcast without an event_slug is treated as a result for the current event.
			String slug = intent.getExtras().getString("event_slug", AppgradeApplication.getCurrentEventSlug());
			// In an app container, a successful login to an event other than the app's own may
			// need profile data first (not after an edit, which is how that data is sent). About
			// fields take priority over interests. Otherwise the chain continues.
			if (error == 0 && mIsCreating && AppgradeApplication.isAppContainer() && !slug.equals(AppgradeApplication.getAppEventSlug())) {
				if (AppgradeApplication.hasAboutFields(slug)) {
					getBaseActivity().dismissProgressDialog();
					getBaseActivity().switchContent(new FormRegisterFragment());

				} else if (AppgradeApplication.hasInterestsFields(slug)) {
					getBaseActivity().dismissProgressDialog();
					getBaseActivity().switchContent(new FormEditInterestFragment());
				} else {
					popEventStack();
				}
			} else if(error == 0){
				popEventStack();
			} else {
				getBaseActivity().dismissProgressDialog();
				showError(error);
			}
		}
	};



	/**
	 * On success, hands mEventSlug to the hosting activity, which must be a MainActivity, to enter
	 * the sub-event; on failure, drops the progress dialog and shows the mapped error.
	 */
	protected BroadcastReceiver mRegisterUserFormReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRegisterUserFormReceiver);
			int error = intent.getIntExtra("error", 0);

			if (error == 0) {
				((MainActivity)getBaseActivity()).prepareToAccessSubevent(mEventSlug);
			} else {
				getBaseActivity().dismissProgressDialog();
				showError(error);
			}
		}
	};

	/**
	 * Entry point for a submit: shows the progress dialog titled with the event, then starts from
	 * mEventSlug with parent walking on and the plain credentials rather than the pass hash.
	 */
	protected void doRequest() {
		getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.login_loading, mEventSlug));
		// A new submit walks the parents again, so what a failed one left on the stack goes.
		eventStack.clear();
		doRequest(mEventSlug, true, false);
	}

	/**
	 * Next step of the chain after a success: with slugs left, it requests the next child using
	 * the pass hash without walking its parents again; with none left, it finishes the login.
	 */
	protected void popEventStack(){
		if(eventStack.size() > 0){
			String slug = eventStack.pop();
			doRequest(slug, false, true);
		}
		else {
			getBaseActivity().dismissProgressDialog();
			if(mIsCreating) {
				// Only after an account was created: bookmarks get the user id and user data is
				// synced.
				AppgradeDatabase.getInstance().updateUserIdFromBookmarks();
				User.syncData();
			}
			clearLinkedinSavedInfo();
			openNextScreen();
		}
	}

	/**
	 * checkParent lets this recurse to the parent before sending anything, and usePassHash picks
	 * the pass-hash body for the create call; the edit call ignores usePassHash.
	 */
	protected void doRequest(String eventSlug, boolean checkParent, boolean usePassHash) {
		String parentSlug = ResourceManager.getString("event_parent", eventSlug);
		// The unified-login flag is read for the app's own event, not for eventSlug, while the
		// parent link is read for eventSlug.
		if(checkParent && ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug()) && !TextUtils.isEmpty(parentSlug)){
			eventStack.add(eventSlug);
			doRequest(parentSlug, true, false);
		}
		else {
			// Registered once for each request sent, for both actions, since either broadcast can
			// report the result. The receiver drops all its filters on the first result.
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginReceiver, new IntentFilter(FORM_LOGIN_BROADCAST));
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginReceiver, new IntentFilter(FORM_LOGIN_UNIFIED_BROADCAST));
			RalfRequest request = RestManager.createRalfClient("https://api.example/api/v1_1/event/" + eventSlug, 120);
			RequestParams params = new RequestParams(request, false);
			// Tagging the params with the slug lets the callbacks report which event the result
			// belongs to.
			params.eventSlug = eventSlug;

			// An empty id and the id "0" both count as having no account yet.
			mIsCreating = TextUtils.isEmpty(mUser.getId()) || mUser.getId().equals("0");
			if (mIsCreating) {
				// Creation is skipped when no person is attached to the user.
				boolean skipCreation = mUser.getPerson() == null ? true : false;
				if(usePassHash){
					UserPasshash user = new UserPasshash();
					// The pass-hash body always uses the login and hash stored under the app's own
					// event, whatever eventSlug is being requested.
					user.name = User.getLogin(AppgradeApplication.getAppEventSlug());
					user.pass_hash = User.getPassHash(AppgradeApplication.getAppEventSlug());
					params.request.userAttendeePasshash(user, true, params.source, new UserAttendeePasshashCallback(params, user));
				}
				else {
					params.request.userAttendee(mUser, skipCreation, params.source, new UserAttendeeCallback(params, mUser));
				}
			}
			else{
				// The edit path needs mUser.getPerson() to be non-null.
				params.request.editMyParticipant(mUser.getPerson().getType(), mUser.getPerson().getId(), mUser.getPerson(), params.source, new EditMyParticipantCallback(params, mUser.getPerson()));
			}
		}
	}

	/**
	 * Pops the back stack a number of times that depends on state, then may open the profile. For
	 * example, with a person set, the exhibitor flag off and a home container, it pops once. With
	 * no person, the exhibitor flag on and no home container, it pops 0 + 2 + 1 = 3 times.
	 */
	protected void openNextScreen() {
		getBaseActivity().dismissProgressDialog();
		if(mUser.getPerson() != null) {
			getActivity().getSupportFragmentManager().popBackStack();
		}
		if (ResourceManager.getFlag("login_exhibitor_enable")) {
			getActivity().getSupportFragmentManager().popBackStack();
			getActivity().getSupportFragmentManager().popBackStack();
		}
		if(!AppgradeApplication.isHomeContainer() || mUser.getPerson() == null) {
			getActivity().getSupportFragmentManager().popBackStack();
		}
		if (!AppgradeApplication.isAppContainer()) {
			getBaseActivity().switchContent(new ProfileFragment());
		}

		// Local broadcast that lets other screens react to the completed login.
		LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(new Intent("login_broadcast"));
	}

	/**
	 * Maps an error code to the dialog text; the wrong-login and wrong-edit-login codes show a
	 * message with no title.
	 */
	public void showError(Integer error) {
		String title;
		String message;
		switch (error) {
			case ERROR_WRONG_LOGIN:
				title = null;
				message = ResourceManager.getString(R.string.login_error_wrong_login_text);
				break;

			case ERROR_BAD_CONNECTION:
				title = ResourceManager.getString(R.string.login_error_bad_connection_title);
				message = ResourceManager.getString(R.string.login_error_bad_connection_description);
				break;

			case ERROR_WRONG_EDIT_LOGIN:
				title = null;
				message = ResourceManager.getString(R.string.login_error_wrong_edit_login_text);
				break;

			case ERROR_CONFLICT_REGISTER:
				title = ResourceManager.getString(R.string.login_error_conflict_title);
				message = ResourceManager.getString(R.string.login_error_conflict_description);
				break;

			case ERROR_CREDENTIAL_NOT_FOUND:
				title = ResourceManager.getString(R.string.login_error_no_credential_title);
				message = ResourceManager.getString(R.string.login_error_no_credential_description);
				break;

			case ERROR_PASSWORD_NOT_FOUND:
				title = ResourceManager.getString(R.string.login_error_exhibitor_password_title);
				message = ResourceManager.getString(R.string.login_error_exhibitor_password_description);
				break;

			case ERROR_GENERIC:
			default:
				title = ResourceManager.getString(R.string.login_error_generic_title);
				message = ResourceManager.getString(R.string.login_error_generic_description);
				break;
		}

		// The single neutral button has no listener, so it only dismisses the dialog.
		new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(message)
				.setNeutralButton(android.R.string.yes, null)
				.show();
	}

	/**
	 * Blanks each stored LinkedIn field in the preference file whose name is looked up from
	 * mEventSlug.
	 */
	private void clearLinkedinSavedInfo() {
		String sharedPreferencesString = ResourceManager.getString(mEventSlug);
		SharedPreferences sharedPreferences = AppgradeApplication.getContext().getSharedPreferences(sharedPreferencesString, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString("login_linkedin_name", "");
		edit.putString("login_linkedin_info", "");
		edit.putString("login_linkedin_company", "");
		edit.putString("login_linkedin_job_title", "");
		edit.putString("login_linkedin_email", "");
		edit.putString("login_linkedin_profileurl", "");
		edit.apply();
	}

	@Override
	public void onResume() {
		super.onResume();
		getBaseActivity().setBannerBehavior(View.VISIBLE);
	}

	@Override
	public void onPause() {
		// Unregistering on pause means a result that arrives while the screen is paused is not
		// delivered to these receivers.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLoginReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRegisterUserFormReceiver);
		super.onPause();
	}

}
