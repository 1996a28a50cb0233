/*
 * Application class that sets the app up at start. attachBaseContext installs MultiDex.
 * onConfigure switches off debug logging, points network requests at the server and registers the
 * framework features, each under its own resource id. onPostCreate then starts the cache, the
 * session and the Facebook SDK. The crash-report address is merits.server, or its default, with
 * report/crash appended by plain concatenation, so a server value needs a trailing slash.
 */
package mobi.ixtevan.merits;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.facebook.FacebookSdk;

import java.util.HashMap;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.framework.FooApplication;
import mobi.ixtevan.framework.feature.analytics.FeatureAnalytics;
import mobi.ixtevan.framework.feature.errorreporting.FeatureErrorReporting;
import mobi.ixtevan.framework.feature.fonts.FeatureFonts;
import mobi.ixtevan.framework.feature.imageloading.FeatureImageLoading;
import mobi.ixtevan.framework.feature.language.FeatureMultiLanguage;
import mobi.ixtevan.framework.feature.overlay.FeatureActivityOverlay;
import mobi.ixtevan.http.FooPetition;

public class App extends FooApplication {

    private String serverURL = "https://api.loyalty.example/api/v1/";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before any class from a secondary dex file is loaded.
        MultiDex.install(this);
    }

    @Override
    public void onConfigure(Config configuration) {
        // With DEBUG false, every L logging call writes nothing.
        DEBUG = false;

        HashMap<String, String> english = new HashMap<String, String>();
        english.put("default", "fonts/regularer.otf");
        english.put("bold", "fonts/bolder.otf");
        english.put("light", "fonts/light.otf");

        // The system property merits.server (e.g. the local replacement server) overrides the URL.
        FooPetition.setServer(System.getProperty("merits.server", serverURL));
        configuration.addFeature(R.id.feature_fonts, FeatureFonts.class,
                FeatureFonts.buildWithHashMapBundle(english));
        // The same setting sends crash reports to that server's report/crash.
        configuration.addFeature(R.id.feature_errorreporting, FeatureErrorReporting.class,
                FeatureErrorReporting.build(System.getProperty("merits.server", "https://reports.example/") + "report/crash",
                        R.string.errorreporting_title, R.string.errorreporting_message, R.drawable.ic_launcher));
        configuration.addFeature(R.id.feature_googleanalytics, FeatureAnalytics.class, FeatureAnalytics.build());
        configuration.addFeature(R.id.feature_imageloading, FeatureImageLoading.class, FeatureImageLoading.build());
        configuration.addFeature(R.id.feature_multilanguage, FeatureMultiLanguage.class,
                FeatureMultiLanguage.build(new String[]{"en", "ar", "fr", "es"}, "en", "en"));


        // The same feature class is registered twice under separate ids, one per layout, so the
        // loader and retry overlays are configured and looked up apart.
        configuration.addFeature(R.id.feature_overlay_loader, FeatureActivityOverlay.class, FeatureActivityOverlay.build(R.layout.layout_loader));
        configuration.addFeature(R.id.feature_overlay_retry, FeatureActivityOverlay.class, FeatureActivityOverlay.build(R.layout.layout_retry));
    }

    @Override
    public void onPostCreate() {
        // Cacher.init has to come first, because Session.init restores the session through
        // Cacher.get().
        Cacher.init(this);
        Session.init(this);
        FacebookSdk.sdkInitialize(this);
    }
}
