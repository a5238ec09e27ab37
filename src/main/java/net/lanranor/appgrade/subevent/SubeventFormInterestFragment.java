package net.lanranor.appgrade.subevent;

import android.os.Bundle;

import net.lanranor.R;
import net.lanranor.appgrade.login.FormInterestFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.util.ResourceManager;

/**
 * Subevent version of the interest form. It is sent to this subevent alone, as its about form is,
 * and its next screen records the visit and switches the app to this subevent.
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
	protected void doRequest() {
		getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.login_loading, mEventSlug));
		doRequest(mEventSlug, false, false);
	}

	@Override
	protected void openNextScreen() {
		((MainActivity) getBaseActivity()).prepareToAccessSubevent(mEventSlug);
	}
}
