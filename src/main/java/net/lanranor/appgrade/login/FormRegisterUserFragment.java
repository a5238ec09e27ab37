/*
 * Shows the first step of user registration for an event: name, email, password, a terms checkbox
 * and an optional LinkedIn import. onCreate resolves the event slug, the stored user id and a
 * per-event preferences file. onCreateView then binds views, stars required titles, reveals fields
 * that are not hidden and prefills LinkedIn data. The register button either runs save, which
 * checks email, required fields and terms in that order, or, when
 * AppgradeApplication.isAppContainer() is true, goes straight to connect. connect either builds
 * the person and user through createPerson or moves to the interest or about step with the typed
 * values. The LinkedIn button starts an auth activity, and its OK result refills name and email
 * from the preferences.
 */
package net.lanranor.appgrade.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.login.linkedin.LinkedInAuthActivity;
import net.lanranor.appgrade.webview.WebViewFragment;
import net.lanranor.contentmanager.ContentManager;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.User;
import net.lanranor.util.EmailValidator;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.Toast;

public class FormRegisterUserFragment extends FormCallbackFragment {
    protected static final String EVENT_SLUG = "event_slug";
    /**
     * Request code passed to startActivityForResult. onActivityResult only reacts to results that
     * carry this value.
     */
    private static final int LINKED_IN_REQUEST_CODE = 1968;
    @Bind(R.id.login_linkedin_layout)
    RelativeLayout mLinkedInLayout;
    @Bind(R.id.login_linkedin_button)
    TextView mLinkedInButton;
    @Bind(R.id.register_name_title)
    protected TextView mRegisterNameTitle;
    @Bind(R.id.register_name)
    protected EditText mRegisterName;
    @Bind(R.id.register_email_title)
    protected TextView mRegisterEmailTitle;
    @Bind(R.id.register_email)
    protected EditText mRegisterEmail;
    @Bind(R.id.register_password_title)
    protected TextView mRegisterPasswordTitle;
    @Bind(R.id.register_password)
    protected EditText mRegisterPassword;
    @Bind(R.id.termsOfUserCheckbox)
    protected CheckBox mTermsOfUseCheckbox;
    @Bind(R.id.register_button)
    protected BorderlessButton mRegisterButton;
    @Bind(R.id.register_login_terms_description)
    protected TextView mRegisterLoginTermsDescription;
    @Bind(R.id.register_login_terms_site)
    protected ColoredTextView mRegisterLoginTermsSite;
    protected boolean mIsEditing;
    /**
     * Keys of fields the user must fill. setTitleText stars their titles and isRequiredDataFilled
     * checks them, and a key must match a case in getEditTextFieldByName to be checked for
     * emptiness.
     */
    protected List<String> mRequiredField = new ArrayList<>();
    /**
     * Set when the preferences already hold a LinkedIn name or when LinkedIn auth returns OK.
     * configLinkedinFields only prefills while it is true.
     */
    protected boolean mRegisterWithLinkedIn = false;
    /**
     * Empty means no LinkedIn profile. In that case createPerson adds no hyperlink and the next
     * steps receive an empty string.
     */
    protected String mRegisterLinkedInProfile = "";
    /**
     * Filled by getHiddenFields during onCreateView, so it is null until the view exists.
     * isRequiredDataFilled reads it.
     */
    private List<String> mHiddenInformation;
    private String mUserId;
    private SharedPreferences mSharedPreferences;

    @OnClick(R.id.login_linkedin_button)
    public void registerWithLinkedInOnClickListener() {
        // When offline, only a short toast is shown and no auth activity starts.
        if (Reachability.isConnected()) {
            Intent i = new Intent(getActivity(), LinkedInAuthActivity.class);
            startActivityForResult(i, LINKED_IN_REQUEST_CODE);
        } else {
            Toast.makeText(getBaseActivity(), ResourceManager.getString(R.string.no_connection_alt), Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.register_button)
    public void registerUserOnClickListener() {
        KeyboardResources.hideKeyboard(getActivity());
        // In the container case save's checks are skipped here, but createPerson repeats the same
        // three checks before doRequest.
        if (AppgradeApplication.isAppContainer()) {
            connect();
        } else {
            save();
        }
    }

    @OnClick(R.id.register_login_terms_site)
    public void openTermsOfUseSite() {
        // Opens the terms page inside the app. Both the URL and the page title come from
        // event-specific strings for mEventSlug, and the up arrow is then enabled in the action
        // bar.
        getBaseActivity().switchContent(WebViewFragment.newInstance(ResourceManager.getString(R.string
                .login_terms_site, mEventSlug), ResourceManager.getString(R.string.login_terms_title,
                mEventSlug)));
        getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // An EVENT_SLUG argument takes precedence over the application's current event.
        if (getArguments() != null && getArguments().containsKey(EVENT_SLUG)) {
            mEventSlug = getArguments().getString(EVENT_SLUG);
        } else {
            mEventSlug = AppgradeApplication.getCurrentEventSlug();
        }
        mUserId = User.getUserId(mEventSlug);
        // A stored user id for the event marks the form as editing an existing user. An empty or
        // null id gives false.
        mIsEditing = !TextUtils.isEmpty(mUserId);
        // The preferences file name is looked up per event, so each event keeps its own LinkedIn
        // values.
        String sharedPreferencesString = ResourceManager.getString(mEventSlug);
        mSharedPreferences = AppgradeApplication.getContext().getSharedPreferences(sharedPreferencesString, Context.MODE_PRIVATE);
        //checking linkedin
        String linkedInName = mSharedPreferences.getString("login_linkedin_name", "");
        // Only a non-empty stored name turns on LinkedIn prefill. The stored email and profile URL
        // are not checked here.
        if (!TextUtils.isEmpty(linkedInName)) {
            mRegisterWithLinkedIn = true;
        }
        new ContentManager(mEventSlug).updateEntity("category");

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_form_register_user, container, false);
        // Views must be bound before any of the setText and visibility calls below.
        ButterKnife.bind(this, rootView);
        setActionBarTitle();
        if (AppgradeApplication.isAppContainer()) {
            mRegisterButton.setText(ResourceManager.getString(R.string.login_form_create_button, mEventSlug));
        } else {
            mRegisterButton.setText(ResourceManager.getString(R.string.register_button_next, mEventSlug));
        }
        mRegisterLoginTermsDescription.setText(ResourceManager.getString(R.string.login_terms_description,
                mEventSlug));
        mRegisterLoginTermsSite.setText(ResourceManager.getString(R.string.login_terms_button, mEventSlug));
        mLinkedInButton.setText(ResourceManager.getString(R.string.login_linkedin_import_button, mEventSlug));
        // getRequiredFields must run before getHiddenFields and the password setTitleText, because
        // setTitleText decides the asterisk from mRequiredField. It appends on every onCreateView,
        // so a recreated view adds the keys again. contains and the check loop give the same
        // result with repeated entries.
        getRequiredFields();
        getHiddenFields();
        mRegisterPassword.setHint(ResourceManager.getString(R.string.register_password_hint, mEventSlug));
        mRegisterPassword.setTypeface(Typeface.DEFAULT);
        setTitleText(mRegisterPasswordTitle, "password", R.string.register_password_title);

        // The LinkedIn block is only ever made visible here, so when hasLinkedIn is false it keeps
        // whatever visibility the layout gives it.
        if (hasLinkedIn()) {
            mLinkedInLayout.setVisibility(View.VISIBLE);
        }
        // Runs after the fields are bound and titled, so prefilled LinkedIn values land in the
        // visible name and email inputs.
        configLinkedinFields();
        return rootView;
    }

    protected void setActionBarTitle() {
        getBaseActivity().configureActionBar("");
    }

    private boolean hasLinkedIn() {
        // True only when neither the API key nor the secret resource string equals "0".
        return !ResourceManager.getString(R.string.linkedin_api_key).equals("0") && !ResourceManager.getString(R
                .string.linkedin_secret_key).equals("0");
    }

    /**
     * Name and email are shown only when the per-event hidden list leaves them out. Otherwise
     * their visibility stays as the layout sets it.
     */
    private void getHiddenFields() {
        mHiddenInformation = ResourceManager.getConfigList("login_register_hidden_fields", mEventSlug);

        if (!mHiddenInformation.contains("name")) {
            mRegisterNameTitle.setVisibility(View.VISIBLE);
            mRegisterName.setVisibility(View.VISIBLE);
            mRegisterName.setHint(ResourceManager.getString(R.string.register_name_hint, mEventSlug));
            setTitleText(mRegisterNameTitle, "name", R.string.register_name_title);
        }

        if (!mHiddenInformation.contains("email")) {
            mRegisterEmailTitle.setVisibility(View.VISIBLE);
            mRegisterEmail.setVisibility(View.VISIBLE);
            mRegisterEmail.setHint(ResourceManager.getString(R.string.register_email_hint, mEventSlug));
            setTitleText(mRegisterEmailTitle, "email", R.string.register_email_title);
        }
    }

    protected void getRequiredFields() {
        mRequiredField.add("name");
        mRequiredField.add("email");
        mRequiredField.add("password");
    }

    /**
     * Example: for key "password", which getRequiredFields adds, a title string "Password" becomes
     * "Password*". A key not in mRequiredField keeps the plain string.
     */
    protected void setTitleText(TextView view, String key, int id) {
        String titleText = ResourceManager.getString(id, mEventSlug);
        if (mRequiredField.contains(key)) {
            titleText += "*";
        }
        view.setText(titleText);
    }

    /**
     * Overwrites whatever the user typed in name and email with the stored LinkedIn values, using
     * empty strings for missing keys.
     */
    protected void configLinkedinFields() {
        if (mRegisterWithLinkedIn) {
            String name = mSharedPreferences.getString("login_linkedin_name", "");
            mRegisterName.setText(name);

            String email = mSharedPreferences.getString("login_linkedin_email", "");
            mRegisterEmail.setText(email);

            mRegisterLinkedInProfile = mSharedPreferences.getString("login_linkedin_profileurl", "");
        }
    }

    private void save() {
        // Checks run in order and stop at the first failure: invalid email, then any unfilled
        // required field, then the unchecked terms box. Only one dialog is shown per tap.
        if (EmailValidator.isInvalid(mRegisterEmail.getText().toString())) {
            showIncorrectMail();
        } else if (!isRequiredDataFilled()) {
            showWarningDialog();
        } else if (!mTermsOfUseCheckbox.isChecked()) {
            showTermsOfUseAlert();
        } else {
            connect();
        }
    }

    protected void showTermsOfUseAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(ResourceManager.getString(R.string.login_terms_title, mEventSlug))
                .setMessage(ResourceManager.getString(R.string.login_terms_not_agreed, mEventSlug)).setNegativeButton(
                ResourceManager.getString(R.string.back), new DialogInterface.OnClickListener
                        () {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).show();
    }

    protected void createPerson() {
        // mUser is replaced before validation, so a failed check still leaves a new User holding
        // this form's data.
        mUser = new User();
        final PersonBody participant = new PersonBody();
        participant.setName(mRegisterName.getText().toString());
        participant.setEmail(mRegisterEmail.getText().toString());
        participant.setIsAvailableForMeeting(1);
        participant.setType("participant");

        // A LinkedIn hyperlink is attached only when a profile URL was imported. It is appended to
        // the list that getHyperlink returns.
        if (!TextUtils.isEmpty(mRegisterLinkedInProfile)) {
            List<PersonBody.Hyperlink> hyperlinks = participant.getHyperlink();
            PersonBody.Hyperlink linkedIn = participant.createHyperlink();
            linkedIn.setName(ResourceManager.getString(R.string.hyperlink_linkedin_name, mEventSlug));
            linkedIn.setIcon(ResourceManager.getString(R.string.hyperlink_linkedin_icon, mEventSlug));
            linkedIn.setUrl(mRegisterLinkedInProfile);
            hyperlinks.add(linkedIn);
        }

        mUser.setPerson(participant);

        // The account name is the email address, not the typed name.
        mUser.setName(mRegisterEmail.getText().toString());
        mUser.setPassword(mRegisterPassword.getText().toString());

        // These are the same three checks as in save, in the same order. doRequest is reached only
        // when all of them pass.
        if (EmailValidator.isInvalid(participant.getEmail())) {
            showIncorrectMail();
        } else if (!isRequiredDataFilled()) {
            showWarningDialog();
        } else if (!mTermsOfUseCheckbox.isChecked()) {
            showTermsOfUseAlert();
        } else {
            doRequest();
        }
    }

    protected void connect() {
        // The hidden-field config is read again here rather than taken from mHiddenInformation.
        List<String> hiddenFields = ResourceManager.getConfigList("login_register_hidden_fields", mEventSlug);
        if (AppgradeApplication.isAppContainer()) {
            createPerson();
        } else if (hiddenFields.contains("phone") && hiddenFields.contains("info") && hiddenFields.contains("company_name") && hiddenFields.contains("job_title")) {
            if (AppgradeDatabase.getInstance().hasLoginOptionCategories(mEventSlug)) {
                FormInterestFragment formInterestFragment = FormInterestFragment.Companion.newInstance(
                        mRegisterName.getText().toString(),
                        mRegisterEmail.getText().toString(),
                        mRegisterPassword.getText().toString(),
                        "", "", "", "", mRegisterLinkedInProfile);
                getBaseActivity().switchContent(formInterestFragment);
            } else {
                createPerson();
            }
        } else {
            // Any other mix of hidden fields goes to the about step, carrying the typed name,
            // email, password and LinkedIn profile.
            FormRegisterAboutFragment formRegisterAboutFragment = FormRegisterAboutFragment.newInstance(
                    mRegisterName.getText().toString(),
                    mRegisterEmail.getText().toString(),
                    mRegisterPassword.getText().toString(),
                    mRegisterLinkedInProfile
            );
            getBaseActivity().switchContent(formRegisterAboutFragment);
        }
    }

    /**
     * Returns false for the first required key that is either hidden by config or backed by an
     * empty EditText. Example: with "name" hidden, this check can never pass, so save always shows
     * the empty-form warning. A required key with no matching EditText passes unless it is hidden.
     */
    private boolean isRequiredDataFilled() {
        for (String field : mRequiredField) {
            EditText editText = getEditTextFieldByName(field);
            if (mHiddenInformation.contains(field) || (editText != null && TextUtils.isEmpty(editText.getText()))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps the three required keys to their inputs. Any other key yields null.
     */
    private EditText getEditTextFieldByName(String name) {
        EditText editText;
        switch (name) {
            case "name":
                editText = mRegisterName;
                break;
            case "email":
                editText = mRegisterEmail;
                break;
            case "password":
                editText = mRegisterPassword;
                break;
            default:
                editText = null;
        }
        return editText;
    }

    private void showWarningDialog() {
        openDialog(null, ResourceManager.getString(R.string.login_error_form_empty, mEventSlug));
    }

    private void showIncorrectMail() {
        openDialog(null, ResourceManager.getString(R.string.login_error_incorrect_mail, mEventSlug));
    }

    /**
     * The neutral button has no listener, so tapping it only dismisses the dialog.
     */
    private void openDialog(String title, String message) {
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(android.R.string.yes, null)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK && requestCode == LINKED_IN_REQUEST_CODE) {
            // The prefill reads the preferences at this moment and replaces anything typed into
            // name and email.
            mRegisterWithLinkedIn = true;
            configLinkedinFields();
        }
    }
}
