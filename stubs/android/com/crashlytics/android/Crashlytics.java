// Stand-in for Crashlytics (crash reporting service, not rebuilt): keeps the keys and the user it is
// given; it reports nothing anywhere.
package com.crashlytics.android;

import java.util.HashMap;
import java.util.Map;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final Map<String, String> sValues = new HashMap<>();

    public static void setString(String key, String value) {
        sValues.put(key, value);
    }

    public static void setUserIdentifier(String identifier) {
        sValues.put("user_identifier", identifier);
    }

    public static void setUserEmail(String email) {
        sValues.put("user_email", email);
    }

    public static void setUserName(String name) {
        sValues.put("user_name", name);
    }
}
