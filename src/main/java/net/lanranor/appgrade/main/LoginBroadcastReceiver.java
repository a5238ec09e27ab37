package net.lanranor.appgrade.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.login.ProfileFragment;
import net.lanranor.model.User;
import net.lanranor.notification.NotificationManager;
import net.lanranor.util.ResourceManager;

/**
 * Class {@link LoginBroadcastReceiver}
 * The user logged in or out: the drawers, the menu and the action bar's photo follow, and the push
 * subscription is renewed with the participant id.
 */
public class LoginBroadcastReceiver extends BroadcastReceiver {
    private MainActivity mActivity;

    public LoginBroadcastReceiver(MainActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mActivity.reconfigureMainMenu();
        mActivity.updateMenu();
        mActivity.supportInvalidateOptionsMenu();
        NotificationManager.subscribe(AppgradeApplication.getCurrentEventSlug(), User.getParticipantId());
        if (!User.isLoggedIn(AppgradeApplication.getEventSlugWithUnifiedLogin())) {
            if (ResourceManager.getFlag("event_restricted") && !User.isLoggedIn()) {
                // After a logout a restricted event shows its login again, as on a start.
                mActivity.showHome();
            } else if (mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ProfileFragment) {
                // A logout while the profile shows (the periodic one) leaves it, as the profile's own does.
                mActivity.onBackPressed();
            }
        }
    }
}
