package net.lanranor.appgrade.company;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class CompanyFragment extends Fragment {

    public static CompanyFragment newInstance(String type) {
        CompanyFragment f = new CompanyFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        f.setArguments(args);
        return f;
    }
}
