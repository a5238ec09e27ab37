package net.lanranor.appgrade.person;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class PersonFragment extends Fragment {

    public static PersonFragment newInstance(String type) {
        PersonFragment f = new PersonFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        f.setArguments(args);
        return f;
    }
}
