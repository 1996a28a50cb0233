/*
 * Hosts the settings fragment in the middle slot. It is added only on first creation, because a
 * restored instance already has it back.
 */
package mobi.ixtevan.merits.activity;

import android.os.Bundle;

import mobi.ixtevan.merits.base.BaseFragmentActivity;
import mobi.ixtevan.merits.fragment.SettingsFragment;

public class SettingsActivity extends BaseFragmentActivity {
    @Override
    public void GUI(Bundle savedInstanceState) {
    }

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        if (savedInstanceState == null) {
            replaceMiddleFragment(new SettingsFragment(), false);
        }
    }
}
