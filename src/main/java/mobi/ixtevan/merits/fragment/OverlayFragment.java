/*
 * Shows a full-screen overlay with no header. GUI registers the close button through
 * setViewListener, and onClick treats that button's id as a back press.
 */
package mobi.ixtevan.merits.fragment;

import android.os.Bundle;
import android.view.View;

import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.base.BaseFragment;
import mobi.ixtevan.merits.utils.CustomHeader;

public class OverlayFragment extends BaseFragment {
    @Override
    public void preGUI(Bundle bundle) {
        super.preGUI(bundle);
    }

    @Override
    public void GUI(Bundle bundle) {
        setViewListener(findViewById(R.id.closebutton));
    }

    @Override
    protected boolean changeHeader() {
        return false;
    }

    @Override
    public int getContentView(Bundle bundle) {
        return R.layout.fragment_overlay;
    }

    @Override
    protected void prepareHeader(CustomHeader header) {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.closebutton:
                getActivity().onBackPressed();
                break;
        }
    }
}
