/*
 * Turns the JSON additional data of a push into plain fields with defaults, so callers never deal
 * with missing keys. The static get method builds the object and fills its fields; the getters
 * only read them back. Besides mode, link, parent, id and slug, it keeps a dependency map from
 * each mode key to the list of ids found under it.
 */
package net.lanranor.notification.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.lanranor.AppgradeApplication;

/**
 * Class {@link NotificationAdditionalData}
 * The additional data of a push: what it names (mode, link, parent, id), its event and the
 * entities it depends on, by mode.
 */
public class NotificationAdditionalData {
    private String mMode = "";
    private String mLink = "";
    private long mParent;
    private long mId;
    /**
     * Defaults to the event current when the object is built, and stays that way when the push
     * carries no "slug".
     */
    private String mSlug = AppgradeApplication.getCurrentEventSlug();
    /**
     * Stays empty when the push has no "dependency" object, so callers get an empty map rather
     * than null.
     */
    private HashMap<String, List<Long>> mDependency = new HashMap<>();

    /**
     * OneSignal gives null when the push has no additional data: the result is then empty.
     */
    public static NotificationAdditionalData get(JSONObject additionalData) {
        NotificationAdditionalData data = new NotificationAdditionalData();
        if (additionalData == null) {
            return data;
        }

        data.mMode = additionalData.optString("mode", "");
        data.mLink = additionalData.optString("link", "");
        data.mParent = additionalData.optLong("parent", 0);
        data.mId = additionalData.optLong("id", 0);
        // Passing the current value as the fallback keeps the event default when "slug" is absent.
        data.mSlug = additionalData.optString("slug", data.mSlug);

        JSONObject dependency = additionalData.optJSONObject("dependency");
        if (dependency != null) {
            Iterator<String> modes = dependency.keys();
            while (modes.hasNext()) {
                String mode = modes.next();
                // A key whose value is not an array still gets an entry, holding an empty list; an
                // element that is not a number becomes 0 through optLong.
                JSONArray ids = dependency.optJSONArray(mode);
                List<Long> list = new ArrayList<>();
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    list.add(ids.optLong(i));
                }
                data.mDependency.put(mode, list);
            }
        }
        return data;
    }

    public String getMode() {
        return mMode;
    }

    public String getLink() {
        return mLink;
    }

    public long getParent() {
        return mParent;
    }

    public String getSlug() {
        return mSlug;
    }

    public long getId() {
        return mId;
    }

    /**
     * Returns the field itself, so changes a caller makes to the map are seen by every later
     * reader.
     */
    public HashMap<String, List<Long>> getDependency() {
        return mDependency;
    }
}
