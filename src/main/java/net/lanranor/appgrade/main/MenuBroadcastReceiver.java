package net.lanranor.appgrade.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.lanranor.contentmanager.EventContentManager;

/**
 * Class {@link MenuBroadcastReceiver}
 * An event's menu has been stored, or a download is done. If an event change is waiting behind the
 * progress dialog, or nothing is shown yet (first start), the event is switched to and its home
 * opened once the download is done; otherwise the drawer's menu is refreshed.
 */
public class MenuBroadcastReceiver extends BroadcastReceiver {
    private MainActivity mActivity;

    public MenuBroadcastReceiver(MainActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!mActivity.openWaitingEvent(EventContentManager.UPDATE_DONE.equals(intent.getAction()))) {
            mActivity.updateMenu();
        }
    }
}
