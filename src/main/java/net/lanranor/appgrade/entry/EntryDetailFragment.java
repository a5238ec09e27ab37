package net.lanranor.appgrade.entry;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class EntryDetailFragment extends Fragment {

    public static EntryDetailFragment newInstance(long objectId, String eventSlug) {
        EntryDetailFragment f = new EntryDetailFragment();
        Bundle args = new Bundle();
        args.putLong("objectId", objectId);
        args.putString("eventSlug", eventSlug);
        f.setArguments(args);
        return f;
    }
}
