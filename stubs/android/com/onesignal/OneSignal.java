// Stand-in for the OneSignal 3.x push SDK (not served by any registry): keeps the settings, the
// open handler and the tags it is given; it sends nothing anywhere.
package com.onesignal;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class OneSignal {

    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static class Builder {
        Context mContext;
        OSInFocusDisplayOption mDisplayOption = OSInFocusDisplayOption.InAppAlert;
        NotificationOpenedHandler mOpenedHandler;

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            mDisplayOption = displayOption;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            mOpenedHandler = handler;
            return this;
        }

        public void init() {
            sBuilder = this;
        }
    }

    static Builder sBuilder;
    private static final Map<String, String> sTags = new HashMap<>();

    public static Builder startInit(Context context) {
        Builder builder = new Builder();
        builder.mContext = context;
        return builder;
    }

    public static void sendTag(String key, String value) {
        sTags.put(key, value);
    }

    public static void deleteTag(String key) {
        sTags.remove(key);
    }

    /** The tags this device is subscribed with. */
    public static Map<String, String> getTags() {
        return new HashMap<>(sTags);
    }

    /** What the SDK does when the user taps a notification: hands it to the open handler. */
    public static void handleNotificationOpen(OSNotificationPayload payload) {
        if (sBuilder != null && sBuilder.mOpenedHandler != null) {
            OSNotificationOpenResult result = new OSNotificationOpenResult();
            result.notification = new OSNotification();
            result.notification.payload = payload;
            sBuilder.mOpenedHandler.notificationOpened(result);
        }
    }
}
