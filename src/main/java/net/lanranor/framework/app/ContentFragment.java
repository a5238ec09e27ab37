package net.lanranor.framework.app;

import android.support.v4.app.Fragment;

import net.lanranor.framework.app.analytics.Analytics;

/**
 * Base of the screens shown in the activity's content frame.
 */
public class ContentFragment extends Fragment {

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public void trackPage(String screen, String entity, String entityId) {
        Analytics.trackPage(screen, entity, entityId);
    }

    /**
     * Reloads the screen's data; lists override it.
     */
    public void update() {
    }
}
