/*
 * Collects the optional profile details for a new registration or a profile edit: phone, info, job
 * title and company. onCreate resolves the event slug and the stored user and participant ids, and
 * treats a non-empty user id as editing. It also detects a pending LinkedIn login from the event's
 * shared preferences. onCreateView loads the required fields before the hidden ones, because each
 * visible field's title gets an asterisk when the field is required, and then prefills the inputs.
 * A click builds a User and a PersonBody from the arguments and inputs, validates them, and then
 * either hands the values to the interest screen or submits through doRequest.
 */
package net.lanranor.appgrade.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.ContentManager;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;

public class FormRegisterAboutFragment extends FormCallbackFragment {

	/**
	 * onCreate reads EVENT_SLUG, but newInstance never stores it, so instances made by newInstance
	 * use the application's current event.
	 */
	protected static final String EVENT_SLUG = "event_slug";
	protected static final String NAME = "name";
	protected static final String EMAIL = "email";
	protected static final String PASSWORD = "password";
	protected static final String LINKEDIN_URL = "linkedin_url";

	@Bind(R.id.aboutTitle) protected TextView mRegisterTitle;
	@Bind(R.id.aboutDescription) protected TextView mRegisterDescription;
	@Bind(R.id.register_phone_title) protected TextView mRegisterPhoneTitle;
	@Bind(R.id.register_phone) protected EditText mRegisterPhone;
	@Bind(R.id.register_info_title) protected TextView mRegisterInfoTitle;
	@Bind(R.id.register_info) protected EditText mRegisterInfo;
	@Bind(R.id.register_job_title_title) protected TextView mRegisterJobTitleTitle;
	@Bind(R.id.register_job_title) protected EditText mRegisterJobTitle;
	@Bind(R.id.register_company_title) protected TextView mRegisterCompanyTitle;
	@Bind(R.id.register_company) protected EditText mRegisterCompany;
	@Bind(R.id.register_button) protected BorderlessButton mRegisterButton;

	/**
	 * Field names to keep hidden, from config; a required field that is also hidden makes
	 * validation fail.
	 */
	private List<String> mHiddenInformation;
	/**
	 * Field names that must be filled, from config; for a new registration, email and password are
	 * appended when missing.
	 */
	protected List<String> mRequiredField;
	protected boolean mIsEditing;
	private SharedPreferences mSharedPreferences;
	private String mUserId;
	private Long mPersonId;
	/**
	 * Set in onCreate when a LinkedIn name is stored; when prefilling, it takes priority over
	 * editing.
	 */
	protected boolean mRegisterWithLinkedIn = false;

	@OnClick(R.id.register_button)
	public void registerUserOnClickListener() {

		KeyboardResources.hideKeyboard(getActivity());
		connect();
	}

	public static FormRegisterAboutFragment newInstance(String name, String email, String password, String linkedinUrl) {
		FormRegisterAboutFragment formRegisterAboutFragment = new FormRegisterAboutFragment();
		Bundle args = new Bundle();
		args.putString(NAME, name);
		args.putString(EMAIL, email);
		args.putString(PASSWORD, password);
		args.putString(LINKEDIN_URL, linkedinUrl);
		formRegisterAboutFragment.setArguments(args);
		return formRegisterAboutFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The slug must be set before the ids, preferences and content manager below are looked up
		// by it.
		if (getArguments() != null && getArguments().containsKey(FormRegisterAboutFragment.EVENT_SLUG)) {
			mEventSlug = getArguments().getString(FormRegisterAboutFragment.EVENT_SLUG);
		} else {
			mEventSlug = AppgradeApplication.getCurrentEventSlug();
		}

		mPersonId = User.getParticipantId(mEventSlug);
		mUserId = User.getUserId(mEventSlug);
		// A null or empty user id means a new registration; any stored id switches the form to
		// editing an existing profile.
		mIsEditing = !TextUtils.isEmpty(mUserId);

		// The preferences file is named by the string ResourceManager returns for the slug, so
		// each event keeps its own LinkedIn values.
		String sharedPreferencesString = ResourceManager.getString(mEventSlug);
		mSharedPreferences = AppgradeApplication.getContext().getSharedPreferences(
				sharedPreferencesString, Context.MODE_PRIVATE);

		if (!TextUtils.isEmpty(mSharedPreferences.getString("login_linkedin_name", ""))) {
			mRegisterWithLinkedIn = true;
		}

		ContentManager contentManager = new ContentManager(mEventSlug);
		// Asks for an update of the category entity for this event; the button label and the
		// interest-screen branch in connect depend on whether login option categories exist.
		contentManager.updateEntity("category");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		getBaseActivity().configureActionBar("");
		View rootView = inflater.inflate(R.layout.fragment_form_register_about, container, false);
		ButterKnife.bind(this, rootView);

		setActionBarTitle();

		String buttonNext;
		boolean shouldAttendeeChooseInterests = AppgradeDatabase.getInstance().hasLoginOptionCategories(mEventSlug);

		// The Next label appears only in the container app when the event has interest categories;
		// otherwise the button shows the create-account text.
		if (AppgradeApplication.isAppContainer() && shouldAttendeeChooseInterests) {
			buttonNext = ResourceManager.getString(R.string.register_button_next);
		} else {
			buttonNext = ResourceManager.getString(R.string.login_form_create_button, mEventSlug);
		}

		mRegisterButton.setText(buttonNext);
		mRegisterTitle.setText(ResourceManager.getString(R.string.form_register_title));
		mRegisterDescription.setText(ResourceManager.getString(R.string.form_register_description));

		// Order matters: getHiddenFields calls setTitleText, which reads mRequiredField to add the
		// asterisk, so the required list must be loaded first.
		getRequiredFields();
		getHiddenFields();
		configFields();

		return rootView;
	}

	protected void setActionBarTitle() {
		getBaseActivity().configureActionBar("");
	}

	private void getHiddenFields() {

		// Each of the four optional inputs and its title is shown only when its key is absent from
		// this list; a listed field keeps the visibility set in the layout.
		mHiddenInformation = ResourceManager.getConfigList("login_register_hidden_fields", mEventSlug);

		if (!mHiddenInformation.contains("phone")) {
			mRegisterPhoneTitle.setVisibility(View.VISIBLE);
			mRegisterPhone.setVisibility(View.VISIBLE);
			mRegisterPhone.setHint(ResourceManager.getString(R.string.register_phone_hint, mEventSlug));
			setTitleText(mRegisterPhoneTitle, "phone", R.string.register_phone_title);
		}

		if (!mHiddenInformation.contains("info")) {
			mRegisterInfoTitle.setVisibility(View.VISIBLE);
			mRegisterInfo.setVisibility(View.VISIBLE);
			mRegisterInfo.setHint(ResourceManager.getString(R.string.register_info_hint, mEventSlug));
			setTitleText(mRegisterInfoTitle, "info", R.string.register_info_title);
		}

		if (!mHiddenInformation.contains("job_title")) {
			mRegisterJobTitleTitle.setVisibility(View.VISIBLE);
			mRegisterJobTitle.setVisibility(View.VISIBLE);
			mRegisterJobTitle.setHint(ResourceManager.getString(R.string.register_job_hint, mEventSlug));
			setTitleText(mRegisterJobTitleTitle, "job_title", R.string.register_job_title);
		}

		if (!mHiddenInformation.contains("company_name")) {
			mRegisterCompanyTitle.setVisibility(View.VISIBLE);
			mRegisterCompany.setVisibility(View.VISIBLE);
			mRegisterCompany.setHint(ResourceManager.getString(R.string.register_company_hint, mEventSlug));
			setTitleText(mRegisterCompanyTitle, "company_name", R.string.register_company_title);
		}
	}

	protected void getRequiredFields() {

		// Example: a config list of [phone] becomes [phone, email, password] for a new
		// registration and stays [phone] when editing. The returned list must accept add.
		mRequiredField = ResourceManager.getConfigList("login_register_required_fields", mEventSlug);

		if (!mIsEditing) {
			if (!mRequiredField.contains("email")) {
				mRequiredField.add("email");
			}
			if (!mRequiredField.contains("password")) {
				mRequiredField.add("password");
			}
		}
	}

	protected void setTitleText(TextView textView, String key, int resourceText) {

		// Example: if phone is required and the title string is Phone, the title reads Phone*.
		String text = ResourceManager.getString(resourceText, mEventSlug);
		if (mRequiredField.contains(key)) {
			text += "*";
		}
		textView.setText(text);
	}

	protected void configFields() {

		// LinkedIn values win over stored profile data, and phone is left as it is because the
		// preferences hold no phone.
		if (mRegisterWithLinkedIn) {
			mRegisterInfo.setText(mSharedPreferences.getString("login_linkedin_info", ""));
			mRegisterCompany.setText(mSharedPreferences.getString("login_linkedin_company", ""));
			mRegisterJobTitle.setText(mSharedPreferences.getString("login_linkedin_job_title", ""));

		} else if (mIsEditing) {
			// mPersonId is unboxed here, so editing needs a stored participant id; with a null id
			// this line throws.
			Person person = Person.retrieveMyData(mPersonId.longValue(), mEventSlug);
			mRegisterPhone.setText(person.getPhone());
			mRegisterInfo.setText(person.getInfo());
			mRegisterCompany.setText(person.getCompanyName());
			mRegisterJobTitle.setText(person.getJobTitle());
		}
	}

	protected void connect() {

		// mUser is declared outside this class and is replaced with a fresh User on every click.
		mUser = new User();
		PersonBody person = new PersonBody();

		person.setName(getArguments().getString(NAME));
		person.setEmail(getArguments().getString(EMAIL));
		person.setInfo(mRegisterInfo.getText().toString());
		person.setJobTitle(mRegisterJobTitle.getText().toString());
		person.setPhone(mRegisterPhone.getText().toString());
		// Every person built here is marked available for meetings and given the participant type.
		person.setIsAvailableForMeeting(1);
		person.setType("participant");

		// The company name goes in the person's meta object rather than in a top-level field.
		PersonBody.Meta meta = person.getMeta();
		meta.setCompanyName(mRegisterCompany.getText().toString());
		person.setMeta(meta);

		// Only the container app attaches the stored participant and user ids; elsewhere this code
		// sets no ids.
		if (AppgradeApplication.isAppContainer()) {
			person.setId(User.getParticipantId(mEventSlug));
			mUser.setId(User.getUserId(mEventSlug));
		}

		mUser.setPerson(person);
		// The email argument doubles as the user's login name.
		mUser.setName(getArguments().getString(EMAIL));
		mUser.setPassword(getArguments().getString(PASSWORD));

		// A non-empty LinkedIn URL argument becomes one hyperlink entry with a localized name and
		// icon.
		if (!TextUtils.isEmpty(getArguments().getString(LINKEDIN_URL))) {
			List<PersonBody.Hyperlink> hyperlinks = person.getHyperlink();
			PersonBody.Hyperlink hyperlink = person.createHyperlink();
			hyperlink.setName(ResourceManager.getString(R.string.hyperlink_linkedin_name, mEventSlug));
			hyperlink.setIcon(ResourceManager.getString(R.string.hyperlink_linkedin_icon, mEventSlug));
			hyperlink.setUrl(getArguments().getString(LINKEDIN_URL));
			hyperlinks.add(hyperlink);
		}

		if (isRequiredDataFilled()) {
			// With interest categories, a new registration's field values go on to the interest
			// screen as plain strings instead of being submitted here. An edit keeps the stored
			// interests.
			if (!mIsEditing && AppgradeDatabase.getInstance().hasLoginOptionCategories(mEventSlug)) {
				// Only the argument and input strings are passed on; the User and PersonBody built
				// above do not go to the interest screen.
				FormInterestFragment formInterestFragment = FormInterestFragment.Companion.newInstance(
						getArguments().getString(NAME),
						getArguments().getString(EMAIL),
						getArguments().getString(PASSWORD),
						mRegisterPhone.getText().toString(),
						mRegisterInfo.getText().toString(),
						mRegisterJobTitle.getText().toString(),
						mRegisterCompany.getText().toString(),
						getArguments().getString(LINKEDIN_URL));
				getBaseActivity().switchContent(formInterestFragment);

			} else {
				doRequest();
			}

		} else {
			showWarningDialog();
		}
	}

	/**
	 * Walks the required fields in order and stops at the first failure. A hidden required field
	 * fails at once, and a visible one fails when its input is empty. Names with no input here,
	 * such as email and password, pass because their values come from the arguments. Example: with
	 * [job_title, email] required, an empty job title returns false and a filled one returns true.
	 */
	protected boolean isRequiredDataFilled() {

		boolean isRequiredDataFilled = true;

		for (String field : mRequiredField) {

			EditText editText = getEditTextFieldByName(field);

			if (mHiddenInformation.contains(field)) {
				isRequiredDataFilled = false;
				break;
			}

			if (editText != null && TextUtils.isEmpty(editText.getText())) {
				isRequiredDataFilled = false;
				break;
			}

		}

		return isRequiredDataFilled;
	}

	/**
	 * Maps config field names to inputs; any other name returns null, which isRequiredDataFilled
	 * counts as filled.
	 */
	private EditText getEditTextFieldByName(String field) {
		switch (field) {

			case "phone":
				return mRegisterPhone;

			case "info":
				return mRegisterInfo;

			case "job_title":
				return mRegisterJobTitle;

			case "company_name":
				return mRegisterCompany;

			default:
				return null;
		}
	}

	protected void showWarningDialog() {
		openDialog(null, ResourceManager.getString(R.string.login_error_form_empty, mEventSlug));
	}

	/**
	 * The neutral button has no listener, so a press only closes the dialog.
	 */
	private void openDialog(String title, String message) {
		new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(message)
				.setNeutralButton(android.R.string.yes, null)
				.show();
	}
}
