package net.lanranor.contentmanager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;

/**
 * Downloads an event's content (the "event_slug" extra, else the current event) and sends
 * "UPDATE_DONE" once every requested type has finished. When the user is registering inside the
 * container app, "form_register_broadcast" follows, so the form can open the event.
 */
public class EventContentManager extends Service {

    public static final String UPDATE_DONE = "UPDATE_DONE";
    public static final String FORM_REGISTER_BROADCAST = "form_register_broadcast";

    private static int sPendingRequests = 0;
    private static String sRegisteringSlug;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String eventSlug = intent != null ? intent.getStringExtra("event_slug") : null;
        if (eventSlug == null) {
            eventSlug = AppgradeApplication.getCurrentEventSlug();
        }
        if (intent != null && intent.getBooleanExtra("isRegisteringOnContainer", false)) {
            sRegisteringSlug = eventSlug;
        }
        sPendingRequests += new ContentManager(eventSlug).update();
        return START_NOT_STICKY;
    }

    /** Called by the content callbacks once per type, after its last page or its failure. */
    public static void requestFinished() {
        if (sPendingRequests == 0 || --sPendingRequests > 0) {
            return;
        }
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(AppgradeApplication.getContext());
        broadcastManager.sendBroadcast(new Intent(UPDATE_DONE));
        if (sRegisteringSlug != null) {
            Intent intent = new Intent(FORM_REGISTER_BROADCAST);
            intent.putExtra("event_slug", sRegisteringSlug);
            intent.putExtra("error", 0);
            sRegisteringSlug = null;
            broadcastManager.sendBroadcast(intent);
        }
        AppgradeApplication.getContext().stopService(new Intent(AppgradeApplication.getContext(), EventContentManager.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
