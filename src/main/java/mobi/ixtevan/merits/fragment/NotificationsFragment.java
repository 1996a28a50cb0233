/*
 * Shows the cached list of push notifications in a RecyclerView and reports to the server that the
 * inbox was opened. preGUI loads the list from the cache key "pushnotifications". GUI reports the
 * inbox access, sets up the RecyclerView and binds the list. While the fragment is resumed, a
 * local broadcast makes it reload the cache and rebind. The news list and the adapter are shared
 * by all of these paths, and setNewsList does nothing until both the view and the data exist.
 */
package mobi.ixtevan.merits.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.cache.Policy;
import mobi.ixtevan.fooloyalty.comm.json.objects.PushData;
import mobi.ixtevan.fooloyalty.comm.json.objects.Transaction;
import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.adapters.NotificationsAdapter;
import mobi.ixtevan.merits.base.BaseFragment;
import mobi.ixtevan.merits.base.PetitionSilentListener;
import mobi.ixtevan.merits.comm.Petition;
import mobi.ixtevan.merits.ui.MyLinearLayoutManager;
import mobi.ixtevan.merits.utils.CustomHeader;
import mobi.ixtevan.merits.utils.S;

public class NotificationsFragment extends BaseFragment {

    public static final String PARAM_TRANSACTION = "transaction";

    private RecyclerView mRecyclerView;
    private NotificationsAdapter mAdapter;
    /**
     * Cached notifications; null when nothing is stored under the cache key, in which case the
     * list stays unbound.
     */
    private ArrayList<PushData> news;

    // Our handler for received Intents. This will be called whenever an Intent
    // with an action named "notifications-refreshed" is broadcasted.
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reload the cached notifications and refresh the list
            getData();
            // After getData this reuses the existing adapter, so the list updates in place instead
            // of being reattached.
            setNewsList();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Register to receive messages.
        // We are registering an observer (mMessageReceiver) to receive Intents
        // with actions named "notifications-refreshed".
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mMessageReceiver,
                new IntentFilter("notifications-refreshed"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregister since the fragment is not visible
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void preGUI(Bundle bundle) {
        super.preGUI(bundle);
        getData();
    }

    /**
     * Sends a "last access" request for the inbox. Only a successful response updates the locally
     * stored last-fetch time, so a failed request leaves the previous value in place.
     */
    private void setInboxAccess() {
        FooPetition petition=Petition.setLastAccess(mContext,"inbox");
        petition.setListener(new PetitionSilentListener(getBaseActivity(),this) {
            @Override
            public void onSuccessfull(Object result) {
                super.onSuccessfull(result);
                // Skips the write when mContext is null, for example if the response arrives after
                // the fragment lost its context. The time is stored in whole seconds, so 5,999 ms
                // becomes 5.
                if (mContext!=null)
                    S.prefs.setLastPushFetch(mContext,System.currentTimeMillis()/1000);
            }
        });
        petition.run();
    }

    private void getData() {
        // Reads the list stored under "pushnotifications". The unchecked cast assumes it was
        // stored as an ArrayList of PushData.
        news=(ArrayList<PushData>) Cacher.get().getSerializable("pushnotifications", Policy.Factory.AlwaysUseCache());
    }

    /**
     * Creates the adapter once and afterwards only hands it the new list. The adapter is attached
     * only when the view has none, so repeated refreshes do not reset the list; nothing happens
     * while the view or the data is null.
     */
    private void setNewsList() {
        if (mRecyclerView!=null && news!=null) {
            if (mAdapter==null)
                mAdapter=new NotificationsAdapter(mContext,news,this, getBaseActivity());
            else
                mAdapter.setNews(news);
            if (mRecyclerView.getAdapter()==null)
                mRecyclerView.setAdapter(mAdapter);
        }
    }

    @Override
    public void GUI(Bundle bundle) {
        // Access is reported each time the view is built, before the list is bound.
        setInboxAccess();
        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new MyLinearLayoutManager(mContext));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Binds whatever preGUI loaded from the cache, if anything.
        setNewsList();
    }

    @Override
    protected boolean changeHeader() {
        return true;
    }

    @Override
    public int getContentView(Bundle bundle) {
        return R.layout.fragment_notifications;
    }

    @Override
    protected void prepareHeader(CustomHeader header) {
        header.setTitle(getResources().getString(R.string.inbox));
        header.setRightIconRes(R.drawable.x_white);
        header.setListener(this);
        header.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The right icon set in prepareHeader closes the inbox by acting as a back press.
            case R.id.rightticon:
               getActivity().onBackPressed();
                break;
        }
    }

    /**
     * Stores the transaction as a serializable argument under PARAM_TRANSACTION.
     */
    public static BaseFragment newInstance(Transaction trans) {
        NotificationsFragment fragment = new NotificationsFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_TRANSACTION, trans);
        fragment.setArguments(args);
        return fragment;
    }
}
