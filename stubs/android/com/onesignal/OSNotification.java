// Stand-in for the OneSignal 3.x push SDK: a displayed push.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
