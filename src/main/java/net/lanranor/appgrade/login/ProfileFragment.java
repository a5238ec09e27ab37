/*
 * Shows the logged-in person's name, e-mail, info and job line for the event chosen in onCreate.
 * Below them are buttons to edit the about data, edit the interests and log out. mEventSlug is set
 * once in onCreate and read in onCreateView and logout, so logout acts on the same event the
 * profile shows. The edit buttons open FormRegisterFragment and FormEditInterestFragment. Logout
 * clears the session, leaves the screen and then notifies other listeners in the app.
 */
package net.lanranor.appgrade.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;

/**
 * The logged-in person: their data, the links to edit it and log out.
 */
public class ProfileFragment extends ContentFragment {

    private String mEventSlug;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The unified-login event slug decides whose data is shown and which session logout ends.
        mEventSlug = AppgradeApplication.getEventSlugWithUnifiedLogin();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getBaseActivity().configureActionBar("");
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        view.findViewById(R.id.profile_header).setBackgroundColor(AppgradeApplication.mainColor);

        // Loads the stored data of the current person for that event.
        Person person = Person.retrieveMyData(mEventSlug);
        ((TextView) view.findViewById(R.id.profile_name)).setText(person.getName());
        ((TextView) view.findViewById(R.id.profile_email)).setText(person.getMail());
        ((TextView) view.findViewById(R.id.profile_info)).setText(person.getInfo());
        String job = person.getJobTitle();
        if (!TextUtils.isEmpty(person.getCompanyName())) {
            // Job title and company are joined with " - ", or either is shown alone when the other
            // is empty. For example, "Engineer" and "Lab" become "Engineer - Lab", and an empty
            // title with "Lab" becomes "Lab".
            job = TextUtils.isEmpty(job) ? person.getCompanyName() : job + " - " + person.getCompanyName();
        }
        ((TextView) view.findViewById(R.id.profile_job)).setText(job);

        BorderlessButton editAbout = (BorderlessButton) view.findViewById(R.id.profile_edit_about);
        editAbout.setText(ResourceManager.getString(R.string.profile_edit_about));
        // The button is made visible only when the event has about fields. Its listener is
        // attached either way.
        if (AppgradeApplication.hasAboutFields(mEventSlug)) {
            editAbout.setVisibility(View.VISIBLE);
        }
        editAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().switchContent(new FormRegisterFragment());
            }
        });

        BorderlessButton editInterests = (BorderlessButton) view.findViewById(R.id.profile_edit_interests);
        editInterests.setText(ResourceManager.getString(R.string.profile_edit_interests));
        // The same rule applies to interests fields, which decide whether this button is shown.
        if (AppgradeApplication.hasInterestsFields(mEventSlug)) {
            editInterests.setVisibility(View.VISIBLE);
        }
        editInterests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().switchContent(new FormEditInterestFragment());
            }
        });

        BorderlessButton logout = (BorderlessButton) view.findViewById(R.id.profile_logout);
        logout.setText(ResourceManager.getString(R.string.profile_logout));
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        return view;
    }

    private void logout() {
        // The session is cleared before navigating, so the screens that follow see the user as
        // logged out.
        User.logout(mEventSlug);
        // Leaves the profile as the back key does, so the root profile gives way to home.
        getActivity().onBackPressed();
        // The broadcast goes only to receivers registered with the app's LocalBroadcastManager,
        // and is sent after the screen has been left.
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(new Intent("login_broadcast"));
    }
}
