package mobi.ixtevan.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds all data relative to a specific Activity's state.
 */
public final class ActivityState {
	/**
	 * Hooks added here run for this activity only, after the global activity hooks, in the order
	 * they were added.
	 */
	private List<ActivityHook> hooks = new ArrayList<ActivityHook>();
	protected ActivityState() {
	}
	public final void addHook(ActivityHook hook) { hooks.add(hook); }
	protected final List<ActivityHook> getHooks() { return hooks; }
}
