// Stand-in for Google Analytics: one instance per application, holding its settings and the
// trackers it made; hits are recorded by each Tracker, nothing is sent. Not the real SDK.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics instance = null;

    private final Context context;
    private final Logger logger = new Logger();
    private final List<Tracker> trackers = new ArrayList<Tracker>();
    private int localDispatchPeriod = 1800;
    private boolean appOptOut = false;
    private boolean dryRun = false;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    /**
     * The same instance for the same application; another application (as in a new test) gets
     * a new one.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new GoogleAnalytics(application);
        }
        return instance;
    }

    public synchronized boolean getAppOptOut() {
        return appOptOut;
    }

    public Logger getLogger() {
        return logger;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(this, trackingId);
        trackers.add(tracker);
        return tracker;
    }

    /**
     * Reads the tracker configuration from an xml resource: the tracking id is the text of
     * <string name="ga_trackingId">, and <bool name="ga_autoActivityTracking"> turns on automatic
     * activity tracking.
     */
    public Tracker newTracker(int configResId) {
        String trackingId = null;
        boolean autoActivityTracking = false;
        XmlResourceParser parser = context.getResources().getXml(configResId);
        try {
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getAttributeValue(null, "name");
                    if ("ga_trackingId".equals(name)) {
                        trackingId = parser.nextText().trim();
                    } else if ("ga_autoActivityTracking".equals(name)) {
                        autoActivityTracking = Boolean.parseBoolean(parser.nextText().trim());
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable tracker configuration " + configResId, e);
        } finally {
            parser.close();
        }
        Tracker tracker = newTracker(trackingId);
        tracker.enableAutoActivityTracking(autoActivityTracking);
        return tracker;
    }

    /**
     * Every tracker with automatic activity tracking records a screen view named after the
     * activity class.
     */
    public void reportActivityStart(Activity activity) {
        List<Tracker> current;
        synchronized (this) {
            current = new ArrayList<Tracker>(trackers);
        }
        for (Tracker tracker : current) {
            if (tracker.isAutoActivityTracking()) {
                Map<String, String> hit = new HashMap<String, String>();
                hit.put("&t", "screenview");
                hit.put("&cd", activity.getClass().getCanonicalName());
                tracker.send(hit);
            }
        }
    }

    /**
     * Nothing to do: there is no session to close without a dispatcher.
     */
    public void reportActivityStop(Activity activity) {
    }

    public synchronized void setAppOptOut(boolean optOut) {
        this.appOptOut = optOut;
    }

    public synchronized void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public synchronized void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
        this.localDispatchPeriod = dispatchPeriodInSeconds;
    }
}
