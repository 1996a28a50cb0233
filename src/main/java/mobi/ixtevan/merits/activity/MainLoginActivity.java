/*
 * Hosts the login fragment in the middle slot. It is added only when there is no saved state, so a
 * restored activity does not get a second copy.
 */
package mobi.ixtevan.merits.activity;

import android.os.Bundle;

import mobi.ixtevan.merits.base.BaseFragmentActivity;
import mobi.ixtevan.merits.fragment.MainLoginFragment;

public class MainLoginActivity extends BaseFragmentActivity {


    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        if (savedInstanceState == null) {
            replaceMiddleFragment(new MainLoginFragment(), false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
