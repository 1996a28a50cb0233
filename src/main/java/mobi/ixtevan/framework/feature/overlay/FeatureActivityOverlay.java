package mobi.ixtevan.framework.feature.overlay;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.WeakHashMap;

import mobi.ixtevan.framework.ActivityState;
import mobi.ixtevan.framework.Feature;
import mobi.ixtevan.framework.FooFramework;

/**
 * Lays a view, inflated from the layout given to build, over an activity's content. Each activity
 * gets its own overlay the first time it is asked for, so it works for any activity, whether or
 * not it went through Foo.Activity. The overlay starts GONE; while shown it takes every touch.
 */
public class FeatureActivityOverlay implements Feature {

	private static final String PARAM_LAYOUT = "layout";

	private int layoutRes;
	/**
	 * Weak keys, so a destroyed activity and its overlay can be collected.
	 */
	private WeakHashMap<Activity, View> overlays = new WeakHashMap<Activity, View>();

	public static Bundle build(int layoutRes) {
		Bundle bundle = new Bundle();
		bundle.putInt(PARAM_LAYOUT, layoutRes);
		return bundle;
	}

	/**
	 * Returns this activity's overlay, inflating it and adding it over android.R.id.content on the
	 * first call. If the content was replaced since (setContentView removes it), it is added
	 * again.
	 */
	public View getOverlay(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		View overlay = overlays.get(activity);
		if (overlay == null) {
			overlay = LayoutInflater.from(activity).inflate(layoutRes, content, false);
			overlay.setVisibility(View.GONE);
			overlay.setClickable(true);
			overlay.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Touches stop here and never reach the content below.
					return true;
				}
			});
			overlays.put(activity, overlay);
		}
		if (overlay.getParent() != content) {
			if (overlay.getParent() != null) {
				((ViewGroup) overlay.getParent()).removeView(overlay);
			}
			content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return overlay;
	}

	/**
	 * Does nothing when this activity has no overlay yet.
	 */
	public void hideOverlay(Activity activity) {
		View overlay = overlays.get(activity);
		if (overlay != null) {
			overlay.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityCreated(ActivityState activityState, Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onFrameworkCreated(Bundle params, Application app, FooFramework framework) {
		layoutRes = params.getInt(PARAM_LAYOUT);
	}

	public void showOverlay(Activity activity) {
		View overlay = getOverlay(activity);
		// Drawn above any view added to the content after the overlay.
		overlay.bringToFront();
		overlay.setVisibility(View.VISIBLE);
	}
}
