/*
 * Hosts ForgotPasswordFragment in the middle frame, added only on a fresh start so a recreated
 * activity keeps the restored fragment instead of stacking a second one.
 */
package mobi.ixtevan.merits.activity;

import android.os.Bundle;

import mobi.ixtevan.merits.base.BaseFragmentActivity;
import mobi.ixtevan.merits.fragment.ForgotPasswordFragment;

public class ForgotPasswordActivity extends BaseFragmentActivity {

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        if (savedInstanceState == null) {
            super.replaceMiddleFragment(new ForgotPasswordFragment(), false);
        }
    }

    @Override
    public void GUI(Bundle savedInstanceState) {

    }
}
