package net.lanranor.appgrade.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.lanranor.AppgradeApplication;

/**
 * Class {@link ConfigBroadcastReceiver}
 * The event's config has been stored: colours and timezone are read again and the theme follows.
 */
public class ConfigBroadcastReceiver extends BroadcastReceiver {
    private MainActivity mActivity;

    public ConfigBroadcastReceiver(MainActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppgradeApplication.reconfigure();
        mActivity.updateTheme();
    }
}
