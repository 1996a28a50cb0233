/*
 * Static entry points that let activities, views and app code reach the framework and the cache
 * without holding references. Activity and View forward each call unchanged to the Framework
 * singleton. Cache turns short store and lookup calls into Cacher calls with a chosen Policy, and
 * get looks up a configured feature by id. Framework.get() only returns an instance after
 * FooApplication.onCreate has called Framework.init, so these calls belong after application
 * creation.
 */
package mobi.ixtevan.framework;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import java.io.Serializable;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.cache.Policy;

public final class Foo {
	/**
	 * An activity must forward onCreate before any other lifecycle call here, because the
	 * framework dereferences the per-activity state created there; after onDestroy that state is
	 * gone again.
	 */
	public static final class Activity {
		public static void onActivityResult(android.app.Activity activity,
				int requestCode, int resultCode, Intent data) {
			Framework.get().onActivityResult(activity, requestCode, resultCode, data);
		}

		public static void onCreate(android.app.Activity activity,
				Bundle savedInstanceState) {
			Framework.get().onCreate(activity, savedInstanceState);
		}

		public static void onDestroy(android.app.Activity activity) {
			Framework.get().onDestroy(activity);
		}

		public static void onPause(android.app.Activity activity) {
			Framework.get().onPause(activity);
		}

		public static void onRequestPermissionsResult(android.app.Activity activity, int requestCode,
												 String[] permissions, int[] grantResults) {
			Framework.get().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
		}

		public static void onResume(android.app.Activity activity) {
			Framework.get().onResume(activity);
		}

		public static void onSaveInstanceState(android.app.Activity activity,
				Bundle outState) {
			Framework.get().onSaveInstanceState(activity, outState);
		}

		public static void onStart(android.app.Activity activity) {
			Framework.get().onStart(activity);
		}

		public static void onStop(android.app.Activity activity) {
			Framework.get().onStop(activity);
		}

		public static void setContentView(android.app.Activity activity, int layoutResId) {
			Framework.get().setContentView(activity, layoutResId);
		}

		public static void setContentView(android.app.Activity activity,
				android.view.View view) {
			Framework.get().setContentView(activity, view);
		}

		public static void setContentView(android.app.Activity activity,
				android.view.View view,
				ViewGroup.LayoutParams params) {
			Framework.get().setContentView(activity, view, params);
		}
	}

	public static final class View {
		public static void onCreate(android.view.View view) {
			Framework.get().onViewCreated(view);
		}
	}

	public static final class Cache {
		/**
		 * Both setters return Cacher's boolean result for the write unchanged.
		 */
		public static boolean string(String key, String content) {
			return Cacher.get().set(key, content);
		}

		public static boolean object(String key, Serializable content) {
			return Cacher.get().setSerializable(key, content);
		}

		/**
		 * The getters differ only in the Policy they build, and the string and object variants
		 * differ only in which Cacher read they call.
		 */
		public static String getString(String key) {
			return Cacher.get().get(key, Policy.Factory.AlwaysUseCache());
		}

		/**
		 * ms is handed to the policy factory as is; which entries qualify is decided by Cacher and
		 * the Policy, not here.
		 */
		public static String getStringFresherThan(String key, long ms) {
			return Cacher.get().get(key, Policy.Factory.UseCacheWhenAgeLessThan(ms));
		}

		public static String getStringAccessedWithin(String key, long ms) {
			return Cacher.get().get(key, Policy.Factory.UseCacheWhenLastAccessNotOlderThan(ms));
		}

		public static Object getObject(String key) {
			return Cacher.get().getSerializable(key, Policy.Factory.AlwaysUseCache());
		}

		public static Object getObjectFresherThan(String key, long ms) {
			return Cacher.get().getSerializable(key, Policy.Factory.UseCacheWhenAgeLessThan(ms));
		}

		public static Object getObjectAccessedWithin(String key, long ms) {
			return Cacher.get().getSerializable(key, Policy.Factory.UseCacheWhenLastAccessNotOlderThan(ms));
		}
	}

	private Foo() {
	}
	
	/**
	 * Returns null for an id never registered, since SparseArray.get yields null for a missing
	 * key.
	 */
	public static Feature get(int id) {
		return Framework.get().getFeature(id);
	}
	
}
