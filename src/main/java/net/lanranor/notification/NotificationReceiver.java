/*
 * Intercepts each incoming OneSignal push before it is displayed. When the event is restricted,
 * the user is logged out and no logout timer is set, nothing is shown. Otherwise the payload is
 * copied into fields and a "Received" analytics event is sent. A payload with a mode triggers
 * content refresh requests; any other payload is stored as a local push entry. Then a customized
 * notification is displayed. The fields are the state that saveNotification, doRequests and the
 * display extender read, so they are filled before any of those run.
 */
package net.lanranor.notification;

import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.ContentManager;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawEntry;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.User;
import net.lanranor.notification.model.NotificationAdditionalData;
import net.lanranor.util.ResourceManager;

/**
 * Class {@link NotificationReceiver}
 * NotificationExtenderService of OneSignal when service is running on background.
 * This event will raise every time when notification will fire.
 */
public class NotificationReceiver extends NotificationExtenderService {
    private NotificationAdditionalData mNotificationAdditionalData;
    private String mNotificationTitle;
    private String mNotificationMessage;
    /**
     * Receipt time in seconds since the epoch, used as both the publish and the pin date of the
     * stored entry.
     */
    private long mNotificationDate;
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        //check if this event is restricted and the user have not logged in and there is no logout timer configuration available then block the notification
        String logoutPeriodicTime = ResourceManager.getString("logout_periodic_time", AppgradeApplication.getAppEventSlug());
        // An empty setting means 0, i.e. no logout timer; a non-numeric value makes parseInt throw
        // NumberFormatException.
        int periodicTimeToLogout = TextUtils.isEmpty(logoutPeriodicTime) ? 0 : Integer.parseInt(logoutPeriodicTime);
        // Blocks only when the event is restricted, the user is logged out and the timer is 0 or
        // less; e.g. restricted and logged out with a setting of "30" still shows the push.
        if (ResourceManager.getFlag("event_restricted") && !User.isLoggedIn() && !(ResourceManager.getFlag("event_restricted") && periodicTimeToLogout > 0)) {
            //Block the notification
            OverrideSettings mutableOptions = new OverrideSettings();
            mutableOptions.extender = new NotificationCompat.Extender() {
                @Override
                public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                    return null;
                }
            };
        } else {
            //Override the settings
            mNotificationMessage = receivedResult.payload.body;
            mNotificationTitle = receivedResult.payload.title;
            // Dividing milliseconds by 1000 truncates to whole seconds, e.g. 1500000000999 ms
            // becomes 1500000000.
            mNotificationDate = Calendar.getInstance().getTimeInMillis() / 1000;
            mNotificationAdditionalData = NotificationAdditionalData.get(receivedResult.payload.additionalData);

            //Analytics event
            Analytics.sendPushEvent("Received", mNotificationMessage, "entry", "push");

            //Manage the notification information
            if (!TextUtils.isEmpty(mNotificationAdditionalData.getMode())) {
                //If has mode data then do the request by defined mode and dependency
                doRequests();
            } else {
                //Save the notification on Database
                saveNotification();
            }

            OverrideSettings mutableOptions = new OverrideSettings();
            mutableOptions.extender = new NotificationCompat.Extender() {
                @Override
                public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {

                    // Color and fallback title are looked up for the payload's event slug, not the
                    // app's current event.
                    builder.setColor(ResourceManager.getColor(R.color.list_section_color, mNotificationAdditionalData.getSlug()));
                    String mode = mNotificationAdditionalData.getMode();
                    int notificationIcon = R.drawable.ic_menu_notification;
                    // Only mode "mail" swaps the icon; the empty check keeps a missing mode on the
                    // default icon.
                    if (!TextUtils.isEmpty(mode) && mode.equals("mail")) {
                        notificationIcon = R.drawable.icon_mail;
                    }
                    builder.setSmallIcon(notificationIcon);

                    // Only an empty payload title is replaced; if the event name is also empty,
                    // the builder keeps its existing title.
                    if (TextUtils.isEmpty(mNotificationTitle)) {
                        String eventName = ResourceManager.getString(R.string.event_name, mNotificationAdditionalData.getSlug());
                        if (!TextUtils.isEmpty(eventName)) {
                            builder.setContentTitle(eventName);
                        }
                    }

                    return builder;
                }
            };

            displayNotification(mutableOptions);
        }

        // Returning true tells OneSignal not to show its own default notification, so only the one
        // passed to displayNotification appears.
        return true;
    }

    /**
     * Stores the push as an active "push" entry keyed by the payload id, with the message as its
     * info, under the payload's event slug.
     */
    private void saveNotification() {
        RawEntry rawEntry = new RawEntry();
        rawEntry.setId(mNotificationAdditionalData.getId());
        rawEntry.setType("push");
        rawEntry.setInfo(mNotificationMessage);
        rawEntry.setPubDate(mNotificationDate);
        rawEntry.setPinDate(mNotificationDate);
        rawEntry.setActive(1);

        InsertionContentManager.manageEntries(InsertionContentManager.createListItem(rawEntry), mNotificationAdditionalData.getSlug());
    }

    /**
     * Refreshes the data the payload names: mode "mail" fetches mails, and any other mode updates
     * that entity through a ContentManager for the slug. Then each id listed under the "person"
     * dependency key is fetched on its own. Other dependency keys are ignored, and an empty map
     * skips the loop.
     */
    private void doRequests(){
        String mode = mNotificationAdditionalData.getMode();
        String eventSlug = mNotificationAdditionalData.getSlug();

        //request depending the mode
        if(mode.equals("mail")){
            RequestsManager.getMails(eventSlug);
        }else{
            ContentManager contentManager = new ContentManager(eventSlug);
            contentManager.updateEntity(mode);
        }

        //request depending the dependencies
        HashMap<String, List<Long>> dependency = mNotificationAdditionalData.getDependency();
        if(dependency.size() > 0){
            for(String dependencyMode : dependency.keySet()){
                for(long id : dependency.get(dependencyMode)){
                    if(dependencyMode.equals("person")){
                        RequestsManager.getSinglePerson(id, eventSlug);
                    }
                }
            }
        }
    }
}
