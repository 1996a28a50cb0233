/*
 * Lets the user type a verification code and sends it to the server by one of three routes chosen
 * from the arguments that preGUI copies into fields. With isRegister false the code is checked
 * against the email and the user moves on to ForgotPasswordChangeFragment to set a new password.
 * With isRegister true the code is submitted alone, or with the full profile and password when
 * phoneExist is above zero. Both register routes end the same way: they cache the user, update
 * preferences, register for push and replace the activity with MainActivity. The same fields also
 * decide which resend options GUI shows and what the header looks like.
 */
package mobi.ixtevan.merits.fragment;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.firebase.iid.FirebaseInstanceId;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.fooloyalty.comm.json.objects.User;
import mobi.ixtevan.framework.FooSession;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.Session;
import mobi.ixtevan.merits.activity.MainActivity;
import mobi.ixtevan.merits.base.BaseFragment;
import mobi.ixtevan.merits.base.BaseFragmentActivity;
import mobi.ixtevan.merits.base.PetitionListener;
import mobi.ixtevan.merits.comm.Petition;
import mobi.ixtevan.merits.push.PushService;
import mobi.ixtevan.merits.utils.CustomHeader;
import mobi.ixtevan.merits.utils.S;

public class EnterCodeFragment extends BaseFragment {

	/**
	 * Bundle keys shared by the factory methods and preGUI; a key a factory leaves out reads back
	 * as false, 0 or null.
	 */
	private static final String PARAM_ISREGISTER = "isregister";
	private static final String PARAM_EMAIL = "email";
	private static final String PARAM_USER = "user";
	private static final String PARAM_PASSWORD = "password";
	private static final String PARAM_PHONE_EXIST = "phone_exist";
	private static final String PARAM_TYPE = "validatetype";
	private static final String PARAM_FB = "isfacebook";
	private User user;
	private EditText etcode;
	private TextView resendcode, tvreceive;
	private Button changebutton;
	/**
	 * Overwritten in preGUI whenever arguments exist, and getBoolean then gives false if the key
	 * is absent.
	 */
	private boolean isRegister = true;
	private String email, passwrod;
	/**
	 * A validationtype of 1 marks an SMS code; a phoneExist above zero sends the next button to
	 * updateProfile instead of validateCode.
	 */
	private int validationtype, phoneExist;
	private boolean isFacebook = false;
	
	/**
	 * Password-reset route: the code is checked against the email given in the arguments, and
	 * nothing is sent for an empty field.
	 */
	private void changePassword() {

		final String code = etcode.getText().toString();
		if (code == null || code.length() < 1) {
			Toast.makeText(mContext, getResources().getString(R.string.entercode), Toast.LENGTH_SHORT).show();
			return;
		}

		p = Petition.checkCode(mContext, email, code);
		p.setListener(new PetitionListener(getBaseActivity(), this) {

			@Override
			public void onSuccessfull(Object object) {
				super.onSuccessfull(object);
				
				((BaseFragmentActivity) getActivity()).replaceMiddleFragment(ForgotPasswordChangeFragment.newInstance(code, EnterCodeFragment.this.email));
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

	/**
	 * Stores no user, so user is null after preGUI.
	 */
	public static BaseFragment newInstance(boolean isRegister, String email, int validate) {
		EnterCodeFragment fragment = new EnterCodeFragment();

		Bundle args = new Bundle();
		args.putBoolean(PARAM_ISREGISTER, isRegister);
		args.putSerializable(PARAM_EMAIL, email);
		args.putInt(PARAM_TYPE, validate);
		fragment.setArguments(args);
		return fragment;
	}

	public static BaseFragment newInstance(boolean isRegister, String email, int validate, User user) {
		EnterCodeFragment fragment = new EnterCodeFragment();

		Bundle args = new Bundle();
		args.putBoolean(PARAM_ISREGISTER, isRegister);
		args.putSerializable(PARAM_EMAIL, email);
		args.putInt(PARAM_TYPE, validate);
		args.putSerializable(PARAM_USER, user);
		fragment.setArguments(args);
		return fragment;
	}
	/**
	 * Sets phone_exist but no validatetype, so validationtype reads 0; the password is kept for
	 * updateProfile.
	 */
	public static BaseFragment newInstanceWithPhoneExist(boolean isRegister, String email, int phoneExist, User user, String password) {
		EnterCodeFragment fragment = new EnterCodeFragment();

		Bundle args = new Bundle();
		args.putBoolean(PARAM_ISREGISTER, isRegister);
		args.putSerializable(PARAM_EMAIL, email);
		args.putInt(PARAM_PHONE_EXIST, phoneExist);
		args.putSerializable(PARAM_USER, user);
		args.putSerializable(PARAM_PASSWORD, password);
		fragment.setArguments(args);
		return fragment;
	}
	/**
	 * The flag is read in preGUI and makes a successful register call record a Facebook login in
	 * preferences.
	 */
	public static BaseFragment newInstance(boolean isRegister, String email, int validate, User user, boolean isfacebook) {
		EnterCodeFragment fragment = new EnterCodeFragment();

		Bundle args = new Bundle();
		args.putBoolean(PARAM_ISREGISTER, isRegister);
		args.putSerializable(PARAM_EMAIL, email);
		args.putInt(PARAM_TYPE, validate);
		args.putSerializable(PARAM_USER, user);
		args.putSerializable(PARAM_FB, isfacebook);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void GUI(Bundle savedInstanceState) {
		etcode = (EditText) findViewById(R.id.etcode);
		tvreceive = (TextView) findViewById(R.id.smsbutton);
		resendcode = (TextView) findViewById(R.id.resendcode);
		changebutton = (Button) findViewById(R.id.nextbutton);
		
		// Only the register route makes the resend links clickable; the reset route hides them and
		// never gives them a listener.
		if (isRegister) {
			setViewListener(resendcode);
			setViewListener(tvreceive);
			// For SMS codes the separate "receive by SMS" option is hidden and the resend link is
			// relabelled to send a new SMS.
			if (validationtype == 1) {//sms
				findViewById(R.id.or).setVisibility(View.GONE);
				tvreceive.setVisibility(View.GONE);
				resendcode.setText(getResources().getString(R.string.resendsmscode));
				((TextView)findViewById(R.id.enter)).setText(getResources().getString(R.string.entersmscode));
			}
		} else {
			findViewById(R.id.topicon).setVisibility(View.GONE);
			resendcode.setVisibility(View.GONE);
			tvreceive.setVisibility(View.GONE);
			findViewById(R.id.or).setVisibility(View.GONE);
			findViewById(R.id.iftext).setVisibility(View.GONE);
		}
		setViewListener(changebutton);
		// Runs after the branch above, so in the phone-exists case the resend options stay hidden
		// even on the register route.
		if (phoneExist > 0) {
			((TextView)findViewById(R.id.enter)).setText(getResources().getString(R.string.entersmscode));
			findViewById(R.id.or).setVisibility(View.GONE);
			tvreceive.setVisibility(View.GONE);
			findViewById(R.id.iftext).setVisibility(View.GONE);
			resendcode.setVisibility(View.GONE);
		}
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(etcode, InputMethodManager.SHOW_IMPLICIT);
		
	}

	@Override
	public int getContentView(Bundle savedInstanceState) {
		return R.layout.fragment_enter_code;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.smsbutton:
			// "1" asks for the code by SMS; null uses the request's default channel.
			resendCode("1");//sms
			break;
		case R.id.resendcode:
			resendCode(null);
			break;
		case R.id.nextbutton:
			if (!isRegister) {
				changePassword();
			} else {
				// A code for an existing phone completes the profile update; otherwise it only
				// activates the account.
				if (phoneExist > 0) {
					updateProfile();
				} else {
					validateCode();
				}
			}
			break;
		case R.id.backbutton:
			getActivity().onBackPressed();
			break;
		default:
			break;
		}

	}

	private void resendCode(String sms) {
		// Success needs no local action; only failures are shown, as a connection alert.
		p = Petition.requestEmailCode(mContext, sms);
		p.setListener(new PetitionListener(getBaseActivity(), this) {

			@Override
			public void onSuccessfull(Object object) {
				super.onSuccessfull(object);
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

	private void validateCode() {

		final String code = etcode.getText().toString();
		if (code == null || code.length() < 1) {
			Toast.makeText(mContext, getResources().getString(R.string.entercode), Toast.LENGTH_SHORT).show();
			return;
		}
		p = Petition.submitEmailCode(mContext, code);
		p.setListener(new PetitionListener(getBaseActivity(), this) {

			@Override
			public void onSuccessfull(Object object) {
				super.onSuccessfull(object);

				// The user comes from the fragment arguments, not from the response. It must be
				// non-null here. It came inactive with the login or register reply; the code has just
				// activated it, so the next start (Splash) goes to MainActivity.
				user.setActive(1);
				Cacher.get().setSerializable("user", user);

				// The numeric id is turned into a string by concatenation for both the cache and
				// the session.
				Cacher.get().set("fm_user_id", user.getId() + "");
				FooSession.setUserid(user.getId() + "");
				// Stores the user's counter plus one, so a counter of 4 is saved as 5.
				S.prefs.setCounter(mContext, user.getCounter() + 1);

				// Long.parseLong needs digits, so missing values, empty strings and the literal
				// text "null" are skipped rather than parsed.
				if (user.getLastAccessNews() != null && !user.getLastAccessNews().isEmpty()
						&& !user.getLastAccessNews().equalsIgnoreCase("null")) {

					S.prefs.setLastNewsFetch(mContext, Long.parseLong(user.getLastAccessNews()));
				}
				if (user.getLastAccessInbox() != null && !user.getLastAccessInbox().isEmpty()
						&& !user.getLastAccessInbox().equalsIgnoreCase("null")) {
					S.prefs.setLastPushFetch(mContext, Long.parseLong(user.getLastAccessInbox()));
				}
				if(isFacebook){
					S.prefs.setFacebookLogin(mContext, true);
				}
				// The account is now real, so the temporary user held in the session is dropped.
				Session.get().setTempUser(null);
				// Any failure while getting or registering the push token is swallowed so that
				// navigation to MainActivity still happens; a null or empty token skips
				// registration.
				try {
					String token = FirebaseInstanceId.getInstance().getToken();

					if (token != null && !token.equals("")) {
						PushService.register(mContext, token);
					}
				} catch (Exception e) {

				}
				// Finishing the current activity means Back from MainActivity doesn't return to
				// the code screen.
				Intent intent = new Intent(mContext, MainActivity.class);
				startActivity(intent);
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
	
	/**
	 * update profile for temp users
	 */
	private void updateProfile() {

		final String code = etcode.getText().toString();
		if (code == null || code.length() < 1) {
			Toast.makeText(mContext, getResources().getString(R.string.entercode), Toast.LENGTH_SHORT).show();
			return;
		}
		// Every profile field comes from the user in the arguments, so user and its profile must
		// be non-null; the password comes from the arguments and the code from the input field.
		p = Petition.updateProfile(mContext, user.getProfile().getTitle(), user.getProfile().getFname(), user
				.getProfile().getLname(), user.getProfile().getDob(), user.getProfile().getPhone(), user.getEmail(),
				passwrod, user.getProfile().getCountryid() + "", user.getProfile().getImage(), code);
		p.setListener(new PetitionListener(getBaseActivity(), this) {
			@Override
			public void onSuccessfull(Object object) {

				super.onSuccessfull(object);
				// The same steps as after validateCode, except that the user is not marked active
				// first.
				Cacher.get().setSerializable("user", user);

				Cacher.get().set("fm_user_id", user.getId() + "");
				FooSession.setUserid(user.getId() + "");
				S.prefs.setCounter(mContext, user.getCounter() + 1);

				if (user.getLastAccessNews() != null && !user.getLastAccessNews().isEmpty()
						&& !user.getLastAccessNews().equalsIgnoreCase("null")) {

					S.prefs.setLastNewsFetch(mContext, Long.parseLong(user.getLastAccessNews()));
				}
				if (user.getLastAccessInbox() != null && !user.getLastAccessInbox().isEmpty()
						&& !user.getLastAccessInbox().equalsIgnoreCase("null")) {
					S.prefs.setLastPushFetch(mContext, Long.parseLong(user.getLastAccessInbox()));
				}
				if(isFacebook){
					S.prefs.setFacebookLogin(mContext, true);
				}
				Session.get().setTempUser(null);
				try {
					String token = FirebaseInstanceId.getInstance().getToken();

					if (token != null && !token.equals("")) {
						PushService.register(mContext, token);
					}
				} catch (Exception e) {

				}
				Intent intent = new Intent(mContext, MainActivity.class);
				startActivity(intent);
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
	public void preGUI(Bundle savedInstanceState) {
		super.preGUI(savedInstanceState);
		// Without arguments every field keeps its initial value, so isRegister stays true.
		if(getArguments() != null){
			isRegister = getArguments().getBoolean(PARAM_ISREGISTER);
			phoneExist = getArguments().getInt(PARAM_PHONE_EXIST);
			email = getArguments().getString(PARAM_EMAIL);
			validationtype = getArguments().getInt(PARAM_TYPE);
			user = (User) getArguments().getSerializable(PARAM_USER);
			isFacebook = getArguments().getBoolean(PARAM_FB, false);
			passwrod = getArguments().getString(PARAM_PASSWORD);
		}
	}
	
	@Override
	protected void prepareHeader(CustomHeader mHeader) {
		// Only the reset route gets a back view in the header; its clicks reach onClick, which
		// handles the back button id.
		if(!isRegister){
			mHeader.setTitle(getResources().getString(R.string.entercode));
			LayoutInflater infl = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View main = infl.inflate(R.layout.header_back_left, null);
			mHeader.setCustomLeftView(main);
			setViewListener(main);
		}else{
			mHeader.setTitle(getResources().getString(R.string.validation));			
		}
		getBaseActivity().getHeader().show();
	}

	@Override
	protected boolean changeHeader() {
		return true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		try {
			if(AccessToken.getCurrentAccessToken() != null) {
				LoginManager.getInstance().logOut();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
