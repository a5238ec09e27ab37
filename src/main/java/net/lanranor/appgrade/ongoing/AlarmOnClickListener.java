package net.lanranor.appgrade.ongoing;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.OnGoing;

/**
 * The alarm icon of a session's detail: toggles the session's alarm flag, which the programme
 * shows too.
 */
public class AlarmOnClickListener implements View.OnClickListener {

    private final OnGoing mOnGoing;
    private final String mScreenName;

    public AlarmOnClickListener(Context context, OnGoing onGoing, String screenName) {
        mOnGoing = onGoing;
        mScreenName = screenName;
    }

    @Override
    public void onClick(View view) {
        boolean alarm = !mOnGoing.getAlarm();
        AppgradeDatabase.getInstance().updateAlarmByEntityId(OnGoing.ENTITY, mOnGoing.getId(), alarm);
        mOnGoing.setAlarm(alarm);
        ((ImageView) view).setImageResource(alarm ? R.drawable.ic_alarm_on : R.drawable.ic_alarm_off);
        Analytics.sendEvent(mScreenName, "alarm", String.valueOf(alarm), mOnGoing.getEntity(), String.valueOf(mOnGoing.getId()));
    }
}
