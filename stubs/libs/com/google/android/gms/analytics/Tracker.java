// Stand-in for Google Play services Analytics' Tracker (play-services-analytics-impl is not
// served here): keeps the current screen name and records every hit it is sent, in memory, with
// that screen name and the tracking id added; nothing goes over the network. getSentHits() lets a
// test read them (keys HIT_TYPE, SCREEN_NAME, TRACKING_ID).
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    public static final String HIT_TYPE = "&t";
    public static final String SCREEN_NAME = "&cd";
    public static final String TRACKING_ID = "&tid";

    private final String trackingId;
    private final List<Map<String, String>> sentHits = new ArrayList<>();
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null && !hit.containsKey(SCREEN_NAME)) hit.put(SCREEN_NAME, screenName);
        hit.put(TRACKING_ID, trackingId);
        sentHits.add(Collections.unmodifiableMap(hit));
    }

    public synchronized List<Map<String, String>> getSentHits() {
        return Collections.unmodifiableList(new ArrayList<>(sentHits));
    }
}
