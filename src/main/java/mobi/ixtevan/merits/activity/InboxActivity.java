/*
 * Hosts the notifications list in the middle fragment slot. It is added only on first creation,
 * because after a restore the saved fragment comes back on its own.
 */
package mobi.ixtevan.merits.activity;

import android.os.Bundle;

import mobi.ixtevan.merits.base.BaseFragmentActivity;
import mobi.ixtevan.merits.fragment.NotificationsFragment;

public class InboxActivity extends BaseFragmentActivity {


    @Override
    public void GUI(Bundle savedInstanceState) {
    }

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        if (savedInstanceState == null) {
            replaceMiddleFragment(new NotificationsFragment(), false);
        }
    }


}
