package net.lanranor.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;

/**
 * Values of an event's config, by resource name or key. The event's config wins over the packaged
 * resource of the same name. Without an event slug the current event is read.
 */
public class ResourceManager {

    private static Context context() {
        return AppgradeApplication.getContext();
    }

    private static String config(String name, String eventSlug) {
        if (eventSlug == null) {
            return "";
        }
        return AppgradeDatabase.getInstance().retrieveResource(name, eventSlug);
    }

    public static String getString(int resId) {
        return getString(resId, AppgradeApplication.getCurrentEventSlug());
    }

    public static String getString(int resId, String eventSlug) {
        String value = config(context().getResources().getResourceEntryName(resId), eventSlug);
        return !TextUtils.isEmpty(value) ? value : context().getString(resId);
    }

    public static String getString(String key) {
        return getString(key, AppgradeApplication.getCurrentEventSlug());
    }

    /**
     * The config value, else the packaged string of that name, else "".
     */
    public static String getString(String key, String eventSlug) {
        String value = config(key, eventSlug);
        if (TextUtils.isEmpty(value)) {
            int resId = context().getResources().getIdentifier(key, "string", context().getPackageName());
            value = resId != 0 ? context().getString(resId) : "";
        }
        return value;
    }

    public static boolean getFlag(String key) {
        return getFlag(key, AppgradeApplication.getCurrentEventSlug());
    }

    public static boolean getFlag(String key, String eventSlug) {
        String value = getString(key, eventSlug);
        return value.equals("1") || value.equalsIgnoreCase("true");
    }

    public static int getColor(int resId) {
        return getColor(resId, AppgradeApplication.getCurrentEventSlug());
    }

    public static int getColor(int resId, String eventSlug) {
        String value = config(context().getResources().getResourceEntryName(resId), eventSlug);
        if (!TextUtils.isEmpty(value)) {
            try {
                return Color.parseColor(value);
            } catch (IllegalArgumentException e) {
                // A malformed value falls back to the packaged colour.
            }
        }
        return ContextCompat.getColor(context(), resId);
    }

    public static List<String> getConfigList(String key) {
        return getConfigList(key, AppgradeApplication.getCurrentEventSlug());
    }

    /**
     * A comma-separated value as a new list, items trimmed; an empty value gives an empty list.
     */
    public static List<String> getConfigList(String key, String eventSlug) {
        List<String> list = new ArrayList<String>();
        for (String item : getString(key, eventSlug).split(",")) {
            if (!TextUtils.isEmpty(item.trim())) {
                list.add(item.trim());
            }
        }
        return list;
    }

    /**
     * The title of the menu that opens the given link, else the value named by the link.
     */
    public static String getTitle(String link) {
        String title = "";
        Cursor c = AppgradeDatabase.getInstance().retrieveMenuByLink(link);
        if (c.moveToFirst()) {
            title = c.getString(c.getColumnIndex("info"));
        }
        c.close();
        return !TextUtils.isEmpty(title) ? title : getString(link);
    }

    /**
     * The detail icon of an entity type: the drawable icon_<type>, or 0 when there is none.
     */
    public static int getDetailIcon(String type) {
        int resId = context().getResources().getIdentifier("icon_" + type, "drawable", context().getPackageName());
        return resId;
    }
}
