package mobi.ixtevan.framework;

import android.view.View;

/**
 * Receives every view passed to Foo.View.onCreate.
 */
public interface ViewHook {

	void onViewCreated(View view);
}
