package mobi.ixtevan.merits.activity;

import android.os.Bundle;

import mobi.ixtevan.merits.base.BaseFragmentActivity;
import mobi.ixtevan.merits.fragment.LoginFragment;

/**
 * Hosts LoginFragment (email and password login) in the middle slot. Splash, logout, the
 * notification receiver and MainLoginFragment's login button all open this screen.
 */
public class LoginActivity extends BaseFragmentActivity {

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        // Added only on first creation, so recreation does not stack a second login fragment.
        if (savedInstanceState == null) {
            replaceMiddleFragment(new LoginFragment(), false);
        }
    }
}
