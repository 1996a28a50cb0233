package mobi.ixtevan.framework.feature.push;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import mobi.ixtevan.framework.ActivityState;
import mobi.ixtevan.framework.Feature;
import mobi.ixtevan.framework.FooFramework;

/**
 * Push feature. Its settings (pushurl, token, active, pushapp, deviceid) live in
 * Cacher.of(FeaturePush.class), where PushPetition reads them.
 */
public class FeaturePush implements Feature {

	@Override
	public void onActivityCreated(ActivityState activityState, Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onFrameworkCreated(Bundle params, Application app, FooFramework framework) {
	}
}
