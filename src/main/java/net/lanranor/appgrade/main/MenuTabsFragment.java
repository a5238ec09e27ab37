package net.lanranor.appgrade.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.lanranor.R;

/**
 * Class {@link MenuTabsFragment}
 * The right drawer's pages: MainActivity fills its tabs (notifications and mail).
 */
public class MenuTabsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu_tabs, container, false);
    }
}
