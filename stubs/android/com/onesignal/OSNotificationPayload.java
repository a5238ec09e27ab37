// Stand-in for the OneSignal 3.x push SDK: the content of a push.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String title;
    public String body;
    public JSONObject additionalData;
}
