package net.lanranor.appgrade.entry;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class EntryFragment extends Fragment {

    public static EntryFragment newInstance(String type) {
        EntryFragment f = new EntryFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        f.setArguments(args);
        return f;
    }
}
