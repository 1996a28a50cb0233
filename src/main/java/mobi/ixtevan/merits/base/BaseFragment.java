/*
 * Base for fragments hosted in a BaseActivity, keeping the attached context and inflating the
 * subclass layout. Once the view exists it applies the framework view hook and font fixing, then
 * optionally empties and refills the activity header. After that it runs GUI and postGUI, while
 * preGUI runs earlier from onCreate before any view exists. From onCreate to onDestroy it listens
 * for the local "location-received" broadcast and turns it into locationGot calls, and on destroy
 * it stops a running request kept in p.
 */
package mobi.ixtevan.merits.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.feature.fonts.FeatureFonts;
import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.utils.CustomHeader;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	protected View mView;
    protected Context mContext;
    /**
     * On destroy p is detached and cancelled only when its status is RUNNING.
     */
    protected FooPetition p;



    public abstract int getContentView(Bundle savedInstanceState);
	public abstract void GUI(Bundle savedInstanceState);
    protected abstract boolean changeHeader();
    protected abstract void prepareHeader(CustomHeader header);

    /**
     * Works only after onCreateView has set mView; before that it throws NullPointerException.
     */
    protected final View findViewById(int id) {
		return mView.findViewById(id);
	}

    /**
     * The cast throws ClassCastException if the fragment is hosted by an activity that does not
     * extend BaseActivity.
     */
    protected BaseActivity getBaseActivity() {
		return (BaseActivity) getActivity();
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration needs the context set in onAttach, and onDestroy removes it before clearing
        // mContext.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(locationReceiver, new IntentFilter("location-received"));
        preGUI(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fallback for when onAttach has not set the context.
        if (mContext == null){
            mContext = inflater.getContext();
        }
        // attachToRoot is false because the container only supplies layout params and the fragment
        // manager adds the view itself.
        mView = inflater.inflate(getContentView(savedInstanceState),
                container, false);
        return mView;
    }

    public void onDestroy() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(locationReceiver);
        if (p != null && p.getStatus() == AsyncTask.Status.RUNNING) {
            p.setListener(null);
            p.cancel(true);
            p = null;
        }
        super.onDestroy();
        // Cleared last, after the unregister and cancel steps that still need it.
        mContext = null;
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);


		Foo.View.onCreate(view);
        ((FeatureFonts) Foo.get(R.id.feature_fonts)).fix(view);

		// The header is emptied before prepareHeader, so a fragment starts from a blank header
		// rather than the previous fragment's content.
		if (changeHeader()){
            getBaseActivity().getHeader().empty();
            prepareHeader(getBaseActivity().getHeader());
        }


		GUI(savedInstanceState);
		postGUI(savedInstanceState);
	}

	public void postGUI(Bundle savedInstanceState) {

	}

	public void preGUI(Bundle savedInstanceState) {

	}

	/**
	 * Routes the view's clicks to this fragment's onClick.
	 */
	protected void setViewListener(View view){
        view.setOnClickListener(this);
	}


	//Receives the broadcast sent by BaseFragmentActivity so each fragment's locationGot is fired as well
        private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                locationGot();
            }
        };

        /**
         * No-op by default; subclasses override it to react to a new location.
         */
        protected void locationGot() {
        }

    }
