package net.lanranor.appgrade.ongoing;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * The sessions of one type, by day.
 */
public class OnGoingFragment extends Fragment {

    public static OnGoingFragment newInstance(String type) {
        OnGoingFragment fragment = new OnGoingFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }
}
