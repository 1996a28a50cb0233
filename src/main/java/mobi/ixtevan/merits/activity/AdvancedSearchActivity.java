/*
 * Hosts AdvancedSearchFragment in the middle frame. It is added only when there is no saved state,
 * because on recreation the fragment manager brings back the existing one.
 */
package mobi.ixtevan.merits.activity;

import android.os.Bundle;

import mobi.ixtevan.merits.base.BaseFragmentActivity;
import mobi.ixtevan.merits.fragment.AdvancedSearchFragment;

public class AdvancedSearchActivity extends BaseFragmentActivity {

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        if (savedInstanceState == null) {
            super.replaceMiddleFragment(new AdvancedSearchFragment(), false);
        }
    }

    @Override
    public void GUI(Bundle savedInstanceState) {

    }

}
