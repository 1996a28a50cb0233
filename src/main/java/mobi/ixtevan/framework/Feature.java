package mobi.ixtevan.framework;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * A unit of framework behaviour, registered through FooApplication.Config.addFeature. The
 * framework creates it with its public no-argument constructor.
 */
public interface Feature {

	/**
	 * Called for every activity that goes through Foo.Activity.onCreate, before any hook's
	 * onCreate. Hooks added to the state run for that activity only.
	 */
	void onActivityCreated(ActivityState activityState, Activity activity, Bundle savedInstanceState);

	/**
	 * Called once, at application start, with the parameters given to addFeature (may be null).
	 * Global hooks are registered here through the framework.
	 */
	void onFrameworkCreated(Bundle params, Application app, FooFramework framework);
}
