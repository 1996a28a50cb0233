/*
 * Loads typefaces from app assets once at framework start and hands them to TextViews by language
 * and view tag. onFrameworkCreated reads a nested map of language to tag to asset path, loads each
 * distinct path one time, and stores the results in one flat map keyed by the language joined
 * directly to the tag. The current language is refreshed from the configuration on create, on
 * configuration change and on each new view, and both lookup methods read it against that map,
 * while fix walks a view tree through FontUtils, which asks getTypeface for each TextView.
 */
package mobi.ixtevan.framework.feature.fonts;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import java.util.HashMap;
import java.util.Set;

import mobi.ixtevan.framework.ActivityState;
import mobi.ixtevan.framework.ApplicationHook;
import mobi.ixtevan.framework.Feature;
import mobi.ixtevan.framework.FooFramework;
import mobi.ixtevan.framework.ViewHook;

public class FeatureFonts implements ApplicationHook, Feature, ViewHook, FontProvider {
    /**
     * Flat map keyed by language + tag with no separator, for example "en" + "title" gives
     * "entitle"; it is null until onFrameworkCreated runs, so lookups need that call first.
     */
    private HashMap<String, Typeface> typefaces;
    private String language;

    public final static String TAG_DEFAULT = "default";


    /**
     * Files the map under the language "default", so its fonts serve every language through the
     * fallback keys.
     */
    public static Bundle buildWithHashMapBundle(HashMap<String, String> fontfiles) {
        HashMap<String, HashMap<String, String>> all = new HashMap<>();
        all.put(TAG_DEFAULT, fontfiles);

        return buildWithMultiLanguageBundle(all);
    }

    public static Bundle buildWithMultiLanguageBundle(HashMap<String, HashMap<String, String>> all) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("hashmap", all);
        return bundle;
    }

    public static Bundle buildWithSingleFont(String path) {
        HashMap<String, String> paths = new HashMap<>();
        paths.put(TAG_DEFAULT, path);

        return buildWithHashMapBundle(paths);
    }


    public View fix(View v) {

        FontUtils.fix(v, this);

        return v;
    }

    @Override
    public Typeface getTypeface(View v) {
        // Tries four keys and keeps the first hit: with language "fr" and tag "title" they are
        // "frtitle", "frdefault", "defaulttitle", then "defaultdefault"; a null tag is joined as
        // the text "null". With no hit it returns null and FontUtils leaves the view unchanged.
        Typeface value = typefaces.get(language + v.getTag());

        if (value == null) {
            value = typefaces.get(language + TAG_DEFAULT);
        }

        if (value == null) {
            value = typefaces.get(TAG_DEFAULT + v.getTag());
        }

        if (value == null) {
            value = typefaces.get(TAG_DEFAULT + TAG_DEFAULT);
        }

        return value;
    }

    @Override
    public Typeface getTypefaceForTag(String tag) {
        Typeface value = typefaces.get(language + tag);

        if (value == null) {
            value = typefaces.get(language + TAG_DEFAULT);
        }

        if (value == null) {
            value = typefaces.get(TAG_DEFAULT + tag);
        }

        if (value == null) {
            value = typefaces.get(TAG_DEFAULT + TAG_DEFAULT);
        }

        return value;
    }

    @Override
    public void onActivityCreated(ActivityState activityState, Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onConfigurationChanged(Application app, Configuration newConfig) {
        language = newConfig.locale.getLanguage();
    }

    @Override
    public void onCreate(Application app) {
        language = app.getResources().getConfiguration().locale.getLanguage();
    }

    @Override
    public void onFrameworkCreated(Bundle params, Application app, FooFramework framework) {
        HashMap<String, Typeface> cache = new HashMap<>();
        HashMap<String, HashMap<String, String>> fonts = (HashMap<String, HashMap<String, String>>) params.getSerializable("hashmap");
        typefaces = new HashMap<>();

        Set<String> languages = fonts.keySet();
        for (String l : languages) {
            HashMap<String, String> files = fonts.get(l);

            Set<String> tags = files.keySet();
            for (String t : tags) {
                String file = files.get(t);

                // Cache keyed by asset path, so a file shared by several tags or languages is
                // loaded once and the same Typeface is reused.
                if (!cache.containsKey(file)) {
                    // Create it
                    cache.put(file, Typeface.createFromAsset(app.getAssets(), file));
                }

                typefaces.put(l + t, cache.get(file));
            }
        }


        // Registration makes the framework call onCreate, onConfigurationChanged and
        // onViewCreated, which keep language current for the lookups.
        framework.addHookForViews(this);
        framework.addHookForApplication(this);
    }

    @Override
    public void onLowMemory(Application app) {

    }

    @Override
    public void onTrimMemory(Application app, int level) {

    }

    @Override
    public void onViewCreated(View v) {
        // Takes the language from the new view's own context, so lookups follow that context's
        // current resource configuration.
        language = v.getContext().getResources().getConfiguration().locale.getLanguage();
    }
}
