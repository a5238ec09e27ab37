/*
 * Shows a no-connection screen with a retry button. Each factory saves a title plus either a name
 * and mode or a URL in the arguments. When retry finds the device connected, the screen pops
 * itself off the back stack. Without a URL it then opens the target screen by name and mode
 * through NavigationManager.
 */
package net.lanranor.appgrade;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import net.lanranor.R;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;

public class TryConnectionFragment extends ContentFragment {
    /**
     * Bundle keys shared by the factories, onCreateView and openFragment.
     */
    public static String TITLE = "title";
    public static String NAME = "name";
    public static String MODE = "mode";
    public static String URL = "url";

    /**
     * Name-and-mode variant; URL is left unset, so openFragment navigates by name after popping.
     */
    public static TryConnectionFragment newInstance(String fragmentTitle, String name, String type) {
        TryConnectionFragment noConnectionFragment = new TryConnectionFragment();

        Bundle args = new Bundle();

        args.putString(TITLE, fragmentTitle);
        args.putString(MODE, type);
        args.putString(NAME, name);

        noConnectionFragment.setArguments(args);
        return noConnectionFragment;
    }

    /**
     * URL variant; openFragment only pops this screen and opens nothing.
     */
    public static Fragment newInstance(String fragmentTitle, String url) {
        TryConnectionFragment noConnectionFragment = new TryConnectionFragment();

        Bundle args = new Bundle();

        args.putString(TITLE, fragmentTitle);
        args.putString(URL, url);

        noConnectionFragment.setArguments(args);
        return noConnectionFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final String fragmentTitle = getArguments().getString(TITLE);
        getBaseActivity().configureActionBar(fragmentTitle);

        // Hides the activity's banner while this screen is showing.
        getBaseActivity().setBannerBehavior(View.GONE);

        final View view = inflater.inflate(R.layout.fragment_no_connection, null, false);

        TextView topMessageTextView = (TextView) view.findViewById(R.id.no_connection_title);
        topMessageTextView.setText(ResourceManager.getString(R.string.no_connection_alt));

        TextView middleMessageTextView = (TextView) view.findViewById(R.id.no_connection_message);
        middleMessageTextView.setText(ResourceManager.getString((R.string.no_connection_message)));

        final Button button = (Button) view.findViewById(R.id.button_try_connection);
        button.setText(ResourceManager.getString(R.string.button_retry));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While still offline the tap does nothing and the screen stays, so the user can
                // retry again.
                if (Reachability.isConnected()) {
                    openFragment();
                }
            }
        });

        return view;
    }

    public void openFragment() {

        // A missing URL means the name-and-mode factory created this fragment.
        if (getArguments().getString(URL) == null) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            // Pops this fragment before opening the target, so it is not left on the back stack
            // under the new screen.
            baseActivity.getSupportFragmentManager().popBackStackImmediate();
            NavigationManager.INSTANCE.open(baseActivity, getArguments().getString(NAME), getArguments().getString(MODE));
        } else {
            // URL case: only pops this screen; the stored URL is not read here.
            getActivity().getSupportFragmentManager().popBackStackImmediate();
        }
    }
}
