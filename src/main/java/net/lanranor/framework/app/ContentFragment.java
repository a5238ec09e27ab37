package net.lanranor.framework.app;

import android.support.v4.app.Fragment;

/**
 * Base of the screens shown in the activity's content frame.
 */
public class ContentFragment extends Fragment {

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * Reloads the screen's data; lists override it.
     */
    public void update() {
    }
}
