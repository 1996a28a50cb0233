/*
 * Tests, under Robolectric, that Framework creates the configured features in the order they were
 * added, each seeing only the features created before it, and runs application hooks only after
 * all of them exist. When an activity is created, the features' activity callbacks run first, then
 * the global activity hooks, then the hooks a feature added for that one activity. A feature that
 * cannot be instantiated aborts the start, and a right-to-left device language makes the language
 * feature report RTL. The app's overlay features each create one hidden view per activity, and
 * only when it is first asked for. The nested feature and hook classes write into the shared
 * static log and read the static framework, so each test clears the log and assigns framework
 * before configuring.
 */
package mobi.ixtevan.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.framework.feature.language.FeatureMultiLanguage;
import mobi.ixtevan.framework.feature.overlay.FeatureActivityOverlay;
import mobi.ixtevan.merits.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Feature creation and hook dispatch in Framework, and the activity overlay feature the app
 * registers through it.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

    /**
     * Static because Framework creates First and Second itself from their classes, so they hold no
     * reference to the test and can only report through shared state; tests clear it before each
     * phase they check.
     */
    static final List<String> log = new ArrayList<>();
    /**
     * Must be assigned before framework.onCreate runs, since the feature and hook callbacks call
     * getFeature on it.
     */
    static Framework framework;

    /** Records a callback under the given name; the other callbacks do nothing. */
    static class Hook implements ActivityHook, ApplicationHook {
        /**
         * Prefixes every log entry, so the expected lists can tell the "global" hooks from the
         * "own" hook added per activity.
         */
        final String name;
        Hook(String name) { this.name = name; }
        @Override public void onCreate(Application app) {
            // Logs whether features 1 and 2 both exist when the application hook fires; the
            // expected "true true" shows every feature is created before any application hook
            // runs.
            log.add(name + " app created, features " + (framework.getFeature(1) != null) + " " + (framework.getFeature(2) != null));
        }
        @Override public void onCreate(Activity activity, Bundle savedInstanceState) { log.add(name + " activity created"); }
        @Override public void onActivityResult(Activity a, int req, int res, Intent data) { }
        @Override public void onConfigurationChanged(Activity a, Configuration c) { }
        @Override public void onDestroy(Activity a) { }
        @Override public void onPause(Activity a) { }
        @Override public void onRequestPermissionsResult(int req, String[] p, int[] g) { }
        @Override public void onResume(Activity a) { }
        @Override public void onSaveInstanceState(Activity a, Bundle b) { }
        @Override public void onStart(Activity a) { }
        @Override public void onStop(Activity a) { }
        @Override public void onConfigurationChanged(Application app, Configuration c) { }
        @Override public void onLowMemory(Application app) { }
        @Override public void onTrimMemory(Application app, int level) { }
    }

    /** Registers global hooks and logs which features exist when it is created. */
    public static class First implements Feature {
        @Override public void onFrameworkCreated(Bundle params, Application app, FooFramework fw) {
            // The "p" value comes from the Bundle passed with addFeature; "sees 2: false" shows
            // feature 2 is not created yet while feature 1 is being set up.
            log.add("First " + params.getString("p") + ", sees 2: " + (framework.getFeature(2) != null));
            // Separate instances with the same name for the application and activity hooks, so
            // each logs under "global" in its own phase.
            fw.addHookForApplication(new Hook("global"));
            fw.addHookForActivities(new Hook("global"));
        }
        @Override public void onActivityCreated(ActivityState state, Activity activity, Bundle saved) {
            log.add("First feature activity");
        }
    }

    /** Adds a hook for each new activity only. */
    public static class Second implements Feature {
        @Override public void onFrameworkCreated(Bundle params, Application app, FooFramework fw) {
            // instanceof checks both that feature 1 already exists and that it is the First
            // instance created for this framework.
            log.add("Second, sees 1: " + (framework.getFeature(1) instanceof First));
        }
        @Override public void onActivityCreated(ActivityState state, Activity activity, Bundle saved) {
            log.add("Second feature activity");
            // Registered on the ActivityState during the activity's creation, so it runs only for
            // this activity and is logged after the global hook.
            state.addHook(new Hook("own"));
        }
    }

    /** Cannot be created: no no-argument constructor. */
    public static class Broken implements Feature {
        /**
         * The only constructor takes an argument, so creation from the class alone fails; the test
         * expects that failure as an InstantiationException wrapped in a RuntimeException.
         */
        public Broken(String needed) { }
        @Override public void onFrameworkCreated(Bundle params, Application app, FooFramework fw) { }
        @Override public void onActivityCreated(ActivityState state, Activity activity, Bundle saved) { }
    }

    /**
     * Builds a new Framework through its declared constructor with a null FooApplication, so each
     * test starts without features or hooks from the app or from another test; setAccessible
     * allows the call whatever the constructor's visibility.
     */
    private static Framework fresh() throws Exception {
        Constructor<Framework> c = Framework.class.getDeclaredConstructor(FooApplication.class);
        c.setAccessible(true);
        return c.newInstance((FooApplication) null);
    }

    @Test
    public void featuresAreCreatedInOrderBeforeApplicationHooksAndActivityHooksRunGlobalFirst() throws Exception {
        log.clear();
        // A new instance per test keeps the features and hooks registered here out of any other
        // test.
        framework = fresh();
        Application app = RuntimeEnvironment.getApplication();
        Bundle params = new Bundle();
        // First reads this key in onFrameworkCreated and echoes it into the log.
        params.putString("p", "with params");
        FooApplication.Config config = new FooApplication.Config();
        config.addFeature(1, First.class, params);
        config.addFeature(2, Second.class, null);
        // Expected order: First logs (feature 2 missing), then Second (feature 1 present), then
        // the application hook registered by First runs.
        framework.onCreate(app, config);
        assertEquals(List.of(
                "First with params, sees 2: false",
                "Second, sees 1: true",
                "global app created, features true true"), log);
        assertTrue(framework.getFeature(2) instanceof Second);

        log.clear();
        // The activity is built but not set up, so only Framework's onCreate runs; expected order
        // is both features' activity callbacks, then the global hook, then the hook Second added
        // for this activity.
        framework.onCreate(Robolectric.buildActivity(Activity.class).get(), null);
        assertEquals(List.of(
                "First feature activity",
                "Second feature activity",
                "global activity created",
                "own activity created"), log);

        // A feature that cannot be created aborts the start.
        FooApplication.Config broken = new FooApplication.Config();
        broken.addFeature(3, Broken.class, null);
        // A fresh framework is used, so the broken configuration never touches the one configured
        // above.
        RuntimeException e = assertThrows(RuntimeException.class, () -> fresh().onCreate(app, broken));
        // The assertion message shows the actual cause if it is of another type.
        assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof InstantiationException);
    }

    @Test
    public void rightToLeftDeviceLanguageIsRtlWhenNoLanguageIsChosen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the device locale qualifier to Arabic before the feature is created.
        RuntimeEnvironment.setQualifiers("ar");
        FeatureMultiLanguage language = new FeatureMultiLanguage();
        // The boolean array pairs with the language codes by position and flags only "ar"; no
        // language is chosen by the user, so the expectation is that the device language decides.
        language.onFrameworkCreated(FeatureMultiLanguage.build(new String[]{"en", "ar"}, new boolean[]{false, true}, null, "en"), app, fresh());
        language.onCreate(app);
        assertTrue(language.isRtl());
    }

    @Test
    public void activityOverlayIsLazyPerActivityGoneUntilShownAndHideWithoutOneIsNoop() {
        // Foo.get returns the features the app registered under these resource ids; two distinct
        // overlay features are compared below.
        FeatureActivityOverlay loader = (FeatureActivityOverlay) Foo.get(R.id.feature_overlay_loader);
        FeatureActivityOverlay retry = (FeatureActivityOverlay) Foo.get(R.id.feature_overlay_retry);
        // setup() runs the activity lifecycle, so the android.R.id.content container exists.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = a.findViewById(android.R.id.content);
        int before = content.getChildCount();

        // Hiding before any overlay exists must not create one, so the child count stays at its
        // start value.
        loader.hideOverlay(a);
        assertEquals("hide must not create an overlay", before, content.getChildCount());

        // The first getOverlay creates the view lazily: attached to the content container, hidden
        // (GONE) and inflated from the loader layout, which holds textView1.
        View overlay = loader.getOverlay(a);
        assertEquals(View.GONE, overlay.getVisibility());
        assertSame(content, overlay.getParent());
        assertNotNull("the loader layout", overlay.findViewById(R.id.textView1));
        // A second call returns the same view, and the container gains exactly one child, not one
        // per call.
        assertSame(overlay, loader.getOverlay(a));
        assertEquals("one overlay per activity", before + 1, content.getChildCount());

        // A view added after the overlay now sits on top; showing must move the overlay back to
        // the last (topmost) position.
        content.addView(new View(a));
        loader.showOverlay(a);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertSame("shown above later content", overlay, content.getChildAt(content.getChildCount() - 1));
        loader.hideOverlay(a);
        assertEquals(View.GONE, overlay.getVisibility());

        // Replacing the content drops the overlay; showing puts the same one back.
        a.setContentView(new FrameLayout(a));
        // setContentView replaces the container's children, so the overlay is detached; showing
        // re-attaches the same view rather than creating a new one.
        loader.showOverlay(a);
        assertSame(content, overlay.getParent());
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // Other activities and the other overlay feature get their own views.
        Activity b = Robolectric.buildActivity(Activity.class).setup().get();
        // Overlays are kept per activity and per feature: another activity and the retry feature
        // each get a distinct view.
        assertNotSame(overlay, loader.getOverlay(b));
        assertNotSame(overlay, retry.getOverlay(a));
    }
}
