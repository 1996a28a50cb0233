/*
 * Hosts one settings detail page, built from the page name and title passed as intent extras. The
 * fragment is added only on first creation, so a restore keeps the one already shown.
 */
package mobi.ixtevan.merits.activity;

import android.content.Intent;
import android.os.Bundle;

import mobi.ixtevan.merits.base.BaseFragmentActivity;
import mobi.ixtevan.merits.fragment.SettingsDetailsFragment;

public class SettingsDetailsActivity extends BaseFragmentActivity {

    public final static String EXTRA_NAME = "page_name";
    public final static String EXTRA_TITLE = "page_title";

    @Override
    public void GUI(Bundle savedInstanceState) {
    }

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        Intent detailsIntent = getIntent();

        if (savedInstanceState == null) {
            // Missing extras reach newInstance as null.
            replaceMiddleFragment(SettingsDetailsFragment.newInstance(detailsIntent.getStringExtra(EXTRA_NAME),detailsIntent.getStringExtra(EXTRA_TITLE)), false);
        }
    }
}
