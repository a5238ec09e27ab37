package net.lanranor.appgrade;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Shows one image full screen, zoomable.
 */
public class ZoomImageViewFragment extends Fragment {

    public static ZoomImageViewFragment newInstance(String url) {
        ZoomImageViewFragment f = new ZoomImageViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        f.setArguments(args);
        return f;
    }
}
