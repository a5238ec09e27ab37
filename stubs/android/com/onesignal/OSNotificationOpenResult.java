// Stand-in for the OneSignal 3.x push SDK: what the open handler is given.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
}
