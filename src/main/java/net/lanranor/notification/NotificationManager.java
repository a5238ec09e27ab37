package net.lanranor.notification;

import com.onesignal.OneSignal;

import net.lanranor.model.User;

/**
 * Push subscriptions are OneSignal tags: one per event, valued with the user's participant id
 * there (0 when not logged in).
 */
public class NotificationManager {

    public static void subscribe(String eventSlug) {
        subscribe(eventSlug, User.getParticipantId(eventSlug));
    }

    public static void subscribe(String eventSlug, long participantId) {
        OneSignal.sendTag(eventSlug, String.valueOf(participantId));
    }

    /** Marks the device as moved over from the former push service. */
    public static void sendMigrated() {
        OneSignal.sendTag("migrated", "1");
    }
}
