package net.lanranor.appgrade.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Class {@link MenuBroadcastReceiver}
 * An event's menu has been stored. If an event change is waiting behind the progress dialog, or
 * nothing is shown yet (first start), the event is switched to and its home opened once its config
 * is stored too; otherwise the drawer's menu is refreshed.
 */
public class MenuBroadcastReceiver extends BroadcastReceiver {
    private MainActivity mActivity;

    public MenuBroadcastReceiver(MainActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!mActivity.openWaitingEvent()) {
            mActivity.updateMenu();
        }
    }
}
