/*
 * Collects an email address, checks it locally and sends a change-password request for it. If the
 * field is empty or the address fails S.utils.isEmailValid, a toast is shown and nothing is sent.
 * On success the middle fragment is swapped for EnterCodeFragment, which is given the same
 * address. On failure a connection alert is shown. The header gets a title and an inflated back
 * view whose clicks arrive in onClick next to the next button.
 */
package mobi.ixtevan.merits.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.base.BaseFragment;
import mobi.ixtevan.merits.base.BaseFragmentActivity;
import mobi.ixtevan.merits.base.PetitionListener;
import mobi.ixtevan.merits.comm.Petition;
import mobi.ixtevan.merits.utils.CustomHeader;
import mobi.ixtevan.merits.utils.S;

public class ForgotPasswordFragment extends BaseFragment {
	
	private EditText etemailaddress;
	private Button changebutton;
		
	private void changePassword(){
		// Declared final so the anonymous listener below can hand this exact address to the
		// code-entry screen.
		final String emailAddress = etemailaddress.getText().toString();
		// The empty check runs before the format check, so a blank field gets the "enter email"
		// message rather than "enter valid email".
		if(emailAddress == null || emailAddress.length() <1){
			Toast.makeText(mContext, getResources().getString(R.string.enteremail), Toast.LENGTH_SHORT).show();
			return;
		}
		if(!S.utils.isEmailValid(emailAddress)){
			Toast.makeText(mContext, getResources().getString(R.string.entervalidemail), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// p is a field that is not declared in this class; each call replaces the petition it held
		// with a new one for this address.
		p = Petition.changePassword(mContext, emailAddress);
		p.setListener(new PetitionListener(getBaseActivity(), this){

			@Override
			public void onSuccessfull(Object result) {
				super.onSuccessfull(result);
				
				((BaseFragmentActivity)getActivity()).replaceMiddleFragment(EnterCodeFragment.newInstance(false,emailAddress, -1));
			}

			@Override
			public void onFailed() {
				super.onFailed();
				
				// The positive button has a null listener, so pressing OK only dismisses the
				// alert.
				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
				alert.setMessage(getResources().getString(R.string.alertconnectionnotavailable));
				alert.setPositiveButton(getResources().getString(R.string.OK), null);
				alert.show();
			}
			
		});
		p.run();
	}


	@Override
	public void GUI(Bundle savedInstanceState) {
		etemailaddress = (EditText)findViewById(R.id.etemail);
		changebutton = (Button)findViewById(R.id.nextbutton);
		// Registers the next button so its clicks reach onClick, where the nextbutton id starts
		// changePassword.
		setViewListener(changebutton);
	}

	@Override
	public int getContentView(Bundle savedInstanceState) {
		return R.layout.fragment_forgot_password;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.nextbutton:
			changePassword();
			break;
		case R.id.backbutton:
			// The backbutton id comes from the header_back_left view that prepareHeader inflates
			// and registers.
			getActivity().onBackPressed();
			break;
		
		}
	}
	
	@Override
	protected void prepareHeader(CustomHeader header) {
		header.setTitle(getResources().getString(R.string.passwordtitle));
		LayoutInflater mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, then placed in the header's left slot and registered so its
		// clicks reach onClick.
		View custom = mInflater.inflate(R.layout.header_back_left, null);
		header.setCustomLeftView(custom);
		setViewListener(custom);
		// The header is shown through the activity here, while HistoryFragment calls show on the
		// header it is given.
		getBaseActivity().getHeader().show();
	}

	@Override
	protected boolean changeHeader() {
		return true;
	}

}
