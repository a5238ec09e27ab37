/*
 * Fallback content screen that clears the action bar title and fills a fixed layout with a title
 * and a message, both read through ResourceManager when the view is created.
 */
package net.lanranor.appgrade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.util.ResourceManager;

/**
 * Shown for a menu mode this version of the app does not know.
 */
public class UnknownEntityFragment extends ContentFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getBaseActivity().configureActionBar("");
        View view = inflater.inflate(R.layout.fragment_unknown_entity, container, false);
        ((TextView) view.findViewById(R.id.unknown_entity_title)).setText(ResourceManager.getString(R.string.unknown_entity_title));
        ((TextView) view.findViewById(R.id.unknown_entity_message)).setText(ResourceManager.getString(R.string.unknown_entity_message));
        return view;
    }
}
