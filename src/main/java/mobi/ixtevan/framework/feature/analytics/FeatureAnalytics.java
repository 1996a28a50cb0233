/*
 * Sets up Google Analytics trackers when the framework is created and reports app and activity
 * lifecycle events. onFrameworkCreated first builds an internal tracker with debug or release
 * settings. It then builds a second tracker if the Bundle from a build method asks for one, and
 * registers itself for application and activity hooks. Application onCreate sends one AppView hit
 * through the internal tracker, and each activity start and stop is reported to GoogleAnalytics.
 * getTracker exposes only the tracker built from parameters.
 */
package mobi.ixtevan.framework.feature.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import mobi.ixtevan.framework.ActivityHook;
import mobi.ixtevan.framework.ActivityState;
import mobi.ixtevan.framework.ApplicationHook;
import mobi.ixtevan.framework.Feature;
import mobi.ixtevan.framework.FooApplication;
import mobi.ixtevan.framework.FooFramework;

public class FeatureAnalytics implements Feature, ActivityHook, ApplicationHook {

	/**
	 * Built in configureTracker; onCreate(Application) sends through it, so onFrameworkCreated
	 * must have run first.
	 */
	private Tracker appTracker;
	/**
	 * Set only when the parameters name an XML resource or a tracker id; otherwise it stays null,
	 * including when build() is used.
	 */
	private Tracker configuredTracker;

	private void configureTracker(Context context) {
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);

		// In debug, hits are dispatched every second but opt-out and dry run keep them from being
		// sent, and logging is verbose. Release dispatches every 10 seconds and logs only errors.
		if (FooApplication.DEBUG) {
			analytics.setLocalDispatchPeriod(1);
			analytics.setAppOptOut(true);
			analytics.setDryRun(true);
			analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
		} else {
			analytics.setLocalDispatchPeriod(10);
			analytics.setAppOptOut(false);
			analytics.setDryRun(false);
			analytics.getLogger().setLogLevel(Logger.LogLevel.ERROR);
		}

		appTracker = analytics.newTracker("UA-XXXXXXXX-X");
		// Automatic activity tracking is on only in debug builds, while exception reporting is on
		// in both.
		if (FooApplication.DEBUG) {
			appTracker.enableAutoActivityTracking(true);
			appTracker.enableExceptionReporting(true);
		} else {
			appTracker.enableAutoActivityTracking(false);
			appTracker.enableExceptionReporting(true);
		}
	}

	/**
	 * Null parameters make onFrameworkCreated skip the configurable tracker, so getTracker returns
	 * null.
	 */
	public static Bundle build() {
		return null;
	}

	public static Bundle build(int xml) {
		Bundle parameters = new Bundle();
		parameters.putInt("xml", xml);
		return parameters;
	}

	/**
	 * The keys id, at and ex are read back in onFrameworkCreated. For example, build(id, false,
	 * true) yields a tracker with automatic activity tracking off and exception reporting on.
	 */
	public static Bundle build(String trackerId, boolean autoTrack, boolean reportException) {
		Bundle parameters = new Bundle();
		parameters.putString("id", trackerId);
		parameters.putBoolean("at", autoTrack);
		parameters.putBoolean("ex", reportException);
		return parameters;
	}

	public Tracker getTracker() {
		return configuredTracker;
	}

	@Override
	public void onActivityCreated(ActivityState activityState, Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
	}

	@Override
	public void onConfigurationChanged(Application app, Configuration newConfig) {
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onCreate(Application application) {
		// log AppView analytics
		appTracker.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public void onDestroy(Activity activity) {
	}

	@Override
	public void onFrameworkCreated(Bundle parameters, Application app, FooFramework framework) {
		this.configureTracker(app);
		if (parameters != null) {
			// A nonzero XML resource wins over an id. With neither, no configurable tracker is
			// made, and missing at and ex keys default to true.
			int xml = parameters.getInt("xml", 0);
			if (xml != 0) {
				configuredTracker = GoogleAnalytics.getInstance(app).newTracker(xml);
			} else {
				String trackerId = parameters.containsKey("id") ? parameters.getString("id") : null;
				if (trackerId != null) {
					boolean autoTrack = parameters.getBoolean("at", true);
					boolean exceptionReports = parameters.getBoolean("ex", true);

					GoogleAnalytics analytics = GoogleAnalytics.getInstance(app);
					configuredTracker = analytics.newTracker(trackerId);
					configuredTracker.enableAutoActivityTracking(autoTrack);
					configuredTracker.enableExceptionReporting(exceptionReports);
				}
			}
		}
		// Hooks are registered only after both trackers are set up, so later callbacks can use
		// appTracker.
		framework.addHookForApplication(this);
		framework.addHookForActivities(this);
	}

	@Override
	public void onLowMemory(Application app) {
	}

	@Override
	public void onPause(Activity activity) {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	@Override
	public void onResume(Activity activity) {
	}

	@Override
	public void onSaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onStart(Activity activity) {
		GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
	}

	@Override
	public void onStop(Activity activity) {
		GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
	}

	@Override
	public void onTrimMemory(Application application, int level) {
	}

}
