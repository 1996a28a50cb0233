/*
 * Hosts AboutFragment in the middle frame, adding it only on a fresh start, since after recreation
 * the fragment manager restores the one already there.
 */
package mobi.ixtevan.merits.activity;

import android.os.Bundle;

import mobi.ixtevan.merits.base.BaseFragmentActivity;
import mobi.ixtevan.merits.fragment.AboutFragment;

public class AboutActivity extends BaseFragmentActivity {

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        if (savedInstanceState == null) {
            super.replaceMiddleFragment(new AboutFragment(), false);
        }
    }

    @Override
    public void GUI(Bundle savedInstanceState) {

    }
}
