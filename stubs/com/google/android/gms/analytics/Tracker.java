// Stand-in for Google Analytics: records hits in a list instead of sending them; not the real SDK.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final GoogleAnalytics analytics;
    private final String trackingId;
    private boolean autoActivityTracking = false;
    private boolean exceptionReporting = false;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    /**
     * With it on, GoogleAnalytics.reportActivityStart sends a screen view for each started
     * activity.
     */
    public void enableAutoActivityTracking(boolean enabled) {
        this.autoActivityTracking = enabled;
    }

    /**
     * Only kept: no uncaught exception handler is installed by this stand-in.
     */
    public void enableExceptionReporting(boolean enable) {
        this.exceptionReporting = enable;
    }

    /**
     * The hits recorded so far, oldest first, each with its tracking id under "&tid". For tests:
     * the real SDK has no such method.
     */
    public synchronized List<Map<String, String>> getHits() {
        return Collections.unmodifiableList(new ArrayList<Map<String, String>>(hits));
    }

    boolean isAutoActivityTracking() {
        return autoActivityTracking;
    }

    /**
     * Records a copy of the hit with the tracking id added. Dropped when the app has opted out,
     * as the SDK does.
     */
    public synchronized void send(Map<String, String> params) {
        if (analytics.getAppOptOut()) {
            return;
        }
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put("&tid", trackingId);
        hits.add(hit);
    }
}
