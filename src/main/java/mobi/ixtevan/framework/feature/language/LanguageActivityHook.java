/*
 * Restarts one activity when the app language chosen through FeatureMultiLanguage changes. While
 * the activity is resumed it listens to default shared preferences and restarts on a change to the
 * language key; while paused it stops listening and remembers the saved language, and on resume
 * compares that with the feature's applied language to catch changes made in the meantime.
 */
package mobi.ixtevan.framework.feature.language;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;

import mobi.ixtevan.framework.ActivityHook;

class LanguageActivityHook implements ActivityHook, SharedPreferences.OnSharedPreferenceChangeListener {

    private FeatureMultiLanguage languageFeature;
    private String savedLanguage;

    private Activity activity;

    public LanguageActivityHook(FeatureMultiLanguage languageFeature) {
        this.languageFeature = languageFeature;
    }

    private void restartActivity() {
        // Reusing the activity's own intent starts a fresh instance, which loads its resources
        // under the updated configuration.
        Intent intent = activity.getIntent();
        activity.finish();
        activity.startActivity(intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration conf) {

    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        savedLanguage = languageFeature.getCurrentLanguage();
    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {
        // Example: "en" is remembered here, another screen then selects "ar"; on resume the
        // feature's locale is "ar", isLanguageChanged("en") is true and the activity restarts.
        savedLanguage = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getString(FeatureMultiLanguage.KEY_LANG, languageFeature.getFirstLanguage());
        PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onResume(Activity activity) {
        if (languageFeature.isLanguageChanged(savedLanguage)) {
            restartActivity();
        } else {
            // Listens only while resumed, matching the unregister in onPause.
            PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Changes to other keys in the same preferences are ignored.
        if (key.equals(FeatureMultiLanguage.KEY_LANG)) {
            restartActivity();
        }
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }
}
