/*
 * Singleton dispatcher that owns the configured features and all registered hooks and relays
 * application, activity and view events to them. At application creation it instantiates each
 * configured feature in order, hands it this object so it can register hooks, and then runs the
 * application hooks. Each activity gets an ActivityState in onCreate that features may fill with
 * hooks for that activity alone. Every later activity event runs the global activity hooks first
 * and then that activity's own hooks, and onDestroy drops the state.
 */
package mobi.ixtevan.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class Framework implements FooFramework {
	private List<Feature> features;
	private SparseArray<Feature> featuresById;
	/**
	 * Set by the first init call and never cleared; get returns null until then.
	 */
	private static Framework instance = null;
	/**
	 * An activity has an entry from its onCreate until onDestroy; the other activity methods
	 * dereference the looked-up state, so they require onCreate to have been forwarded for that
	 * same activity first.
	 */
	private HashMap<Activity, ActivityState> activityStates;
	private List<ViewHook> viewHooks;
	private List<ApplicationHook> applicationHooks;
	private List<ActivityHook> activityHooks;
	
	private Framework(FooApplication application) {
		activityStates = new HashMap<Activity, ActivityState>();
		activityHooks = new ArrayList<ActivityHook>();
		viewHooks = new ArrayList<ViewHook>();
		applicationHooks = new ArrayList<ApplicationHook>();
		features = new ArrayList<Feature>();
		featuresById = new SparseArray<Feature>();
	}
	
	public static Framework get() {
		return instance;
	}
	
	public static Framework init(FooApplication application) {
		// Repeated calls return the first instance, so a later application argument is ignored.
		return instance = (instance == null ? new Framework(application) : instance);
	}
	
	protected final void addFeature(int id, Feature feature) {
		features.add(feature);
		// append is SparseArray's put tuned for ids larger than any present; with a smaller id it
		// still inserts in sorted order.
		featuresById.append(id, feature);
	}
	
	@Override
	public void addHookForActivities(ActivityHook hook) {
		activityHooks.add(hook);		
	}
	
	@Override
	public void addHookForApplication(ApplicationHook hook) {
		applicationHooks.add(hook);
	}

	@Override
	public void addHookForViews(ViewHook hook) {
		viewHooks.add(hook);
	}
	
	public Feature getFeature(int id) {
		return featuresById.get(id);
	}

	protected final void onActivityResult(Activity activity, int requestCode, int resultCode,
			Intent data) {
		ActivityState state = activityStates.get(activity);
		for(int i = 0; i < activityHooks.size(); ++i) {
			ActivityHook hook = activityHooks.get(i);
			hook.onActivityResult(activity, requestCode, resultCode, data);
		}
		// Global hooks run before the activity's own hooks here and in every other activity event,
		// so per-activity hooks always run last.
		for(int i = 0; i < state.getHooks().size(); ++i) {
			ActivityHook hook = state.getHooks().get(i);
			hook.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	protected final void onConfigurationChanged(Activity activity, Configuration newConfig) {
		for (int i = 0; i < activityHooks.size(); ++i) {
			ActivityHook hook = activityHooks.get(i);
			hook.onConfigurationChanged(activity, newConfig);
		}

		ActivityState state = activityStates.get(activity);
		for (int i = 0; i < state.getHooks().size(); ++i) {
			ActivityHook hook = state.getHooks().get(i);
			hook.onConfigurationChanged(activity, newConfig);
		}
	}

	protected final void onConfigurationChanged(Application application, Configuration newConfig) {
		for (int i = 0; i < applicationHooks.size(); ++i) {
			ApplicationHook hook = applicationHooks.get(i);
			hook.onConfigurationChanged(application, newConfig);
		}
	}
	
	protected final void onCreate(Activity activity, Bundle savedInstanceState) {
		// Features get the fresh state first so they can attach per-activity hooks through addHook
		// before any of those hooks are invoked.
		ActivityState state = new ActivityState();
		for(int i = 0; i < features.size(); ++i) {
			Feature feature = features.get(i);
			feature.onActivityCreated(state, activity, savedInstanceState);
		}
		
		for (int i = 0; i < activityHooks.size(); ++i) {
			ActivityHook hook = activityHooks.get(i);
			hook.onCreate(activity, savedInstanceState);
		}
		
		// The state is stored only after the global hooks' onCreate, so a lookup for this activity
		// made from inside those hooks finds no entry yet; the per-activity onCreate calls follow
		// storing.
		activityStates.put(activity, state);
		for (int i = 0; i < state.getHooks().size(); ++i) {
			ActivityHook hook = state.getHooks().get(i);
			hook.onCreate(activity, savedInstanceState);
		}
		
	}
	
	protected final void onCreate(Application application, FooApplication.Config config) {
		try {
			ArrayList<FooApplication.FeatureIntent> intents = config.features;
			HashMap<FooApplication.FeatureIntent, Integer> ids = config.ids;
			for (int i = 0; i < intents.size(); ++i) {
				FooApplication.FeatureIntent featureIntent = intents.get(i);
				// newInstance needs an accessible no-argument constructor; any exception from
				// creation or from onFrameworkCreated is wrapped in a RuntimeException, leaving
				// features created before it registered.
				Feature feature = featureIntent.featureClass.newInstance();
				Bundle params = featureIntent.parameters;
				
				features.add(feature);
				// ids.get finds the entry because the key is the same FeatureIntent object put in
				// addFeature. With a repeated id, put replaces the earlier feature in the id map
				// while both stay in the features list and receive activity callbacks.
				featuresById.put(ids.get(featureIntent), feature);
				// The feature is already listed when it receives this framework, and all features
				// are created before the application hooks below run, so an application hook a
				// feature adds here still gets onCreate.
				feature.onFrameworkCreated(params, application, this);
			}
			
			for (int i = 0; i < applicationHooks.size(); ++i) {
				ApplicationHook hook = applicationHooks.get(i);
				hook.onCreate(application);
			}
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}

	protected final void onDestroy(Activity activity) {
		// Removing before dispatch keeps the map from holding the destroyed activity; the local
		// reference still lets its hooks run.
		ActivityState state = activityStates.remove(activity);
		for(int i = 0; i < activityHooks.size(); ++i) {
			ActivityHook hook = activityHooks.get(i);
			hook.onDestroy(activity);
		}
		for(int i = 0; i < state.getHooks().size(); ++i) {
			ActivityHook hook = state.getHooks().get(i);
			hook.onDestroy(activity);
		}
	}
	
	protected final void onLowMemory(Application application) {
		for(int i = 0; i < applicationHooks.size(); ++i) {
			ApplicationHook hook = applicationHooks.get(i);
			hook.onLowMemory(application);
		}
	}

	protected final void onPause(Activity activity) {
		ActivityState state = activityStates.get(activity);
		for(int i = 0; i < activityHooks.size(); ++i) {
			ActivityHook hook = activityHooks.get(i);
			hook.onPause(activity);
		}
		for(int i = 0; i < state.getHooks().size(); ++i) {
			ActivityHook hook = state.getHooks().get(i);
			hook.onPause(activity);
		}
	}

	protected final void onRequestPermissionsResult(Activity activity, int requestCode,
												   String[] permissions, int[] grantResults) {
		ActivityState state = activityStates.get(activity);
		for(int i = 0; i < activityHooks.size(); ++i) {
			ActivityHook hook = activityHooks.get(i);
			// Permission results reach hooks without the activity, only the request code,
			// permissions and grant results.
			hook.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		for(int i = 0; i < state.getHooks().size(); ++i) {
			ActivityHook hook = state.getHooks().get(i);
			hook.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}


	protected final void onResume(Activity activity) {
		ActivityState state = activityStates.get(activity);
		for(int i = 0; i < activityHooks.size(); ++i) {
			ActivityHook hook = activityHooks.get(i);
			hook.onResume(activity);
		}
		for(int i = 0; i < state.getHooks().size(); ++i) {
			ActivityHook hook = state.getHooks().get(i);
			hook.onResume(activity);
		}
	}

	protected final void onSaveInstanceState(Activity activity, Bundle outState) {
		ActivityState state = activityStates.get(activity);
		for(int i = 0; i < activityHooks.size(); ++i) {
			ActivityHook hook = activityHooks.get(i);
			hook.onSaveInstanceState(activity, outState);
		}
		for(int i = 0; i < state.getHooks().size(); ++i) {
			ActivityHook hook = state.getHooks().get(i);
			hook.onSaveInstanceState(activity, outState);
		}
	}

	protected final void onStart(Activity activity) {
		ActivityState state = activityStates.get(activity);
		for(int i = 0; i < activityHooks.size(); ++i) {
			ActivityHook hook = activityHooks.get(i);
			hook.onStart(activity);
		}
		for(int i = 0; i < state.getHooks().size(); ++i) {
			ActivityHook hook = state.getHooks().get(i);
			hook.onStart(activity);
		}
	}

	protected final void onStop(Activity activity) {
		ActivityState state = activityStates.get(activity);
		for(int i = 0; i < activityHooks.size(); ++i) {
			ActivityHook hook = activityHooks.get(i);
			hook.onStop(activity);
		}
		for(int i = 0; i < state.getHooks().size(); ++i) {
			ActivityHook hook = state.getHooks().get(i);
			hook.onStop(activity);
		}
	}
	
	protected final void onTrimMemory(Application application, int level) {
		for(int i = 0; i < applicationHooks.size(); ++i) {
			ApplicationHook hook = applicationHooks.get(i);
			hook.onTrimMemory(application, level);
		}
	}
	
	public void onViewCreated(View view) {
		for(int i = 0; i < viewHooks.size(); ++i) {
			ViewHook hook = viewHooks.get(i);
			hook.onViewCreated(view);
		}
	}

	public void setContentView(Activity activity, int layoutResId) {
		// Inflating with a null parent drops the root's XML layout params; the overload below then
		// attaches it with MATCH_PARENT width and height instead.
		View view = LayoutInflater.from(activity).inflate(layoutResId, null);
		setContentView(activity, view);
	}

	public void setContentView(Activity activity, View view) {
		// View hooks run on the view before it is attached to the activity.
		Foo.View.onCreate(view);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		activity.setContentView(view, params);
	}
	
	/**
	 * Same as above but the caller's layout params are used unchanged.
	 */
	public void setContentView(Activity activity, View view, android.view.ViewGroup.LayoutParams params) {
		Foo.View.onCreate(view);
		activity.setContentView(view, params);
	}
}
