/*
 * Lifecycle callbacks for an activity, each given that activity. A hook is registered either for
 * all activities through FooFramework.addHookForActivities, or for one activity through the
 * ActivityState in Feature.onActivityCreated.
 */
package mobi.ixtevan.framework;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Receives the activity callbacks forwarded through Foo.Activity.
 */
public interface ActivityHook {

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	void onConfigurationChanged(Activity activity, Configuration newConfig);

	void onCreate(Activity activity, Bundle savedInstanceState);

	void onDestroy(Activity activity);

	void onPause(Activity activity);

	/**
	 * This is the only callback without an Activity, so a hook that needs one must keep it from an
	 * earlier callback.
	 */
	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

	void onResume(Activity activity);

	void onSaveInstanceState(Activity activity, Bundle outState);

	void onStart(Activity activity);

	void onStop(Activity activity);
}
