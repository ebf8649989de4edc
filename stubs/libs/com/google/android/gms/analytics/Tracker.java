// Stand-in for Google Play services Analytics' Tracker (play-services-analytics-impl is not
// served here): takes the screen name and the hits the app sends; no analytics service is here,
// so they go nowhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    public static final String HIT_TYPE = "&t";

    Tracker(String trackingId) {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
