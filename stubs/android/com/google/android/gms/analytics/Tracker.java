// Stand-in for Google Analytics (analytics service, not rebuilt): remembers the hits it was sent.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String mTrackingId;
    private boolean mAdvertisingIdCollection;
    private boolean mAutoActivityTracking;
    private String mScreenName;
    private final List<Map<String, String>> mHits = new ArrayList<>();

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        mAdvertisingIdCollection = enabled;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        mAutoActivityTracking = enabled;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    /**
     * The hit is kept in memory instead of being dispatched to Google Analytics as the library's
     * tracker does.
     */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (mScreenName != null) {
            hit.put("screen", mScreenName);
        }
        mHits.add(hit);
    }

    /** The hits sent so far, oldest first. */
    public List<Map<String, String>> getHits() {
        return mHits;
    }
}
