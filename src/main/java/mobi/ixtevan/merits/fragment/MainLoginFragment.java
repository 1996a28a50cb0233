/*
 * Shows the entry screen, with buttons that open the password login screen or the registration
 * form, and a Facebook sign-in path. preGUI settles the app language before GUI finds the views
 * and wires the buttons to onClick. For Facebook, performFacebookLogin builds an off-screen login
 * button, registers a callback on the shared callbackManager and clicks it. onActivityResult feeds
 * the login result back through that manager. The Graph profile and token then go to the server,
 * and its reply chooses between the registration form, a code-entry screen, or saving the user and
 * opening MainActivity.
 */
package mobi.ixtevan.merits.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Arrays;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.fooloyalty.comm.json.handlers.UserHandler;
import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.FooSession;
import mobi.ixtevan.framework.feature.language.FeatureMultiLanguage;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.Session;
import mobi.ixtevan.merits.activity.ForgotPasswordActivity;
import mobi.ixtevan.merits.activity.LoginActivity;
import mobi.ixtevan.merits.activity.MainActivity;
import mobi.ixtevan.merits.base.BaseFragment;
import mobi.ixtevan.merits.base.BaseFragmentActivity;
import mobi.ixtevan.merits.base.PetitionListener;
import mobi.ixtevan.merits.comm.Petition;
import mobi.ixtevan.merits.push.PushService;
import mobi.ixtevan.merits.utils.CustomHeader;
import mobi.ixtevan.merits.utils.S;

import org.json.JSONObject;

public class MainLoginFragment extends BaseFragment{
	private Button loginbutton,registerbutton,fbbutton;
	private LinearLayout register;
	/**
	 * Created in GUI and used by onActivityResult and performFacebookLogin, so both rely on GUI
	 * having run first.
	 */
	CallbackManager callbackManager;
	/**
	 * Kept as a field because the nested server callback reads it after the Graph callback has
	 * returned.
	 */
	private String userFbMail;
	
	private void forgotPassword() {
		Intent intent = new Intent(mContext,ForgotPasswordActivity.class);
		startActivity(intent);
	}

	private void login() {
		Intent intent = new Intent(mContext,LoginActivity.class);
		startActivity(intent);
		// Finishing the host activity removes this screen from the back stack once LoginActivity
		// opens.
		getActivity().finish();
	}
	
	/**
	 * Swaps this fragment out inside the current activity instead of starting a new one, so the
	 * host must be a BaseFragmentActivity.
	 */
	private void register() {
		((BaseFragmentActivity)getActivity()).replaceMiddleFragment(new RegisterFragment());
	}
	
	@Override
	public void GUI(Bundle savedInstanceState) {
		callbackManager = CallbackManager.Factory.create();
		register =(LinearLayout) findViewById(R.id.registerhere);
		
		loginbutton = (Button) findViewById(R.id.loginbutton);
		registerbutton = (Button) findViewById(R.id.registerbutton);
		fbbutton = (Button) findViewById(R.id.facebookbtn);
		setViewListener(fbbutton);
		setViewListener(loginbutton);
		setViewListener(register);
		setViewListener(registerbutton);
		// The Facebook button is hidden right after its listener is wired, so it cannot start
		// performFacebookLogin while it stays gone.
		fbbutton.setVisibility(View.GONE);
	}

	@Override
	public int getContentView(Bundle savedInstanceState) {
		return R.layout.fragment_main_login;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forgotpassword:
			forgotPassword();
			break;
		case R.id.loginbutton:
			hideSoftKeyboard();
			login();
			break;
		case R.id.facebookbtn:
			performFacebookLogin();
			break;
		case R.id.registerhere:
		case R.id.registerbutton:
			register();
			break;
		}
	}

	private void hideSoftKeyboard() {
		  
	    // getCurrentFocus is null when no view has focus, and then there is no window token to
	    // hide the keyboard from.
	    if(getActivity().getCurrentFocus()!=null) {
	        InputMethodManager inputMethodManager = 
	                (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
	        inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
	    }   
	}
	
	@Override
	public void preGUI(Bundle savedInstanceState) {
		super.preGUI(savedInstanceState);
		// Only four language codes are supported; any other device language falls back to English,
		// so a device set to "de" ends up calling updateLanguage("en").
		String currentLang = mContext.getResources().getConfiguration().locale.getLanguage();
		if (!currentLang.equals("en") && !currentLang.equals("fr") && !currentLang.equals("ar") && !currentLang.equals("es"))
			currentLang = "en";
		updateLanguage(currentLang);
	}
	
	private void updateLanguage(String lang) {
		// A null current language counts as "en", and the feature is only updated when the
		// language actually changes, so repeat visits don't reapply it.
		String oldLang = ((FeatureMultiLanguage)Foo.get(R.id.feature_multilanguage)).getCurrentLanguage();
		if (oldLang == null) oldLang = "en";
			
		if (!oldLang.equals(lang))
	    	((FeatureMultiLanguage)Foo.get(R.id.feature_multilanguage)).updateLanguage(lang);
	}
	
	
	@Override
	protected void prepareHeader(CustomHeader header) {
		header.hide();
	}
	
	@Override
	protected boolean changeHeader() {
		return true;
	}
	
	
	
	private void performFacebookLogin() {
		try {
			// Any existing Facebook session is logged out first, so the login dialog starts a new
			// session rather than reusing a token.
			if (AccessToken.getCurrentAccessToken() != null){
				LoginManager.getInstance().logOut();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		// The button is created in code and never added to a layout; performClick at the end
		// starts the login, and setFragment routes the result to this fragment's onActivityResult.
		final LoginButton loginButton = new LoginButton(mContext);
		loginButton.setReadPermissions(Arrays.asList("public_profile, email"));
		loginButton.setFragment(this);
		loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			
			@Override
			public void onSuccess(final LoginResult loginResult) {
				
				GraphRequest request = GraphRequest.newMeRequest(
						loginResult.getAccessToken(),
						new GraphRequest.GraphJSONObjectCallback() {
							@Override
							public void onCompleted(JSONObject object, GraphResponse response) {
								try {
									// optString returns a default instead of throwing when a field
									// is missing, so a user who withheld email still reaches the
									// server call.
									userFbMail = object.optString("email");
									final String firstname = object.optString("first_name");
									final String lastname = object.optString("last_name");
									final String gender = object.optString("gender");
									String id = object.optString("id");
									
									if (userFbMail == null) userFbMail = "";
									
									// The request carries the email, the Facebook id and the raw
									// access token; p is the inherited petition field.
									p = Petition.fbLogin(mContext,userFbMail,id,loginResult.getAccessToken().getToken());
									p.setListener(new PetitionListener(getBaseActivity(),MainLoginFragment.this){
										@Override
										public void onSuccessfull(Object result) {
											super.onSuccessfull(result);
											UserHandler handle = (UserHandler) result;
											// If the reply has no user, nothing happens and the
											// screen stays as it is.
											if (handle.user != null) {

												// A known account without a profile goes to
												// registration, prefilled with the Facebook names,
												// email and gender.
												if (handle.user.getProfile() == null) {
													((BaseFragmentActivity)getActivity()).replaceMiddleFragment(RegisterFragment.newInstance(true,firstname,lastname,userFbMail,gender));
												}
												else {
													
													// Only an active user with shouldvalidate at zero or
													// below is signed in; otherwise the code-entry
													// screen is shown with the email and the validation
													// value.
													if (handle.user.isActive() && handle.shouldvalidate <= 0) {
														Cacher.get().setSerializable("user", handle.user);
														Cacher.get().set("fm_user_id",handle.user.getId()+"");
														FooSession.setUserid(handle.user.getId()+"");
														// The stored counter is the server's value plus one,
														// so a counter of 4 is saved as 5.
														S.prefs.setCounter(mContext, handle.user.getCounter()+1);
														// Server timestamps may be null, empty or the
														// literal text "null", and each of these is skipped
														// before Long.parseLong is called.
														if (handle.user.getLastAccessNews() != null && !handle.user.getLastAccessNews().isEmpty() && !handle.user.getLastAccessNews().equalsIgnoreCase("null")){
															S.prefs.setLastNewsFetch(mContext, Long.parseLong(handle.user.getLastAccessNews()));
														}
														
														if (handle.user.getLastAccessInbox() != null && !handle.user.getLastAccessInbox().isEmpty() && !handle.user.getLastAccessInbox().equalsIgnoreCase("null")) {
															S.prefs.setLastPushFetch(mContext, Long.parseLong(handle.user.getLastAccessInbox()));
														}
														
														S.prefs.setFacebookLogin(mContext, true);
														
														Session.get().setTempUser(null);
														// Failures in push registration are swallowed so
														// that a push problem never stops the move to
														// MainActivity.
														try {
															String refreshedToken = FirebaseInstanceId.getInstance().getToken();
															if (refreshedToken != null && !refreshedToken.equals("")) {
																 PushService.register(mContext, refreshedToken);
															}
														} catch (Exception e) {
															
														}
														
														Intent intent = new Intent(mContext,MainActivity.class);
														startActivity(intent);
														getActivity().finish();
													}
													else {
														((BaseFragmentActivity)getActivity()).replaceMiddleFragment(EnterCodeFragment.newInstance(true,userFbMail,
																handle.shouldvalidate,handle.user,true),false);
													}
												}
												
											}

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
									p.run();
									
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
				Bundle parameters = new Bundle();
				// These requested fields match the optString keys read in onCompleted.
				parameters.putString("fields", "id, first_name, last_name, email, gender");
				request.setParameters(parameters);
				request.executeAsync();
			}

			@Override
			public void onCancel() {

			}

			@Override
			public void onError(FacebookException exception) {

				exception.getMessage();

			}
		});
		loginButton.performClick();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forwarding, the Facebook SDK never delivers the LoginResult to the callback
		// registered in performFacebookLogin.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	

}
