/*
 * First registration step for a subevent. It chooses the next screen from the app mode and the
 * hidden-field config, and after a successful registration it starts downloading the event's
 * content. In a container app the person is created at once. Otherwise, the about step is skipped
 * only when all four of its fields are hidden.
 */
package net.lanranor.appgrade.subevent;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.appgrade.login.FormRegisterUserFragment;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

public class SubeventFormRegisterUserFragment extends FormRegisterUserFragment {

	/**
	 * Intent extra key that tells EventContentManager whether the registration takes place inside
	 * a container app.
	 */
	public static final String IS_REGISTERING_ON_CONTAINER = "isRegisteringOnContainer";

	public static SubeventFormRegisterUserFragment newInstance(String eventSlug) {
		SubeventFormRegisterUserFragment f = new SubeventFormRegisterUserFragment();
		Bundle args = new Bundle();
		args.putString("event_slug", eventSlug);
		f.setArguments(args);
		return f;
	}

	@Override
	protected void openNextScreen() {
		// In a container the content service reports the end of the download on this action.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRegisterUserFormReceiver, new IntentFilter(FORM_REGISTER_RECEIVER));
		// The receiver is registered before the current slug is set and the service is started, so
		// the end-of-download broadcast cannot arrive before the receiver exists.
		AppgradeApplication.setCurrentEventSlug(mEventSlug);
		Intent i = new Intent(getActivity(), EventContentManager.class);
		i.putExtra("event_slug", mEventSlug);
		i.putExtra(IS_REGISTERING_ON_CONTAINER,
				AppgradeApplication.isAppContainer());

		getActivity().startService(i);
	}

	@Override
	protected void connect() {
		if (AppgradeApplication.isAppContainer()) {
			createPerson();
		} else {
			List<String> hiddenFields = ResourceManager
					.getConfigList("login_register_hidden_fields", mEventSlug);

			// For example, hiding phone, info and company_name but not job_title still opens the
			// about form.
			boolean isSingleStep = hiddenFields.contains("phone")
					&& hiddenFields.contains("info")
					&& hiddenFields.contains("company_name")
					&& hiddenFields.contains("job_title");

			if (isSingleStep) {
				if (AppgradeDatabase.getInstance().hasLoginOptionCategories(
						mEventSlug)) {
					// The fields the about form would have collected are passed as empty strings.
					SubeventFormInterestFragment f = SubeventFormInterestFragment
							.newInstance(mEventSlug,
									mRegisterName.getText().toString(),
									mRegisterEmail.getText().toString(),
									mRegisterPassword.getText().toString(), "",
									"", "", "", mRegisterLinkedInProfile);
					getBaseActivity().switchContent(f);
				} else {
					createPerson();
				}
			} else {
				SubeventFormRegisterAboutFragment f = SubeventFormRegisterAboutFragment
						.newInstance(mEventSlug,
								mRegisterName.getText().toString(),
								mRegisterEmail.getText().toString(),
								mRegisterPassword.getText().toString(),
								mRegisterLinkedInProfile);
				getBaseActivity().switchContent(f);
			}
		}
	}
}
