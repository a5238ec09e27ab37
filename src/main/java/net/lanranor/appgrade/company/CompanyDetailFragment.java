package net.lanranor.appgrade.company;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class CompanyDetailFragment extends Fragment {

    public static CompanyDetailFragment newInstance(long objectId, String eventSlug) {
        CompanyDetailFragment f = new CompanyDetailFragment();
        Bundle args = new Bundle();
        args.putLong("objectId", objectId);
        args.putString("eventSlug", eventSlug);
        f.setArguments(args);
        return f;
    }
}
