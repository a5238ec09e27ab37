/*
 * Login form screen that reads a name and a password, checks that they are filled, and hands them
 * to the inherited request chain. The target event comes from the EVENT_SLUG argument or else the
 * current event, and every label and link is looked up for that slug. Optional controls open the
 * event's registration site or password recovery, and a password visibility toggle switches the
 * field's input type. A successful LinkedIn result opens a register form suited to the event.
 * After login, a slug other than the current event leads into that sub-event.
 */
package net.lanranor.appgrade.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.appgrade.login.restricted.RestrictedFormRegisterUserFragment;
import net.lanranor.appgrade.subevent.SubeventFormRegisterUserFragment;
import net.lanranor.model.User;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.Toast;

public class FormLoginFragment extends FormCallbackFragment {
	/**
	 * Request code that onActivityResult matches to recognise the LinkedIn result.
	 */
	private static final int LINKED_IN_REQUEST_CODE = 1969;
	public static final String SCREEN_TITLE_DENY = "screenTitle";
	public static final String DESCRIPTION_DENY = "description";
	/**
	 * Argument key for the target event slug read in onCreate.
	 */
	protected static final String EVENT_SLUG = "event_slug";

	/**
	 * Toggle state for the password field, which starts hidden.
	 */
	boolean mIsPasswordHidden = true;

	@Bind(R.id.login_email_title) TextView mEmailTitle;
	@Bind(R.id.login_email_field) EditText mEmailField;
	@Bind(R.id.login_password_title) TextView mPasswordTitle;
	@Bind(R.id.login_password_field) EditText mPasswordField;

	/**
	 * Hides the keyboard so it does not stay over the progress or error dialog that follows.
	 */
	@OnClick(R.id.loginButton) protected void configLoginButtonListener() {
		KeyboardResources.hideKeyboard(getActivity());
		connect();
	}
	@OnClick(R.id.redirect_register_site_button) public void redirectRegisterSiteOnClickListener(){
		// Opens the configured registration site only when connected; otherwise a short toast
		// explains that there is no connection.
		if (Reachability.isConnected()){
			String loginExternalUrl = ResourceManager.getString(R.string.login_registration_site, mEventSlug);

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(loginExternalUrl));
			startActivity(intent);
		}
		else {
			Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.no_connection_alt, mEventSlug), Toast.LENGTH_SHORT).show();
		}

	}

	@Bind(R.id.loginButton) BorderlessButton mLoginButton;
	@Bind(R.id.showPasswordButton) ImageButton showPasswordButton;
	@Bind(R.id.recoverText) ColoredTextView mRecoverPasswordButton;
	@Bind(R.id.loginRedirectText) TextView mLoginRedirectText;
	@Bind(R.id.redirect_register_site_button) BorderlessButton mRedirectRegisterSiteButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		trackPage("Login", "FormLogin", "FormLogin");
		// Without arguments, or without the key, the form targets the current event.
		if(getArguments() != null && getArguments().containsKey(EVENT_SLUG)){
			mEventSlug = getArguments().getString(EVENT_SLUG);
		}
		else {
			mEventSlug = AppgradeApplication.getCurrentEventSlug();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setActionBarTitle();

		View view = inflater.inflate(R.layout.fragment_login, container, false);
		ButterKnife.bind(this, view);

		// The redirect text and button appear only when the event defines a registration site;
		// otherwise they keep their state from the layout.
		if(!TextUtils.isEmpty(ResourceManager.getString(R.string.login_registration_site, mEventSlug))){
			mLoginRedirectText.setVisibility(View.VISIBLE);
			mRedirectRegisterSiteButton.setVisibility(View.VISIBLE);
		}

		mEmailTitle.setText(ResourceManager.getString(R.string.login_email_title, mEventSlug));
		mEmailField.setHint(ResourceManager.getString(R.string.login_email_hint, mEventSlug));
		mPasswordTitle.setText(ResourceManager.getString(R.string.login_password_title, mEventSlug));
		mPasswordField.setHint(ResourceManager.getString(R.string.login_password_hint, mEventSlug));
		// Keeps the password field in the default font, the same as the other fields, rather than
		// a password-specific face.
		mPasswordField.setTypeface(Typeface.DEFAULT);
		mLoginButton.setText(ResourceManager.getString(R.string.login_button, mEventSlug));
		mRecoverPasswordButton.setText(ResourceManager.getString(R.string.login_forgot_password, mEventSlug));
		mLoginRedirectText.setText(ResourceManager.getString(R.string.login_redirect_text, mEventSlug));
		mRedirectRegisterSiteButton.setText(ResourceManager.getString(R.string.login_register_button_text, mEventSlug));

		// Load last user
		if (!TextUtils.isEmpty(User.getLastUsername()) && !ResourceManager.getFlag("login_exhibitor_enable")) {
			// With the name prefilled, focus goes straight to the password; exhibitor logins never
			// get the prefill.
			mEmailField.setText(User.getLastUsername());
			mPasswordField.requestFocus();
		}

		configShowPasswordListener();

		return view;
	}

	protected void setActionBarTitle() {
		getBaseActivity().configureActionBar("");
	}

	private void configShowPasswordListener() {
		// The password field, the visibility toggle and the recovery link are all shown only when
		// passwords are enabled for the event.
		if(!ResourceManager.getFlag("login_password_disable", mEventSlug)) {
			mPasswordField.setVisibility(View.VISIBLE);
			showPasswordButton.setVisibility(View.VISIBLE);
			// Tint convention: the disabled color marks a hidden password and the list section
			// color marks a visible one.
			showPasswordButton.getBackground().mutate().setColorFilter(AppgradeApplication.disabledColor, PorterDuff.Mode.SRC_ATOP);
			showPasswordButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mIsPasswordHidden) {
						v.getBackground().mutate().setColorFilter(AppgradeApplication.listSectionColor, PorterDuff.Mode.SRC_ATOP);
						mPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					} else {
						v.getBackground().mutate().setColorFilter(AppgradeApplication.disabledColor, PorterDuff.Mode.SRC_ATOP);
						mPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}

					// The flag flips after the input type changes, so each tap alternates between
					// the two branches.
					mIsPasswordHidden = !mIsPasswordHidden;
				}

			});

			mRecoverPasswordButton.setVisibility(View.VISIBLE);
			mRecoverPasswordButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An external recovery site wins when one is configured; otherwise the in-app
					// recovery form opens for this event.
					String loginExternalUrl = ResourceManager.getString(R.string.login_forgot_password_site, mEventSlug);

					if(!TextUtils.isEmpty(loginExternalUrl)) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(loginExternalUrl));
						startActivity(intent);
					}
					else {
						getBaseActivity().switchContent(FormRecoveryPasswordFragment.newInstance(mEventSlug));
					}
				}
			});
		}
	}

	/**
	 * Builds a fresh User on every attempt, so nothing from an earlier try carries into the
	 * request.
	 */
	private void connect() {
		mUser = new User();
		mUser.setName(mEmailField.getText().toString());

		String password;
		// With passwords disabled, the name field also serves as the password; entering "X" sends
		// name "X" and password "X".
		if(ResourceManager.getFlag("login_password_disable", mEventSlug)){
			password = mEmailField.getText().toString();
		}
		else {
			password = mPasswordField.getText().toString();
		}
		mUser.setPassword(password);

		if (isDataFilled()) {
			doRequest();
		} else {
			showWarningDialog();
		}
	}

	/**
	 * Without passwords, only the name must be non-empty; otherwise both the name and the password
	 * must be.
	 */
	private boolean isDataFilled() {
		if(ResourceManager.getFlag("login_password_disable", mEventSlug)){
			if (TextUtils.isEmpty(mUser.getName())) {
				return false;
			}
		}
		else {
			if (TextUtils.isEmpty(mUser.getName()) || TextUtils.isEmpty(mUser.getPassword())) {
				return false;
			}
		}
		return true;
	}

	private void showWarningDialog() {
		new AlertDialog.Builder(getActivity())
				.setMessage(ResourceManager.getString(R.string.login_error_form_empty, mEventSlug))
				.setNeutralButton(android.R.string.yes, null)
				.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful LinkedIn result opens the register form, through the activity's
		// returning-with-result path.
		if (resultCode == Activity.RESULT_OK && requestCode == LINKED_IN_REQUEST_CODE) {
			getBaseActivity().setReturningWithResult(true, getRegisterFragment());
		}
	}

	/**
	 * A login to a slug other than the current event enters that sub-event, as its register tab
	 * does.
	 */
	@Override
	protected void openNextScreen() {
		// Same event: the normal back-stack and profile handling from the base class.
		if (mEventSlug.equals(AppgradeApplication.getCurrentEventSlug())) {
			super.openNextScreen();
		} else {
			((MainActivity) getBaseActivity()).prepareToAccessSubevent(mEventSlug);
		}
	}

	/**
	 * Another slug gets the sub-event register form; for the current event, the restricted flag
	 * picks between the restricted and the plain form.
	 */
	private Fragment getRegisterFragment() {
		Fragment formFrag;
		if(!mEventSlug.equals(AppgradeApplication.getCurrentEventSlug())){
			formFrag = SubeventFormRegisterUserFragment.newInstance(mEventSlug);
		}
		else {
			if (ResourceManager.getFlag("event_restricted", mEventSlug)) {
				formFrag = new RestrictedFormRegisterUserFragment();
			} else {
				formFrag = new FormRegisterUserFragment();
			}
		}
		return formFrag;
	}

}
