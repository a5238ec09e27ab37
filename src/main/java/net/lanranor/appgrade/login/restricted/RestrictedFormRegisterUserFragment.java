/*
 * Registration form for a restricted event. connect goes straight to
 * RestrictedFormInterestFragment when the app is not a container, the event has no about fields
 * and it has login-option categories; otherwise the parent's connect runs. After registration
 * succeeds, openNextScreen closes the progress dialog, finishes this activity and starts
 * MainActivity afresh.
 */
package net.lanranor.appgrade.login.restricted;

import android.content.Intent;

import net.lanranor.AppgradeApplication;
import net.lanranor.appgrade.login.FormRegisterUserFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.database.AppgradeDatabase;

/**
 * Registration for a restricted event. Its interests step is the restricted one, and once
 * registered the app opens anew.
 */
public class RestrictedFormRegisterUserFragment extends FormRegisterUserFragment {

    @Override
    protected void connect() {
        if (!AppgradeApplication.isAppContainer() && !AppgradeApplication.hasAboutFields(mEventSlug)
                && AppgradeDatabase.getInstance().hasLoginOptionCategories(mEventSlug)) {
            // Phone, info, job title and company are passed as empty strings. Only the name,
            // e-mail, password and LinkedIn profile come from this form.
            getBaseActivity().switchContent(RestrictedFormInterestFragment.Companion.newInstance(
                    mRegisterName.getText().toString(),
                    mRegisterEmail.getText().toString(),
                    mRegisterPassword.getText().toString(),
                    "", "", "", "", mRegisterLinkedInProfile));
        } else {
            super.connect();
        }
    }

    @Override
    protected void openNextScreen() {
        getBaseActivity().dismissProgressDialog();
        // The activity is finished and MainActivity is started, so the app reopens from its main
        // screen.
        getActivity().finish();
        startActivity(new Intent().setClass(getActivity(), MainActivity.class));
    }
}
