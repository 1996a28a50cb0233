/*
 * Base application class that boots the framework and relays application-level callbacks to it.
 * onCreate sets up the cache, creates the Framework singleton, lets the subclass fill a Config
 * with feature classes and ids through onConfigure, has the framework instantiate those features,
 * and then calls onPostCreate. Later configuration and memory callbacks go to the same Framework
 * instance.
 */
package mobi.ixtevan.framework;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.ixtevan.cache.Cacher;

public abstract class FooApplication extends Application {
	/**
	 * Pairs a feature class with its parameters; it does not override equals or hashCode, so as a
	 * map key each instance matches only itself and two registrations of the same class stay
	 * separate.
	 */
	final static class FeatureIntent {
		public Class<? extends Feature> featureClass;
		public Bundle parameters;

		public FeatureIntent(Class<? extends Feature> featureClass, Bundle parameters) {
			this.featureClass = featureClass;
			this.parameters = parameters;
		}
	}
	
	public final static class Config {
		protected ArrayList<FeatureIntent> features = new ArrayList<FeatureIntent>();
		protected HashMap<FeatureIntent, Integer> ids = new HashMap<FeatureIntent, Integer>();
		
		protected Config() {
			
		}

		/**
		 * Registration order here is the order in which features are created and later receive
		 * activity callbacks; ids are not checked for duplicates.
		 */
		public void addFeature(int id, Class<? extends Feature> feature, Bundle parameters) {
			FeatureIntent intent = new FeatureIntent(feature, parameters);
			features.add(intent);
			ids.put(intent, id);
		}
	}

	public static boolean DEBUG = false;
	public static String TAG = null;

	private Framework framework;

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		framework.onConfigurationChanged(this, newConfig);
	}
	
	public abstract void onConfigure(Config config);

	@Override
	public final void onCreate() {
		super.onCreate();
		TAG = getString(getApplicationInfo().labelRes);
		// Cacher is initialised before the framework and before onConfigure, so features created
		// in framework.onCreate can already use it.
		Cacher.init(this);
		framework = Framework.init(this);
		Config config = new Config();
		onConfigure(config);
		framework.onCreate(this, config);
		onPostCreate();
	}
	
	public abstract void onPostCreate();
	
	@Override
	public final void onLowMemory() {
		super.onLowMemory();
		framework.onLowMemory(this);
	}

	@Override
	@SuppressLint("NewApi")
	public final void onTrimMemory(int level) {
		super.onTrimMemory(level);
		framework.onTrimMemory(this, level);
	}
}
