/*
 * Second registration step for a subevent. It collects phone, job title, company and about text,
 * and builds a User holding a participant PersonBody. It then either passes every value on to the
 * subevent interest form or sends the registration itself. Name, email, password and LinkedIn URL
 * come from the arguments set by newInstance, and the rest come from the form fields. After
 * success, the host, which must be a MainActivity, prepares access to this subevent.
 */
package net.lanranor.appgrade.subevent;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.login.FormRegisterAboutFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;

public class SubeventFormRegisterAboutFragment extends FormRegisterAboutFragment {

	public static SubeventFormRegisterAboutFragment newInstance(String eventSlug, String name, String email, String password, String linkedinUrl) {
		SubeventFormRegisterAboutFragment f = new SubeventFormRegisterAboutFragment();
		Bundle args = new Bundle();
		args.putString("event_slug", eventSlug);
		args.putString("name", name);
		args.putString("email", email);
		args.putString("password", password);
		args.putString("linkedin_url", linkedinUrl);

		f.setArguments(args);
		return f;
	}

	@Override
	protected void openNextScreen() {
		((MainActivity) getBaseActivity()).prepareToAccessSubevent(mEventSlug);
	}

	@Override
	protected void connect() {
		// Creates a new User on each call, so a retry after the warning dialog starts from the
		// current field values.
		mUser = new User();

		final PersonBody person = new PersonBody();
		person.setName(getArguments().getString("name"));
		person.setEmail(getArguments().getString("email"));
		person.setInfo(mRegisterInfo.getText().toString());
		person.setJobTitle(mRegisterJobTitle.getText().toString());
		person.setPhone(mRegisterPhone.getText().toString());
		// Every person registered here is a participant marked as available for meetings.
		person.setIsAvailableForMeeting(1);
		person.setType("participant");

		PersonBody.Meta meta = person.getMeta();
		meta.setCompanyName(mRegisterCompany.getText().toString());
		person.setMeta(meta);

		// With unified login, the participant and user ids already stored for this slug are
		// attached.
		if (AppgradeApplication.isUnifiedLogin()) {
			person.setId(User.getParticipantId(mEventSlug));
			mUser.setId(User.getUserId(mEventSlug));
		}
		mUser.setPerson(person);

		// The account name is the email address, not the person's name.
		mUser.setName(getArguments().getString("email"));
		mUser.setPassword(getArguments().getString("password"));

		// A LinkedIn hyperlink is added only when a URL was given. Its name and icon are strings
		// specific to the event.
		if (!TextUtils.isEmpty(getArguments().getString("linkedin_url"))) {
			List<PersonBody.Hyperlink> hyperlinks = person.getHyperlink();
			PersonBody.Hyperlink hyperlink = person.createHyperlink();
			hyperlink.setName(ResourceManager.getString(R.string.hyperlink_linkedin_name, mEventSlug));
			hyperlink.setIcon(ResourceManager.getString(R.string.hyperlink_linkedin_icon, mEventSlug));
			hyperlink.setUrl(getArguments().getString("linkedin_url"));
			hyperlinks.add(hyperlink);
		}

		if (isRequiredDataFilled()) {

			// When the event has interest categories, the interest form comes next and receives
			// the raw strings rather than mUser. Otherwise the request is sent now, behind a
			// progress dialog.
			if (AppgradeDatabase.getInstance().hasLoginOptionCategories(mEventSlug)) {
				SubeventFormInterestFragment f = SubeventFormInterestFragment.newInstance(mEventSlug, getArguments().getString("name"), getArguments().getString("email"), getArguments().getString("password"),
						mRegisterPhone.getText().toString(), mRegisterInfo.getText().toString(), mRegisterJobTitle.getText().toString(), mRegisterCompany.getText().toString(), getArguments().getString("linkedin_url"));
				getBaseActivity().switchContent(f);
			} else {
				getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.login_loading, mEventSlug));
				doRequest(mEventSlug, false, false);
			}
		} else {
			showWarningDialog();
		}
	}
}
