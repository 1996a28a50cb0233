/*
 * Loader-free PetitionListener: both constructors switch silent mode on, so only the overlay is
 * suppressed and callbacks and dialogs stay as in the parent.
 */
package mobi.ixtevan.merits.base;

import android.support.v4.app.Fragment;

public class PetitionSilentListener extends PetitionListener {

    public PetitionSilentListener(BaseActivity activity) {
        super(activity);
        setSilent(true);
    }

    public PetitionSilentListener(BaseActivity activity, Fragment fragment) {
        super(activity, fragment);
        setSilent(true);
    }

}
