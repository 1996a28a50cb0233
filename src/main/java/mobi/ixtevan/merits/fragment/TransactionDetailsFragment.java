/*
 * Shows the details of one transaction. newInstance stores the transaction in the fragment
 * arguments, preGUI reads it back, and GUI fills the brand image, brand name, last-visit line and
 * a list of the transaction's details. The header shows a title and a back view whose clicks reach
 * onClick, which goes back.
 */
package mobi.ixtevan.merits.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import mobi.ixtevan.fooloyalty.comm.json.objects.Transaction;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.adapters.TransactionDetailsAdapter;
import mobi.ixtevan.merits.base.BaseFragment;
import mobi.ixtevan.merits.ui.MyLinearLayoutManager;
import mobi.ixtevan.merits.utils.CustomHeader;
import mobi.ixtevan.merits.utils.S;
import mobi.ixtevan.ui.FFImageView;

public class TransactionDetailsFragment extends BaseFragment{

	public static final String PARAM_TRANSACTION="transaction";
	private TextView lastvisittext,brandname;
	private FFImageView brandimage;
	private RecyclerView mRecyclerView;
	private TransactionDetailsAdapter mAdapter;

	private Transaction transaction;

	/**
	 * Passing the transaction through the arguments Bundle lets preGUI recover it when the system
	 * recreates the fragment.
	 */
	public static BaseFragment newInstance(Transaction trans){
		TransactionDetailsFragment fragment=new TransactionDetailsFragment();
		Bundle extras=new Bundle();
		extras.putSerializable(PARAM_TRANSACTION, trans);
		fragment.setArguments(extras);
		return fragment;
	}

	@Override
	public void preGUI(Bundle savedInstanceState) {
		super.preGUI(savedInstanceState);
		transaction=(Transaction)getArguments().getSerializable(PARAM_TRANSACTION);
	}

	@Override
	public void GUI(Bundle savedInstanceState) {

		mRecyclerView=(RecyclerView)findViewById(R.id.list);
		mRecyclerView.setLayoutManager(new MyLinearLayoutManager(mContext));
		mRecyclerView.setItemAnimator( new DefaultItemAnimator() );

		brandname=(TextView)findViewById(R.id.brandname);
		lastvisittext=(TextView)findViewById(R.id.lastvisittext);
		brandimage=(FFImageView)findViewById(R.id.brandimage);
		brandimage.measure(0, 0); 
		brandimage.setImageUrl(transaction.getBrand().getImage());

		brandname.setText(transaction.getBrand().getName());
		// The date is multiplied by 1000L, making the product a long so it cannot overflow int.
		SpannableString time = new SpannableString(mContext.getResources().getString(R.string.lastvisit)+" "+S.utils.getDate(transaction.getDate()*1000L));
		// Only the label is bold: with a 10-character label the span covers characters 0 to 9,
		// leaving the space and the date plain.
		time.setSpan(new StyleSpan(Typeface.BOLD), 0, mContext.getResources().getString(R.string.lastvisit).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		lastvisittext.setText(time);

		if(transaction!=null){
			// The adapter is created once and attached only if the list has none, so showing the
			// view again keeps the existing list.
			if(mAdapter==null)
				mAdapter=new TransactionDetailsAdapter(transaction.getDetails(), mContext, mRecyclerView);
			if(mRecyclerView.getAdapter()==null)
				mRecyclerView.setAdapter(mAdapter);
		}
	}

	@Override
	protected boolean changeHeader() {
		return true;
	}

	@Override
	public int getContentView(Bundle savedInstanceState) {
		return R.layout.fragment_transaction_details;
	}

	@Override
	protected void prepareHeader(CustomHeader header) {
		header.setTitle(getResources().getString(R.string.transactions));
		LayoutInflater mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = mInflater.inflate(R.layout.header_back_left, null);
		header.setCustomLeftView(customView);
		setViewListener(customView);
		header.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbutton:
			getActivity().onBackPressed();
			break;
		default:
			break;
		}
	}

}
