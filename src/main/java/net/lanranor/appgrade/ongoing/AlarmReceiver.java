/*
 * Turns a session alarm broadcast into a notification titled with the session's name. Tapping it
 * starts MainActivity in a new task with every extra of the alarm copied over, among them mode,
 * link and event slug.
 */
package net.lanranor.appgrade.ongoing;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;

/**
 * A session's alarm at its start: a notification naming the session, which opens it in
 * MainActivity as a push does.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // LINK carries the session id as a string. Parsed to int, it serves as both the request
        // code and the notification id, so a second alarm for the same session replaces that
        // session's notification. A non-numeric value throws here.
        int id = Integer.parseInt(intent.getStringExtra(MainActivity.LINK));
        // Together, CLEAR_TASK and NEW_TASK start the activity in place of any task the app
        // already has.
        Intent open = new Intent(context, MainActivity.class).putExtras(intent)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_alarm_on)
                .setContentTitle(intent.getStringExtra("name"))
                .setContentIntent(PendingIntent.getActivity(context, id, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true);
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }
}
