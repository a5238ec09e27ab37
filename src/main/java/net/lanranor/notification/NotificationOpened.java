/*
 * Handles a tap on a OneSignal push. It reads the payload's extra data and derives an entity name
 * and element id from it. It reports them as an "Opened" analytics push event, then launches
 * MainActivity in a new, cleared task with those two values and the event slug as extras.
 */
package net.lanranor.notification;

import android.content.Intent;
import android.text.TextUtils;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import net.lanranor.AppgradeApplication;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.notification.model.NotificationAdditionalData;

/**
 * Class {@link NotificationOpened}
 * NotificationOpenedHandler of OneSignal.
 * This event will raise every time when user tap on a notification
 */

public class NotificationOpened implements OneSignal.NotificationOpenedHandler{

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        final NotificationAdditionalData notificationAdditionalData = NotificationAdditionalData.get(result.notification.payload.additionalData);

        //Analytics event
        String entityName;
        String elementId;
        // With no mode the push is generic and maps to "entry"/"push". Otherwise the mode names
        // the entity, and the parent id is used as the element unless it is 0; e.g. mode "session"
        // with parent 42 gives element "42".
        if (TextUtils.isEmpty(notificationAdditionalData.getMode())) {
            entityName = "entry";
            elementId = "push";
        } else {
            entityName = notificationAdditionalData.getMode();
            if(notificationAdditionalData.getParent() == 0L){
                elementId = notificationAdditionalData.getLink();
            }else {
                elementId = String.valueOf(notificationAdditionalData.getParent());
            }
        }

        Analytics.sendPushEvent("Opened", result.notification.payload.body, entityName, elementId);

        //main activity management
        Intent intent = new Intent(AppgradeApplication.getContext(), MainActivity.class);
        // NEW_TASK is needed because the start comes from the application context, not an
        // activity. With CLEAR_TASK any existing task is wiped, so MainActivity opens fresh and
        // reads the extras.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intent.putExtra("entity_name", entityName);
        intent.putExtra("element_id", elementId);
        intent.putExtra("event_slug", notificationAdditionalData.getSlug());
        AppgradeApplication.getContext().startActivity(intent);
    }
}
