/*
 * Shows a form where the user enters an email to get a password-recovery message for an event. The
 * event slug comes from the arguments set by newInstance, or else from the application's current
 * event, and it selects every text shown. A click on the send button hides the keyboard, checks
 * connectivity and then the email format, and only when both pass shows a progress dialog and
 * starts the recovery request. The result arrives as a local broadcast. The receiver is registered
 * between onResume and onPause, and it answers by dismissing the progress dialog, showing a
 * confirmation and leaving the screen.
 */
package net.lanranor.appgrade.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.util.EmailValidator;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;

public class FormRecoveryPasswordFragment extends ContentFragment {

	protected static final String EVENT_SLUG = "event_slug";
	protected String mEventSlug;

	@Bind(R.id.login_message_title) TextView mLoginTitle;
	@Bind(R.id.login_message_description) TextView mLoginDescription;
	@Bind(R.id.loginButton) BorderlessButton mLoginButton;
	@Bind(net.lanranor.HairnoreAutonor.R.id.overlaid) LinearLayout mOverlaid;
	@Bind(R.id.login_email) EditText mEmail;

	@OnClick(R.id.loginButton)
	protected void configForgotPasswordButtonListener(){

		KeyboardResources.hideKeyboard(getActivity());

		// Connectivity is checked first, so an offline user sees the connection dialog even when
		// the address is also invalid.
		if (!Reachability.isConnected()) {
			showNoConnectionDialog();
		} else if (EmailValidator.isInvalid(mEmail.getText().toString())) {
			showIncorrectMail();
		} else {
			sendLoginRecovery();
		}

	}

	public static FormRecoveryPasswordFragment newInstance(String eventSlug) {
		FormRecoveryPasswordFragment recoveryPasswordFragment = new FormRecoveryPasswordFragment();
		Bundle bundle = new Bundle();
		bundle.putString(FormRecoveryPasswordFragment.EVENT_SLUG, eventSlug);
		recoveryPasswordFragment.setArguments(bundle);
		return recoveryPasswordFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		trackPage("ForgotPassword", "RecoveryPassword", "RecoveryPassword");

		// containsKey is the test, not a null check, so newInstance(null) stores a null slug
		// instead of falling back to the current event.
		if (getArguments() != null && getArguments().containsKey(EVENT_SLUG)) {
			mEventSlug = getArguments().getString(EVENT_SLUG);
		} else {
			mEventSlug = AppgradeApplication.getCurrentEventSlug();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_recover, container, false);
		// Every bound field is null until this call, so the setup lines below must come after it.
		ButterKnife.bind(this, rootView);

		mOverlaid.setBackgroundColor(AppgradeApplication.mainColor);
		mLoginButton.setText(ResourceManager.getString(R.string.forgot_password_send_button, mEventSlug));
		mEmail.setHint(ResourceManager.getString(R.string.login_email_hint, mEventSlug));
		mLoginTitle.setText(ResourceManager.getString(R.string.forgot_password_title, mEventSlug));
		mLoginDescription.setText(ResourceManager.getString(R.string.forgot_password_description, mEventSlug));

		return rootView;
	}

	private void sendLoginRecovery() {
		// The progress dialog is cancelable, so the user can close it while the request is
		// pending; the receiver still calls dismissProgressDialog when the reply comes.
		getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.forgot_password_loading, mEventSlug))
				.setCancelable(true);
		// The request reports completion only through the recovery_password_broadcast action that
		// onResume listens for.
		RequestsManager.sendPasswordRecovery(mEmail.getText().toString(), mEventSlug);
	}

	private void showIncorrectMail() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(null)
				.setMessage(ResourceManager.getString(R.string.forgot_password_incorrect_mail))
				.setCancelable(true)
				.setNeutralButton(ResourceManager.getString(R.string.forgot_password_got_it),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		builder.show();
	}

	private void showSentMessage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(null)
				.setMessage(ResourceManager.getString(R.string.forgot_password_email_sent))
				.setCancelable(true)
				.setNeutralButton(ResourceManager.getString(R.string.forgot_password_got_it),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		builder.show();
	}

	private void showNoConnectionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(ResourceManager.getString(R.string.no_connection_alt))
				.setMessage(ResourceManager.getString(R.string.no_connection_message))
				.setCancelable(true)
				.setNeutralButton(ResourceManager.getString(R.string.forgot_password_got_it),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		builder.show();
	}

	private BroadcastReceiver mSendRecoveryBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast that arrives while the fragment is not visible is ignored, which leaves
			// the progress dialog open and shows no confirmation.
			if (isVisible()) {
				getBaseActivity().dismissProgressDialog();
				showSentMessage();
				// The confirmation dialog was built on the activity rather than on this fragment's
				// view, so popping the fragment goes back to the previous screen while the dialog
				// is still up.
				getFragmentManager().popBackStack();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Registration here and removal in onPause limit the receiver to the foreground; a reply
		// broadcast while the fragment is paused is never heard.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSendRecoveryBroadcastReceiver,
				new IntentFilter("recovery_password_broadcast")
		);
	}

	@Override
	public void onPause() {
		KeyboardResources.hideKeyboard(getActivity());
		// Pairs with the registration in onResume, so each resume and pause cycle registers the
		// receiver once.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSendRecoveryBroadcastReceiver);
		super.onPause();
	}
}
