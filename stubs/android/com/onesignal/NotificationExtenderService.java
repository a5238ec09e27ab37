// Stand-in for the OneSignal 3.x push SDK: the service a push is handed to. It is started with the
// action com.onesignal.NotificationExtender and the push in the extras "title", "body" and "custom"
// (the additional data as JSON); displayNotification shows it through the app's extender.
package com.onesignal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationExtenderService extends Service {

    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
    }

    private static int sNotificationId;
    private OSNotificationPayload mPayload;

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mPayload = new OSNotificationPayload();
        mPayload.title = intent.getStringExtra("title");
        mPayload.body = intent.getStringExtra("body");
        String custom = intent.getStringExtra("custom");
        try {
            mPayload.additionalData = custom == null ? null : new JSONObject(custom);
        } catch (JSONException e) {
            mPayload.additionalData = null;
        }
        OSNotificationReceivedResult receivedResult = new OSNotificationReceivedResult();
        receivedResult.payload = mPayload;
        // The returned flag is ignored: in the SDK, returning false without calling
        // displayNotification lets OneSignal show the push itself, while here nothing is shown.
        onNotificationProcessing(receivedResult);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    protected void displayNotification(OverrideSettings overrideSettings) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle(mPayload.title)
                .setContentText(mPayload.body)
                .setSmallIcon(getApplicationInfo().icon)
                .setAutoCancel(true);
        if (overrideSettings != null && overrideSettings.extender != null) {
            builder = overrideSettings.extender.extend(builder);
        }
        if (builder != null) {
            NotificationManagerCompat.from(this).notify(++sNotificationId, builder.build());
        }
    }
}
