package net.lanranor.appgrade.subevent;

import android.content.Intent;
import android.os.Bundle;

import net.lanranor.AppgradeApplication;
import net.lanranor.appgrade.login.FormInterestFragment;
import net.lanranor.contentmanager.EventContentManager;

/**
 * Subevent version of the interest form. Its next screen switches the app to this subevent and
 * starts the content service.
 */
public class SubeventFormInterestFragment extends FormInterestFragment {

	public static SubeventFormInterestFragment newInstance(String eventSlug,
			String name, String email, String password, String phone,
			String info, String jobTitle, String company, String linkedinUrl) {
		SubeventFormInterestFragment f = new SubeventFormInterestFragment();
		Bundle args = new Bundle();
		// The slug goes under the base class key constant; the other keys are literal strings.
		args.putString(FormInterestFragment.Companion.getEVENT_SLUG(), eventSlug);
		args.putString("name", name);
		args.putString("email", email);
		args.putString("password", password);
		args.putString("phone", phone);
		args.putString("info", info);
		args.putString("jobTitle", jobTitle);
		args.putString("company", company);
		args.putString("linkedin_url", linkedinUrl);
		f.setArguments(args);
		return f;
	}

	@Override
	protected void openNextScreen() {
		// The current slug is set before the service starts, and it is also passed as the
		// "event_slug" extra.
		AppgradeApplication.setCurrentEventSlug(mEventSlug);
		Intent i = new Intent(getActivity(), EventContentManager.class);
		i.putExtra("event_slug", mEventSlug);
		getActivity().startService(i);
	}
}
