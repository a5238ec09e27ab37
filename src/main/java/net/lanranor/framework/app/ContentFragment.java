package net.lanranor.framework.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.framework.app.analytics.Analytics;

/**
 * Base of the screens shown in the activity's content frame.
 */
public class ContentFragment extends Fragment {

    private final BroadcastReceiver mMailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast sent before the screen was removed still comes: it reloads nothing then.
            if (isAdded()) {
                update();
            }
        }
    };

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

    /**
     * Reloads the screen whenever the user's mails arrive, until it is paused. Screens that show
     * mails call it from onResume.
     */
    protected void updateOnMails() {
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMailReceiver, new IntentFilter(RequestsManager.MAIL_BROADCAST));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMailReceiver);
        super.onPause();
    }
}
