package mobi.ixtevan.merits.activity;

import android.os.Bundle;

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
        if (mCurrentFragment instanceof AccountFragment) {
            AccountFragment accountFragment = (AccountFragment) this.mCurrentFragment;
            if (accountFragment.isEditing == true) {
                accountFragment.openCheckDialog();
                return;
            }
        }
        super.onBackPressed();
    }
}
