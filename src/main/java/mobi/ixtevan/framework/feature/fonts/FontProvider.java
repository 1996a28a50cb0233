package mobi.ixtevan.framework.feature.fonts;

import android.graphics.Typeface;
import android.view.View;

/**
 * Source of the typeface to use for a view, or for a tag, in the current language. Both return
 * null when there is none.
 */
interface FontProvider {

    Typeface getTypeface(View v);

    Typeface getTypefaceForTag(String tag);
}
