package mobi.ixtevan.merits.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.base.BaseFragmentActivity;
import mobi.ixtevan.merits.fragment.AccountFragment;

public class AccountActivity extends BaseFragmentActivity {

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        if (savedInstanceState == null) {
            super.replaceMiddleFragment(new AccountFragment(), false);
        }
    }

    @Override
    public void GUI(Bundle savedInstanceState) {

    }

    @Override
    public void onBackPressed() {
        // While AccountFragment is editing, back opens its confirmation dialog instead of leaving.
        // Otherwise the default back handling runs.
        // The fragment on screen: mCurrentFragment is not set back when Back pops ChangePasswordFragment.
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.middleContentFrame);
        if (shown instanceof AccountFragment) {
            AccountFragment accountFragment = (AccountFragment) shown;
            if (accountFragment.isEditing == true) {
                accountFragment.openCheckDialog();
                return;
            }
        }
        super.onBackPressed();
    }
}
