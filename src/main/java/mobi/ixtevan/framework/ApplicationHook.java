/*
 * Application-wide callbacks, each given the Application. A feature registers such a hook through
 * FooFramework.addHookForApplication in onFrameworkCreated, which runs once at start.
 */
package mobi.ixtevan.framework;

import android.app.Application;
import android.content.res.Configuration;

/**
 * Receives the application callbacks forwarded by FooApplication.
 */
public interface ApplicationHook {

	void onConfigurationChanged(Application app, Configuration newConfig);

	void onCreate(Application app);

	void onLowMemory(Application app);

	void onTrimMemory(Application app, int level);
}
