package mobi.ixtevan.framework.feature.fonts;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Helper to fix the fonts on views based on tag name
 */
class FontUtils {

    /**
     * Traverse recursively a Viewgroup to assign font based on tag
     *
     * @param v viewgroup
     * @param provider the provider for the typeface source
     */
    private static void fixViewGroup(ViewGroup v, FontProvider provider) {
        // Nested groups are walked depth first. Only non-group children are passed to fixView.
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);

            if (child instanceof ViewGroup) {
                fixViewGroup((ViewGroup) child, provider);
            } else {
                fixView(child, provider);
            }
        }
    }

    /**
     * Check for type of View and fix the view
     *
     * @param v view to fix
     * @param provider the provider for the typeface source
     */
    private static void fixView(View v, FontProvider provider) {
        // A null view is ignored.
        if (v != null) {
            if (v instanceof ViewGroup) {
                fixViewGroup((ViewGroup) v, provider);
            } else if (v != null && v instanceof TextView) {

                Typeface face = provider.getTypeface(v);

                // With no typeface found, the view keeps its current font.
                if (face != null) {
                    ((TextView) v).setTypeface(face);
                }
            }
        }
    }

    /**
     * Given a view tree, assign the correct font based on the view tag
     *
     * @param v view tree
     * @param provider the provider for the typeface source
     */
    public static void fix(View v, FontProvider provider) {
        fixView(v, provider);
    }
}
