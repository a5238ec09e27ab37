// Stand-in for the OneSignal 3.x push SDK: what the extender service is given.
package com.onesignal;

public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;
}
