/*
 * Final step of a password reset: it takes the email and code passed in the arguments, checks that
 * the two password fields are filled, equal and at least six characters long, and submits all
 * three values. On success the whole hosting activity finishes, and on failure a connection alert
 * is shown. preGUI must have read the arguments before the next button is pressed.
 */
package mobi.ixtevan.merits.fragment;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.base.BaseFragment;
import mobi.ixtevan.merits.base.PetitionListener;
import mobi.ixtevan.merits.comm.Petition;
import mobi.ixtevan.merits.utils.CustomHeader;

public class ForgotPasswordChangeFragment extends BaseFragment{

	private static final String PARAM_EMAIL = "email";
	private static final String PARAM_CODE = "code";
	private EditText etpassword,etconfirmpassword;
	private String email,code;
	private Button changebutton;
	
	@Override
	public void preGUI(Bundle savedInstanceState) {
		super.preGUI(savedInstanceState);
		// No null check, so the fragment must be built through newInstance.
		email = getArguments().getString(PARAM_EMAIL);
		code = getArguments().getString(PARAM_CODE);
	}
	
	public static BaseFragment newInstance(String code, String eml) {
		ForgotPasswordChangeFragment fragment = new ForgotPasswordChangeFragment();
		
		Bundle args = new Bundle();
		// Strings are Serializable, so getString in preGUI reads these values back.
		args.putSerializable(PARAM_EMAIL, eml);
		args.putSerializable(PARAM_CODE, code);
		fragment.setArguments(args);
		return fragment;
	}
	
	
	private void changePassword() {
		
		String password = etpassword.getText().toString();
		String confirmpassword = etconfirmpassword.getText().toString();
		// The checks run in order and the first one that fails shows its toast and stops: an empty
		// password, an empty confirmation, a mismatch, then the length; for example "abc12" typed
		// twice passes the match check but fails because 5 < 6.
		if(password == null || password.length() < 1 ){
			Toast.makeText(mContext, getResources().getString(R.string.enterpassword), Toast.LENGTH_SHORT).show();
			return;
		}
		if(confirmpassword == null || confirmpassword.length() < 1){
			Toast.makeText(mContext, getResources().getString(R.string.missingconfirmpass), Toast.LENGTH_SHORT).show();
			return;
		}
		if(!confirmpassword.equals(password)){
			Toast.makeText(mContext, getResources().getString(R.string.passwordmismatch), Toast.LENGTH_SHORT).show();
			return;
		}
		if(password.length()<6){
			Toast.makeText(mContext, getResources().getString(R.string.alertpasswordnumberletters), Toast.LENGTH_SHORT).show();
			return;
		}
		// The code from the previous screen goes with the email and the new password, so the
		// server can check the code again on this call.
		p = Petition.submitCode(mContext, email, code, password);			
		p.setListener(new PetitionListener(getBaseActivity(), this){

			@Override
			public void onSuccessfull(Object object) {
				super.onSuccessfull(object);
				// Finishes the activity instead of popping the fragment, which leaves the whole
				// reset flow in one step.
				getActivity().finish();
				 
			}
			@Override
			public void onFailed() {
				super.onFailed();
				Builder alert = new Builder(mContext);
				alert.setMessage(getResources().getString(R.string.alertconnectionnotavailable));
				alert.setPositiveButton(getResources().getString(R.string.OK), null);
				alert.show();
			}
		});
		p.run();
	
	}
	
	
	
	
	@Override
	public void GUI(Bundle savedInstanceState) {
		etpassword = (EditText) findViewById(R.id.etpassword);
		etconfirmpassword = (EditText) findViewById(R.id.etconfirmpassword);
		changebutton = (Button) findViewById(R.id.nextbutton);
		setViewListener(changebutton);
	}

	@Override
	public int getContentView(Bundle savedInstanceState) {
		return R.layout.fragment_forgot_password_change;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.nextbutton:
			changePassword();
			break;
			case R.id.backbutton:
				getActivity().onBackPressed();
				break;
		default:
			break;
		}

	}
	
	@Override
	protected void prepareHeader(CustomHeader mHeader) {
		mHeader.setTitle(getResources().getString(R.string.changepassword));	
		LayoutInflater infl = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View main = infl.inflate(R.layout.header_back_left, null);
		mHeader.setCustomLeftView(main);
		setViewListener(main);
		
		getBaseActivity().getHeader().show();
	}	
	
	@Override
	protected boolean changeHeader() {
		return true;
	}
}
