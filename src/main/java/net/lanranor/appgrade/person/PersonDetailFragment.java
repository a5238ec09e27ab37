package net.lanranor.appgrade.person;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class PersonDetailFragment extends Fragment {

    public static PersonDetailFragment newInstance(long objectId, String eventSlug) {
        PersonDetailFragment f = new PersonDetailFragment();
        Bundle args = new Bundle();
        args.putLong("objectId", objectId);
        args.putString("eventSlug", eventSlug);
        f.setArguments(args);
        return f;
    }
}
