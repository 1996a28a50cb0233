/*
 * Shows the transaction history of one loyalty set in a list. preGUI reads the set id from the
 * arguments and calls getData. getData takes any cached list stored under "transactions-" plus the
 * id, then always asks the server for a fresh copy. A full listener is used when the cache is
 * empty and a silent one otherwise. Each successful reply replaces the field, writes it back to
 * the cache and refreshes the list. Data can be ready before GUI has found the ListView, or arrive
 * after it. So initListView is called from both places and does nothing until the list and the
 * view both exist.
 */
package mobi.ixtevan.merits.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.cache.Policy;
import mobi.ixtevan.fooloyalty.comm.json.handlers.TransactionHandler;
import mobi.ixtevan.fooloyalty.comm.json.objects.Transaction;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.adapters.TransactionsAdapter;
import mobi.ixtevan.merits.base.BaseFragment;
import mobi.ixtevan.merits.base.BaseFragmentActivity;
import mobi.ixtevan.merits.base.PetitionListener;
import mobi.ixtevan.merits.base.PetitionSilentListener;
import mobi.ixtevan.merits.comm.Petition;
import mobi.ixtevan.merits.utils.CustomHeader;

public class HistoryFragment extends BaseFragment {
	
	/**
	 * Argument key read in preGUI; newInstance is the shown place that sets it.
	 */
	public static final String PARAM_LOYALTYSETID = "loyaltysetid";
	
	private int loyaltysetid;
	private ListView listview;
	private TransactionsAdapter mAdapter;
	
	private ArrayList<Transaction> transactions;
	
	@Override
	public void preGUI(Bundle savedInstanceState) {
		super.preGUI(savedInstanceState);
		// A Bundle returns 0 for a missing int key, so a fragment built without newInstance
		// queries set 0.
		loyaltysetid = getArguments().getInt(PARAM_LOYALTYSETID);
		// This runs before GUI, so a cached list is already in transactions when GUI calls
		// initListView and can be shown at once.
		getData();
	}
	
	private void getData(){
    	// For loyaltysetid 12 the key is "transactions-12"; the result is null when nothing is
    	// stored under that key.
    	transactions = (ArrayList<Transaction>)Cacher.get().getSerializable("transactions-" + loyaltysetid, Policy.Factory.AlwaysUseCache());
		// The id is sent as text, for example 12 becomes "12".
		p = Petition.getTransactionHistory(mContext, ""+loyaltysetid);
		// without cached data the request shows progress; otherwise it refreshes silently
		if(transactions == null)
		p.setListener(new PetitionListener(getBaseActivity(), this){

			@Override
			public void onSuccessfull(Object result) {
				super.onSuccessfull(result);
				
				TransactionHandler handle = (TransactionHandler)result;
				setTransactions(handle);
			}

			@Override
			public void onFailed() {
				super.onFailed();
				
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				alert.setMessage(getResources().getString(R.string.alertconnectionnotavailable));
				alert.setPositiveButton(getResources().getString(R.string.OK), null);
				alert.show();
			}
			
		});
		else{
			// Same callback bodies as the branch above; only the listener class differs.
			p.setListener(new PetitionSilentListener(getBaseActivity(), this){

				@Override
				public void onSuccessfull(Object result) {
					super.onSuccessfull(result);
					
					TransactionHandler handle = (TransactionHandler)result;
					setTransactions(handle);
				}

				@Override
				public void onFailed() {
					super.onFailed();
					
					AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
					alert.setMessage(getResources().getString(R.string.alertconnectionnotavailable));
					alert.setPositiveButton(getResources().getString(R.string.OK), null);
					alert.show();
				}
				
			});
		}
		p.run();
		
	}
	
	private void setTransactions(TransactionHandler handle){
		// If the reply's list is null, transactions becomes null, the cache write still happens,
		// and initListView leaves the view as it was.
		transactions = handle.transactions;
		Cacher.get().setSerializable("transactions-" + loyaltysetid, transactions);
		initListView();
	}

	private void initListView(){
		if(transactions != null && listview != null){
			// The adapter is built once; later results are passed to the existing adapter through
			// setTransactions instead.
			if(mAdapter == null) mAdapter = new TransactionsAdapter(mContext, transactions);
			else{
				mAdapter.setTransactions(transactions);
			}
			// The adapter is attached only when the list has none, so a refresh that arrives later
			// reuses the attached adapter.
			if(listview.getAdapter() == null) listview.setAdapter(mAdapter);
		}
	}
	
	@Override
	public void GUI(Bundle savedInstanceState) {
		listview = (ListView)findViewById(R.id.list);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((BaseFragmentActivity)getActivity()).replaceMiddleFragment(TransactionDetailsFragment.newInstance(transactions.get(position)));
			}
			
		});
		
		// Covers the case where getData already had data before the ListView existed.
		initListView();
	}

	@Override
	protected boolean changeHeader() {
		return true;
	}

	@Override
	public int getContentView(Bundle savedInstanceState) {
		// The layout must contain R.id.list, which GUI looks up.
		return R.layout.fragment_other_branches;
	}
	
	@Override
	protected void prepareHeader(CustomHeader header) {
		header.setTitle(getResources().getString(R.string.history));
		LayoutInflater mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View custom = mInflater.inflate(R.layout.header_back_left, null);
		header.setCustomLeftView(custom);
		setViewListener(custom);
		// Here show is called on the header object passed in, not through the activity.
		header.show();
	}

	@Override
	public void onClick(View v) {
		// Only the back view from prepareHeader is registered, so backbutton is the one id
		// handled.
		switch(v.getId()){
		case R.id.backbutton:
			getActivity().onBackPressed();
			break;
		
		}
	}
	
	/**
	 * Builds the fragment with its loyalty set id in the arguments, where preGUI expects it.
	 */
	public static BaseFragment newInstance(int loyaltysetid){
		BaseFragment fragment = new HistoryFragment();
		Bundle params = new Bundle();
		params.putInt(PARAM_LOYALTYSETID, loyaltysetid);
		fragment.setArguments(params);
		return fragment;
	}
}
