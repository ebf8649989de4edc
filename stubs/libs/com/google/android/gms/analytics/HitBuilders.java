// Stand-in for Google Play services Analytics' HitBuilders (play-services-analytics-impl is not
// served here): ScreenViewBuilder builds the parameters of a screen-view hit for Tracker.send.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class ScreenViewBuilder {
        private final Map<String, String> params = new HashMap<>();

        public ScreenViewBuilder() {
            params.put(Tracker.HIT_TYPE, "screenview");
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }
}
