/*
 * Offers a choice between attendee and exhibitor login through two buttons. Each click replaces
 * the content through switchContent with a fresh form: FormAuthFragment for attendees and
 * FormLoginFragment for exhibitors. The screen keeps no state of its own.
 */
package net.lanranor.appgrade.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;

/**
 * Shown instead of the login screen when exhibitor login is enabled. Attendees get the login and
 * register tabs; exhibitors, whom the organiser registers, get the login form alone.
 */
public class LoginOptionFragment extends ContentFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The action bar is given an empty title on this screen.
        getBaseActivity().configureActionBar("");
        View view = inflater.inflate(R.layout.fragment_login_option, container, false);

        BorderlessButton attendee = (BorderlessButton) view.findViewById(R.id.login_option_attendee);
        attendee.setText(ResourceManager.getString(R.string.login_option_attendee));
        attendee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new fragment is made on each click, so every visit starts with an empty form.
                getBaseActivity().switchContent(new FormAuthFragment());
            }
        });

        BorderlessButton exhibitor = (BorderlessButton) view.findViewById(R.id.login_option_exhibitor);
        exhibitor.setText(ResourceManager.getString(R.string.login_option_exhibitor));
        exhibitor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().switchContent(new FormLoginFragment());
            }
        });
        return view;
    }
}
