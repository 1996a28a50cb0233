/*
 * Lets the app run in a language picked from a fixed list and kept in default shared preferences,
 * apart from the device language. onFrameworkCreated reads the list, optional right-to-left flags
 * and the first and fallback languages from a bundle made by build, then registers as an
 * application hook; onCreate stores the application and applies the saved choice, so the list must
 * be set before onCreate runs. updateLanguage saves a new choice and reapplies it, and each
 * activity gets a LanguageActivityHook that restarts it when the applied language moves away from
 * what it last saw.
 */
package mobi.ixtevan.framework.feature.language;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.Locale;

import mobi.ixtevan.framework.ActivityState;
import mobi.ixtevan.framework.ApplicationHook;
import mobi.ixtevan.framework.Feature;
import mobi.ixtevan.framework.FooFramework;

@SuppressWarnings("WeakerAccess")
public class FeatureMultiLanguage implements ApplicationHook, Feature {


    private Application application;

    private String[] languages;
    /**
     * Matched to languages by index, so languages needs at least as many entries as this array.
     */
    private boolean[] rtlFlags;
    private String firstLanguage;
    private String fallbackLanguage;

    /**
     * Locale last applied; it stays null while the device language is in use, which makes
     * getCurrentLanguage return null and isLanguageChanged return false.
     */
    private Locale locale;
    private boolean rtl;

    public static final String KEY_LANG = "foolang";


    private void applySavedLanguage() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(application);

        Configuration config = application.getBaseContext().getResources().getConfiguration();

        // With nothing saved, the first language is used; lang ends up null when nothing is saved
        // and firstLanguage is null.
        String lang = preferences.getString(KEY_LANG, getFirstLanguage());

        // Default to whatever set in the phone
        // Use default if we are unable to find
        if (lang == null && !isSupportedLanguage(config.locale.getLanguage())) {
            lang = fallbackLanguage;
        }

        // A null or unsupported lang changes nothing here, so the device language stays in effect
        // and locale keeps its previous value.
        if (lang != null && isSupportedLanguage(lang)) {
            locale = new Locale(lang);
            applyConfiguration(config);
        }

        // rtlFlags is matched to languages by index, against the device language when lang is
        // null. This comparison is case-sensitive. With no match, rtl keeps its previous value.
        if (rtlFlags != null) {
            for (int i = 0; i < rtlFlags.length; i++) {
                if (languages[i].equals(lang != null ? lang : config.locale.getLanguage())) {
                    rtl = rtlFlags[i];
                    break;
                }
            }
        }
    }

    private void applyConfiguration(Configuration config) {
        // Also sets the JVM default locale, so Locale-aware formatting matches the resources.
        Locale.setDefault(this.locale);

        Configuration newConfig = new Configuration(config);
        newConfig.locale = this.locale;

        application.getBaseContext().getResources().updateConfiguration(newConfig, application.getBaseContext().getResources().getDisplayMetrics());
    }

    private boolean isSupportedLanguage(String lang) {
        boolean exist = false;

        for (int i = 0; i < this.languages.length; i++) {
            // Matching ignores case here, while the RTL lookup in applySavedLanguage does not.
            if (this.languages[i].equalsIgnoreCase(lang)) {
                exist = true;
                break;
            }
        }

        return exist;
    }

    public static Bundle build(String[] languages, String firstLanguage, String fallback) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("lng", languages);
        bundle.putString("fl", firstLanguage);
        bundle.putString("fall", fallback);

        return bundle;
    }

    public static Bundle build(String[] languages, boolean[] rtlFlags, String firstLanguage, String fallback) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("lng", languages);
        bundle.putBooleanArray("rtl", rtlFlags);
        bundle.putString("fl", firstLanguage);
        bundle.putString("fall", fallback);

        return bundle;
    }

    boolean isLanguageChanged(String parentLanguage) {
        // For example, locale "fr" against "en" or null gives true, against "fr" gives false; with
        // no locale applied the result is false whatever the argument.
        return locale != null && (parentLanguage == null || !locale.getLanguage().equals(parentLanguage));
    }

    public String getCurrentLanguage() {
        return locale == null ? null : locale.getLanguage();
    }

    public String getFirstLanguage() {
        return firstLanguage;
    }

    public boolean isRtl() {
        return rtlFlags != null && rtl;
    }

    @Override
    public void onActivityCreated(ActivityState activityState, Activity activity, Bundle savedInstanceState) {
        activityState.addHook(new LanguageActivityHook(this));
    }

    @Override
    public void onConfigurationChanged(Application app, Configuration newConfig) {
        if (locale != null) {
            // Reapplies the chosen locale on top of the new configuration, so a device language
            // change does not replace it.
            applyConfiguration(newConfig);
        }
    }

    @Override
    public void onCreate(Application app) {
        application = app;
        applySavedLanguage();
    }

    @Override
    public void onFrameworkCreated(Bundle params, Application app, FooFramework framework) {
        languages = params.getStringArray("lng");
        rtlFlags = params.getBooleanArray("rtl");

        fallbackLanguage = params.containsKey("fall") ? params.getString("fall") : null;
        firstLanguage = params.containsKey("fl") ? params.getString("fl") : null;

        if (rtlFlags == null)
            rtl = false;

        framework.addHookForApplication(this);
    }

    @Override
    public void onLowMemory(Application app) {

    }

    @Override
    public void onTrimMemory(Application app, int level) {

    }

    public void updateLanguage(String lang) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(application);
        // commit writes synchronously, so applySavedLanguage reads the new value; the write also
        // notifies listeners such as resumed LanguageActivityHook instances.
        preferences.edit().putString(KEY_LANG, lang).commit();

        applySavedLanguage();
    }
}
