/*
 * Sets up fragments that inflate their own layout. preGUI runs in onCreate before any view exists.
 * onCreateView inflates getContentView into mView without attaching it to the container, and
 * onViewCreated passes the view to Foo.View.onCreate before running GUI and postGUI. mContext
 * comes from onAttach, falls back to the inflater's context, and is cleared in onDestroy.
 */
package mobi.ixtevan.framework.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mobi.ixtevan.framework.Foo;

public abstract class BaseFragment extends Fragment {

	protected Context	mContext;
	protected View		mView;
	protected boolean	changeActionBar	= false;

	public abstract void GUI(final Bundle savedInstanceState);

	/**
	 * Searches only inside mView, so it works once onCreateView has inflated the layout; before
	 * that mView is null and the call throws NullPointerException.
	 */
	protected final View findViewById(final int id) {
		return mView.findViewById(id);
	}

	public abstract int getContentView(final Bundle savedInstanceState);

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preGUI(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		if (mContext == null) {
			mContext = inflater.getContext();
		}

		mView = inflater.inflate(getContentView(savedInstanceState), container, false);
		return mView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mContext = null;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Foo.View.onCreate(view);
		GUI(savedInstanceState);
		postGUI(savedInstanceState);
	}

	public void postGUI(final Bundle savedInstanceState) {

	}

	public void preGUI(final Bundle savedInstanceState) {

	}

}
