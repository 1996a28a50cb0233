package mobi.ixtevan.framework;

/**
 * What features see of the framework: the registration of global hooks.
 */
public interface FooFramework {

	void addHookForActivities(ActivityHook hook);

	void addHookForApplication(ApplicationHook hook);

	void addHookForViews(ViewHook hook);
}
