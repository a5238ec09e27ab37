package net.lanranor.appgrade.person;

import android.support.v4.app.Fragment;

/**
 * The people recommended to the attendee.
 */
public class PersonMatchFragment extends Fragment {

    public static PersonMatchFragment newInstance() {
        return new PersonMatchFragment();
    }
}
