/*
 * Sends Google Analytics hits through the shared tracker from AppgradeApplication.getTracker().
 * There is one static helper for each kind of user action, plus a screen-view helper. Most helpers
 * follow the same path: start from a label, and if the "event_container" resource for the app's
 * event slug is non-empty, replace it with "entity:entityId". They then build an event whose
 * custom dimension 1 is the current event slug, with dimensions 2, 3 and 4 carrying the entity
 * name, its id as text and the language string. The class keeps no state of its own, and only
 * trackPage changes tracker state.
 */
package net.lanranor.framework.app.analytics;

import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.util.ResourceManager;

/**
 * All members are static, so callers use the class directly and never create an instance.
 */
public class Analytics {

    /**
     * This is the minimal form: the label is sent exactly as given, with no container
     * substitution. Only dimension 1 is set, so these hits carry no entity, id or language
     * dimensions.
     */
    public static void sendEvent(String category, String action, String label) {
        AppgradeApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setCustomDimension(1, AppgradeApplication.getCurrentEventSlug())
                .build());
    }

    /**
     * The like direction is recorded only in the label, as "Liked" or "Unliked"; the action is the
     * fixed string "Liked" in both cases. In container apps the label is replaced, so the hit
     * itself no longer records the direction.
     */
    public static void sendLikeEvent(String category, String entity, long entityId, boolean like) {
        String label = like ? "Liked" : "Unliked";

        // Container apps label events with the entity reference instead
        if(!TextUtils.isEmpty(ResourceManager.getString("event_container", AppgradeApplication.getAppEventSlug()))) {
            // For example, entity "company" with entityId 42 gives the label "company:42".
            label = entity + ":" + String.valueOf(entityId);
        }

        // Dimension 3 repeats the id as text, so reports can group by entity id even when the
        // label holds only the Liked/Unliked text.
        AppgradeApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction("Liked")
                .setLabel(label)
                .setCustomDimension(1, AppgradeApplication.getCurrentEventSlug())
                .setCustomDimension(2, entity)
                .setCustomDimension(3, String.valueOf(entityId))
                .setCustomDimension(4, ResourceManager.getString(R.string.language))
                .build());

    }

    /**
     * Same pattern as sendLikeEvent. The action is always "Favorited", and only the label
     * distinguishes favoriting from unfavoriting.
     */
    public static void sendFavoriteEvent(String category, String entity, long entityId, boolean favorite) {
        String label = favorite ? "Favorited" : "Unfavorited";

        if(!TextUtils.isEmpty(ResourceManager.getString("event_container", AppgradeApplication.getAppEventSlug()))) {
            label = entity + ":" + String.valueOf(entityId);
        }

        AppgradeApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction("Favorited")
                .setLabel(label)
                .setCustomDimension(1, AppgradeApplication.getCurrentEventSlug())
                .setCustomDimension(2, entity)
                .setCustomDimension(3, String.valueOf(entityId))
                .setCustomDimension(4, ResourceManager.getString(R.string.language))
                .build());

    }

    /**
     * Same pattern again, with the fixed action "Visited" and the direction carried by the label
     * "Visited" or "Unvisited".
     */
    public static void sendVisitEvent(String category, String entity, long entityId, boolean visited) {
        String label = visited ? "Visited" : "Unvisited";

        if(!TextUtils.isEmpty(ResourceManager.getString("event_container", AppgradeApplication.getAppEventSlug()))) {
            label = entity + ":" + String.valueOf(entityId);
        }

        AppgradeApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction("Visited")
                .setLabel(label)
                .setCustomDimension(1, AppgradeApplication.getCurrentEventSlug())
                .setCustomDimension(2, entity)
                .setCustomDimension(3, String.valueOf(entityId))
                .setCustomDimension(4, ResourceManager.getString(R.string.language))
                .build());

    }

    /**
     * The data argument becomes the label unless the app is a container app, in which case the
     * entity reference replaces it.
     */
    public static void sendOpenDataEvent(String category, String data, String entity, long entityId) {
        String label = data;

        if(!TextUtils.isEmpty(ResourceManager.getString("event_container", AppgradeApplication.getAppEventSlug()))) {
            label = entity + ":" + String.valueOf(entityId);
        }

        AppgradeApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction("Data")
                .setLabel(label)
                .setCustomDimension(1, AppgradeApplication.getCurrentEventSlug())
                .setCustomDimension(2, entity)
                .setCustomDimension(3, String.valueOf(entityId))
                .setCustomDimension(4, ResourceManager.getString(R.string.language))
                .build());

    }

    /**
     * Only the local copy of the label parameter is reassigned here; the caller's string is left
     * unchanged.
     */
    public static void sendClickEvent(String category, String label, String entity, long entityId) {

        if(!TextUtils.isEmpty(ResourceManager.getString("event_container", AppgradeApplication.getAppEventSlug()))) {
            label = entity + ":" + String.valueOf(entityId);
        }

        AppgradeApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction("Click")
                .setLabel(label)
                .setCustomDimension(1, AppgradeApplication.getCurrentEventSlug())
                .setCustomDimension(2, entity)
                .setCustomDimension(3, String.valueOf(entityId))
                .setCustomDimension(4, ResourceManager.getString(R.string.language))
                .build());

    }

    /**
     * This overload takes entityId as a String. String.valueOf turns a null id into the text
     * "null" in both the label and dimension 3 rather than throwing.
     */
    public static void sendEvent(String category, String action, String label, String entity, String entityId) {

        if(!TextUtils.isEmpty(ResourceManager.getString("event_container", AppgradeApplication.getAppEventSlug()))) {
            label = entity + ":" + String.valueOf(entityId);
        }

        AppgradeApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setCustomDimension(1, AppgradeApplication.getCurrentEventSlug())
                .setCustomDimension(2, entity)
                .setCustomDimension(3, String.valueOf(entityId))
                .setCustomDimension(4, ResourceManager.getString(R.string.language))
                .build());

    }

    /**
     * Works like sendClickEvent, with the fixed action "Shared".
     */
    public static void sendShareEvent(String category, String label, String entity, long entityId) {

        if(!TextUtils.isEmpty(ResourceManager.getString("event_container", AppgradeApplication.getAppEventSlug()))) {
            label = entity + ":" + String.valueOf(entityId);
        }

        AppgradeApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction("Shared")
                .setLabel(label)
                .setCustomDimension(1, AppgradeApplication.getCurrentEventSlug())
                .setCustomDimension(2, entity)
                .setCustomDimension(3, String.valueOf(entityId))
                .setCustomDimension(4, ResourceManager.getString(R.string.language))
                .build());

    }

    /**
     * The id arrives as a String here, so no number formatting takes place; the action is always
     * "Filter".
     */
    public static void sendFilterEvent(String category, String label, String entity, String entityId) {

        if(!TextUtils.isEmpty(ResourceManager.getString("event_container", AppgradeApplication.getAppEventSlug()))) {
            label = entity + ":" + String.valueOf(entityId);
        }

        AppgradeApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction("Filter")
                .setLabel(label)
                .setCustomDimension(1, AppgradeApplication.getCurrentEventSlug())
                .setCustomDimension(2, entity)
                .setCustomDimension(3, String.valueOf(entityId))
                .setCustomDimension(4, ResourceManager.getString(R.string.language))
                .build());

    }

    /**
     * Identical to sendFilterEvent except that the action is always "Search".
     */
    public static void sendSearchEvent(String category, String label, String entity, String entityId) {

        if(!TextUtils.isEmpty(ResourceManager.getString("event_container", AppgradeApplication.getAppEventSlug()))) {
            label = entity + ":" + String.valueOf(entityId);
        }

        AppgradeApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction("Search")
                .setLabel(label)
                .setCustomDimension(1, AppgradeApplication.getCurrentEventSlug())
                .setCustomDimension(2, entity)
                .setCustomDimension(3, String.valueOf(entityId))
                .setCustomDimension(4, ResourceManager.getString(R.string.language))
                .build());

    }

    /**
     * Category and action are swapped compared with the other helpers: the hit category is always
     * "Push", and the caller's category argument becomes the action.
     */
    public static void sendPushEvent(String category, String label, String entity, String entityId) {

        if(!TextUtils.isEmpty(ResourceManager.getString("event_container", AppgradeApplication.getAppEventSlug()))) {
            label = entity + ":" + String.valueOf(entityId);
        }

        AppgradeApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Push")
                .setAction(category)
                .setLabel(label)
                .setCustomDimension(1, AppgradeApplication.getCurrentEventSlug())
                .setCustomDimension(2, entity)
                .setCustomDimension(3, String.valueOf(entityId))
                .setCustomDimension(4, ResourceManager.getString(R.string.language))
                .build());

    }

    /**
     * Same layout as sendPushEvent, with the fixed category "Recommendation". The builder calls
     * run in a different order, which has no effect on the built hit.
     */
    public static void sendRecommendation(String category, String label, String entity, String entityId) {

        if(!TextUtils.isEmpty(ResourceManager.getString("event_container", AppgradeApplication.getAppEventSlug()))) {
            label = entity + ":" + String.valueOf(entityId);
        }

        AppgradeApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Recommendation")
                .setCustomDimension(1, AppgradeApplication.getCurrentEventSlug())
                .setCustomDimension(2, entity)
                .setCustomDimension(3, String.valueOf(entityId))
                .setCustomDimension(4, ResourceManager.getString(R.string.language))
                .setAction(category)
                .setLabel(label)
                .build());

    }

    /**
     * In container apps the screen name itself becomes "entity:entityId", replacing the screen
     * argument.
     */
    public static void trackPage(String screen, String entity, String entityId) {

        if(!TextUtils.isEmpty(ResourceManager.getString("event_container", AppgradeApplication.getAppEventSlug()))) {
            screen = entity + ":" + String.valueOf(entityId);
        }

        // setScreenName stores the name on the shared tracker, so it must run before send for this
        // screen view to carry it. The name stays set for later hits from the same tracker until
        // it is changed.
        AppgradeApplication.getTracker().setScreenName(screen);
        AppgradeApplication.getTracker().send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(1, AppgradeApplication.getCurrentEventSlug())
                .setCustomDimension(2, entity)
                .setCustomDimension(3, String.valueOf(entityId))
                .setCustomDimension(4, ResourceManager.getString(R.string.language))
                .build());

    }

}
