/*
 * Sets up screens that inflate a layout and host fragments in R.id.container. onCreate runs
 * preGUI, sets the layout from getContentView, lets Foo.Activity see the created activity, and
 * then runs GUI and postGUI. Every other lifecycle callback shown is also forwarded to
 * Foo.Activity. Fragments are added or replaced under their class name, which serves as both tag
 * and back-stack name; backToFragment and fragmentExist look fragments up by that name. showLoader
 * and hideLoader drive the object registered under R.id.feature_overlay_loader.
 */
package mobi.ixtevan.framework.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.R;
import mobi.ixtevan.framework.feature.overlay.FeatureActivityOverlay;

public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Refers to this activity from construction on and is never reassigned here.
	 */
	protected Context mContext = this;

	/**
	 * Begins a transaction on the support fragment manager. With animate on, the four slide
	 * animations cover enter, exit and the reverse pair played when the entry is popped.
	 */
	private FragmentTransaction createTransaction(boolean animate) {

		final FragmentManager manager = getSupportFragmentManager();
		final FragmentTransaction transaction = manager.beginTransaction();

		if (animate) {
			transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.back_slide_in_left,
					R.anim.back_slide_out_right);
		}

		return transaction;
	}

	public abstract void GUI(final Bundle savedInstanceState);

	/**
	 * The shorter overloads fill in defaults, so add(f) behaves like add(f, true, true): the
	 * fragment goes on the back stack and is animated.
	 */
	public void add(final Fragment fragment) {
		this.add(fragment, true);
	}

	public void add(final Fragment fragment, final boolean backStack) {
		this.add(fragment, backStack, true);
	}

	/**
	 * The class name is both the tag and the back-stack name, so backToFragment and fragmentExist
	 * can find the entry later. commit is scheduled rather than run at once, and the support
	 * library throws if it is called after the activity has saved its state.
	 */
	public void add(final Fragment fragment, final boolean backStack, final boolean animate) {
		final FragmentTransaction transaction = createTransaction(animate).add(R.id.container, fragment,
				fragment.getClass().getName());

		if (backStack) {
			transaction.addToBackStack(fragment.getClass().getName());
		}

		transaction.commit();
	}

	/**
	 * Immediately pops the most recent back-stack entry named after c, together with everything
	 * above it. Returns false and leaves the stack alone when no entry carries that name.
	 */
	public boolean backToFragment(Class<? extends Fragment> c) {
		return getSupportFragmentManager().popBackStackImmediate(c.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	/**
	 * Returns true only on SUCCESS. Otherwise it returns false, first showing the Play services
	 * error dialog when the user can resolve the error.
	 */
	protected boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
			}
			return false;
		}
		return true;
	}

	/**
	 * Scans back-stack entries from bottom to top for a name equal to c's class name, as recorded
	 * by add or replace with the back stack on. Fragments added without the back stack are never
	 * found.
	 */
	public boolean fragmentExist(Class<? extends Fragment> c) {
		boolean exist = false;
		for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
			if (getSupportFragmentManager().getBackStackEntryAt(i).getName().equals(c.getName())) {
				exist = true;
				break;
			}
		}

		return exist;
	}

	public abstract int getContentView(final Bundle savedInstanceState);

	/**
	 * The object registered under this id must be a FeatureActivityOverlay, or the cast throws
	 * ClassCastException; showLoader has the same requirement.
	 */
	public void hideLoader() {
		FeatureActivityOverlay overlay = (FeatureActivityOverlay) Foo.get(R.id.feature_overlay_loader);
		overlay.hideOverlay(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Foo.Activity.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// preGUI runs before the layout is set, so views cannot be looked up there. GUI runs only
		// after Foo.Activity.onCreate has seen the created activity, and postGUI runs last.
		this.preGUI(savedInstanceState);
		setContentView(getContentView(savedInstanceState));
		Foo.Activity.onCreate(this, savedInstanceState);
		this.GUI(savedInstanceState);
		this.postGUI(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Also drops the framework's state for this activity.
		Foo.Activity.onDestroy(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// On the way down (pause, stop, destroy) Foo.Activity is told before super; on the way up
		// (start, resume) it is told after super.
		Foo.Activity.onPause(this);
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Foo.Activity.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Foo.Activity.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Foo.Activity.onSaveInstanceState(this, outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Foo.Activity.onStart(this);
	}

	@Override
	protected void onStop() {
		Foo.Activity.onStop(this);
		super.onStop();
	}

	public void pop() {
		// pops only the top entry of the back stack
		getSupportFragmentManager().popBackStackImmediate();
	}

	public void postGUI(final Bundle savedInstanceState) {

	}

	public void preGUI(final Bundle savedInstanceState) {

	}

	/**
	 * As with add, the shorter overloads default to the back stack on and animation on.
	 */
	public void replace(final Fragment fragment) {
		this.replace(fragment, true);
	}

	public void replace(final Fragment fragment, final boolean addToBackStack) {
		this.replace(fragment, addToBackStack, true);
	}

	public void replace(final Fragment fragment, final boolean addToBackStack, final boolean animate) {
		final FragmentTransaction transaction = createTransaction(animate).replace(R.id.container, fragment,
				fragment.getClass().getName());

		if (addToBackStack) {
			transaction.addToBackStack(fragment.getClass().getName());
		}

		transaction.commit();
	}

	public void showLoader() {
		FeatureActivityOverlay overlay = (FeatureActivityOverlay) Foo.get(R.id.feature_overlay_loader);
		overlay.showOverlay(this);
	}
}
