/*
 * Counts started activities to tell when the app goes to the background and when it comes back.
 * When the count drops to zero the time is stamped. When the first activity starts again, the gap
 * is passed to checkLogout, which reads the event's minutes and, once they are exceeded, logs the
 * logged-in user out and broadcasts the change.
 */
package net.lanranor.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import net.lanranor.AppgradeApplication;
import net.lanranor.model.User;

/**
 * Logs the user out once the app has stayed in the background longer than the event's
 * "logout_periodic_time" (minutes; empty or 0 keeps the user logged in).
 */
public class LogoutPeriodicTimeManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Number of activities between onStart and onStop; zero means no screen of the app is visible.
     */
    private int mStarted;
    private long mBackgroundSince;

    @Override
    public void onActivityStarted(Activity activity) {
        // mBackgroundSince stays 0 until the app has first gone to the background, so a cold start
        // is never checked.
        if (mStarted == 0 && mBackgroundSince > 0) {
            checkLogout(activity, System.currentTimeMillis() - mBackgroundSince);
        }
        mStarted++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mStarted--;
        if (mStarted == 0) {
            mBackgroundSince = System.currentTimeMillis();
        }
    }

    private void checkLogout(Activity activity, long elapsed) {
        String value = ResourceManager.getString("logout_periodic_time", AppgradeApplication.getAppEventSlug());
        int minutes = TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
        String eventSlug = AppgradeApplication.getEventSlugWithUnifiedLogin();

        // The 60000L literal makes the product a long. Example: 5 minutes gives 300000 ms; coming
        // back after 4 minutes does nothing, while coming back after 6 logs the user out.
        if (minutes > 0 && elapsed >= minutes * 60000L && User.isLoggedIn(eventSlug)) {
            User.logout(eventSlug);
            // Sent once the activity has resumed and registered its receivers, so the screen follows.
            final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(activity);
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    broadcastManager.sendBroadcast(new Intent("login_broadcast"));
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
