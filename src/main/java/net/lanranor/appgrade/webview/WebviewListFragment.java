package net.lanranor.appgrade.webview;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class WebviewListFragment extends Fragment {

    public static WebviewListFragment newInstance(String type) {
        WebviewListFragment f = new WebviewListFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        f.setArguments(args);
        return f;
    }
}
