/*
 * Toggles a session's alarm from its detail icon. It flips the cached flag, stores it in the
 * database, swaps the icon, then schedules or cancels a broadcast to AlarmReceiver at the
 * session's start and records the change in analytics.
 */
package net.lanranor.appgrade.ongoing;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.OnGoing;

/**
 * The alarm icon of a session's detail: toggles the session's alarm flag, which the programme
 * shows too, and the system alarm at the session's start that AlarmReceiver rings.
 */
public class AlarmOnClickListener implements View.OnClickListener {

    private final Context mContext;
    private final OnGoing mOnGoing;
    private final String mScreenName;

    public AlarmOnClickListener(Context context, OnGoing onGoing, String screenName) {
        mContext = context;
        mOnGoing = onGoing;
        mScreenName = screenName;
    }

    @Override
    public void onClick(View view) {
        // The new state is the opposite of the cached one, and the database, the model and the
        // icon all follow that value.
        boolean alarm = !mOnGoing.getAlarm();
        AppgradeDatabase.getInstance().updateAlarmByEntityId(OnGoing.ENTITY, mOnGoing.getId(), alarm);
        mOnGoing.setAlarm(alarm);
        ((ImageView) view).setImageResource(alarm ? R.drawable.ic_alarm_on : R.drawable.ic_alarm_off);
        Intent intent = new Intent(mContext, AlarmReceiver.class).putExtra("name", mOnGoing.getName())
                .putExtra(MainActivity.MODE, OnGoing.ENTITY).putExtra(MainActivity.LINK, String.valueOf(mOnGoing.getId()))
                .putExtra(MainActivity.EVENT_SLUG, mOnGoing.getEventSlug());
        // The request code is the session id cast to int, so each session gets its own pending
        // intent and a cancel finds the one that was set. FLAG_UPDATE_CURRENT refreshes extras
        // such as the name.
        PendingIntent ring = PendingIntent.getBroadcast(mContext, (int) mOnGoing.getId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        if (alarm) {
            // RTC_WAKEUP reads the start date as wall-clock milliseconds since the epoch.
            alarmManager.set(AlarmManager.RTC_WAKEUP, mOnGoing.getStartDate(), ring);
        } else {
            // Matching for the cancel uses the target receiver and the request code, not the
            // extras.
            alarmManager.cancel(ring);
        }
        Analytics.sendEvent(mScreenName, "alarm", String.valueOf(alarm), mOnGoing.getEntity(), String.valueOf(mOnGoing.getId()));
    }
}
