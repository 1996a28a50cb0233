/*
 * Runs the login screen: an email and password login checked locally first, a Facebook login path,
 * and a language check on start. Both login paths send a petition. When the returned user is
 * active and shouldvalidate is 0 or less, both store the user in Cacher, set the session user id
 * and raise the saved counter. They also copy the last news and inbox times into prefs, clear the
 * temporary user, register a Firebase push token when there is one, and start MainActivity while
 * finishing this activity. Other users go to EnterCodeFragment. The Facebook path also sends users
 * without a profile to RegisterFragment filled with their Facebook data, and it records the
 * Facebook login in prefs. callbackManager, made in GUI, receives the forwarded activity results.
 */
package mobi.ixtevan.merits.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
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
import mobi.ixtevan.merits.activity.MainActivity;
import mobi.ixtevan.merits.base.BaseFragment;
import mobi.ixtevan.merits.base.BaseFragmentActivity;
import mobi.ixtevan.merits.base.PetitionListener;
import mobi.ixtevan.merits.comm.Petition;
import mobi.ixtevan.merits.push.PushService;
import mobi.ixtevan.merits.utils.CustomHeader;
import mobi.ixtevan.merits.utils.S;

import org.json.JSONObject;

public class LoginFragment extends BaseFragment {
	
	private EditText email;
	private EditText password;
	private Button loginbutton;
	private Button registerbutton;
	private TextView forgot;
	private LinearLayout register;
	
	
	
	private void forgotPassword(){
		// Opens a separate activity rather than replacing the middle fragment as register does.
		startActivity(new Intent(mContext, ForgotPasswordActivity.class));
	}
	
	private void login(){
		// Final so the success callback can pass it on to EnterCodeFragment.
		final String emailText = email.getText().toString();
		String passwordText = password.getText().toString();
		
		
		// Checks run in order empty email, empty password, then email format, so a missing
		// password is reported before a malformed address.
		if(emailText == null || emailText.length() <1){
			Toast.makeText(mContext, getResources().getString(R.string.enteremail), Toast.LENGTH_SHORT).show();
			return;
		}
		if(passwordText == null || passwordText.length() <1){
			Toast.makeText(mContext, getResources().getString(R.string.enterpassword), Toast.LENGTH_SHORT).show();
			return;
		}
		if(!S.utils.isEmailValid(emailText)){
			Toast.makeText(mContext, getResources().getString(R.string.entervalidemail), Toast.LENGTH_SHORT).show();
			return;
		}
		
		
		
		p = Petition.login(mContext, emailText, passwordText);
		
		p.setListener(new PetitionListener(getBaseActivity(), this){
			
			@Override
			public void onSuccessfull(Object result) {
				super.onSuccessfull(result);
				
				UserHandler handle = (UserHandler)result;
				// When the reply has no user, nothing happens after the base callback and no alert
				// is shown.
				if(handle.user != null){
					// Example: an active user with shouldvalidate 0 goes to MainActivity; an
					// inactive user, or one with shouldvalidate 2, goes to code entry.
					if(handle.user.isActive() && handle.shouldvalidate <= 0){
						Cacher.get().setSerializable("user", handle.user);
						// The same numeric id is stored as text in the cache key "fm_user_id" and
						// in FooSession.
						Cacher.get().set("fm_user_id", ""+handle.user.getId());
						FooSession.setUserid(""+handle.user.getId());
						
						// The stored counter is the server's value plus one: 4 from the server is
						// saved as 5.
						S.prefs.setCounter(mContext, handle.user.getCounter()+1);
						
						// Only a non-empty value that is not the text "null" is parsed;
						// Long.parseLong throws NumberFormatException on any other non-numeric
						// text.
						if(handle.user.getLastAccessNews() != null && !handle.user.getLastAccessNews().isEmpty() && !handle.user.getLastAccessNews().equalsIgnoreCase("null")){
							S.prefs.setLastNewsFetch(mContext, Long.parseLong(handle.user.getLastAccessNews()));
						}
						
						if(handle.user.getLastAccessInbox() != null && !handle.user.getLastAccessInbox().isEmpty() && !handle.user.getLastAccessInbox().equalsIgnoreCase("null")){
							S.prefs.setLastPushFetch(mContext, Long.parseLong(handle.user.getLastAccessInbox()));
						}
						
						// The temporary user is cleared only after the real user has been cached.
						Session.get().setTempUser(null);
						
						// Any exception while getting or registering the token is caught and
						// ignored, so the MainActivity start below still runs.
						try{
							String token = FirebaseInstanceId.getInstance().getToken();
							if(token != null && !token.equals("")) PushService.register(mContext, token);
						}catch(Exception ex){
							
						}
						
						Intent intent = new Intent(mContext, MainActivity.class);
						startActivity(intent);
						// Finishing the hosting activity removes the login screen from the back
						// stack.
						getActivity().finish();
					}
					else{
						// account not yet active: continue with code verification
						((BaseFragmentActivity)getActivity()).replaceMiddleFragment(EnterCodeFragment.newInstance(true,emailText,handle.shouldvalidate, handle.user), false);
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
	}
	
	
	/**
	 * Opens an empty RegisterFragment, unlike the Facebook path, which prefills it.
	 */
	private void register(){
		((BaseFragmentActivity)getActivity()).replaceMiddleFragment(new RegisterFragment());
	}

	@Override
	public void GUI(Bundle savedInstanceState) {
		// Must exist before onActivityResult runs, since that method calls it with no null check.
		callbackManager = CallbackManager.Factory.create();
		
		email = (EditText)findViewById(R.id.etemail);
		password = (EditText)findViewById(R.id.etpassword);
		forgot = (TextView)findViewById(R.id.forgotpassword);
		loginbutton = (Button)findViewById(R.id.loginbutton);
		registerbutton = (Button)findViewById(R.id.registerloginbutton);
		
		password.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The Done key on the password field logs in without hiding the keyboard;
				// returning false leaves the key event to default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
		            login();
		        }
				return false;
			}
			
		});
		
		setViewListener(loginbutton);
		setViewListener(forgot);
		setViewListener(registerbutton);
	}

	@Override
	public int getContentView(Bundle savedInstanceState) {
		return R.layout.fragment_login;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.forgotpassword:
			forgotPassword();
			break;
		case R.id.loginbutton:
			// The keyboard is hidden before login when the button is used.
			hideSoftKeyboard();
			login();
			break;
		case R.id.registerloginbutton:
			register();
			break;
		}
	}
	
	private void hideSoftKeyboard(){
	    // With no focused view there is no window token to hide from, so nothing is done.
	    if(getActivity().getCurrentFocus()!=null){
	        InputMethodManager inputMethodManager =(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	        inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
	    }
	}
	@Override
	public void preGUI(Bundle savedInstanceState) {
		super.preGUI(savedInstanceState);

		// fall back to English when the device language is not supported
		String currentLang = mContext.getResources().getConfiguration().locale.getLanguage();
		// Example: a device set to "de" becomes "en", while "fr" is kept as is.
		if(!currentLang.equals("en") && !currentLang.equals("fr") && !currentLang.equals("ar") && !currentLang.equals("es")){
			currentLang = "en";
		}
		
		updateLanguage(currentLang);
	}
	
	private void updateLanguage(String lang){
		// A null current language counts as "en", so passing "en" then changes nothing; passing
		// "fr" while "en" is current calls updateLanguage.
		String oldLang = ((FeatureMultiLanguage)Foo.get(R.id.feature_multilanguage)).getCurrentLanguage();
		if(oldLang == null) oldLang = "en";
		if(!oldLang.equals(lang)){
			((FeatureMultiLanguage)Foo.get(R.id.feature_multilanguage)).updateLanguage(lang);
		}
	}
	@Override
	protected void prepareHeader(CustomHeader header) {
		// The login screen shows no header at all.
		header.hide();
	}

	@Override
	protected boolean changeHeader() {
		return true;
	}
	
	/**
	 * Package-private, made in GUI and used both to register the Facebook callback and in
	 * onActivityResult.
	 */
	CallbackManager callbackManager;
	/**
	 * Kept as a field because the graph callback writes it and the nested petition listener reads
	 * it later.
	 */
	private String userFbMail;
	
	
	private void performFacebookLogin(){
		// The button is made in code, not taken from the layout, and performClick at the end
		// starts the Facebook login.
		LoginButton loginButton = new LoginButton(mContext);
		loginButton.setReadPermissions(Arrays.asList("public_profile, email"));
		loginButton.setFragment(this);
		loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>(){

			@Override
			public void onCancel() {
				
			}

			@Override
			public void onError(FacebookException error) {
				
			}

			@Override
			public void onSuccess(final LoginResult loginResult) {
				// Asks the Graph API for the logged-in user with the new access token; the
				// callback runs after executeAsync below.
				GraphRequest request = GraphRequest.newMeRequest(
						loginResult.getAccessToken(),
						new GraphRequest.GraphJSONObjectCallback(){
					@Override
					public void onCompleted(JSONObject object, GraphResponse response){
						try{
							// optString gives "" for a missing key; if object itself is null, the
							// exception is caught below and only printed.
							userFbMail = object.optString("email");
							final String firstname = object.optString("first_name");
							final String lastname = object.optString("last_name");
							final String gender = object.optString("gender");
							final String id = object.optString("id");
							if(userFbMail == null) userFbMail= "";
							// Sends the email, the Facebook user id and the access token string to
							// the server.
							p = Petition.fbLogin(mContext, userFbMail, id, loginResult.getAccessToken().getToken());
							p.setListener(new PetitionListener(getBaseActivity(), LoginFragment.this){
								
								@Override
								public void onSuccessfull(Object result) {
									super.onSuccessfull(result);
									
									UserHandler handle = (UserHandler)result;
									if(handle.user != null){
										// Profile is checked first, so a user without one goes to
										// registration even if active.
										if(handle.user.getProfile() == null){
											// no profile yet: complete registration with the Facebook data
											((BaseFragmentActivity)getActivity()).replaceMiddleFragment(RegisterFragment.newInstance(true, firstname, lastname, userFbMail, gender));
										} else if(handle.user.isActive() && handle.shouldvalidate <= 0){
											Cacher.get().setSerializable("user", handle.user);
											Cacher.get().set("fm_user_id", "" + handle.user.getId());
											FooSession.setUserid("" + handle.user.getId());
											
											S.prefs.setCounter(mContext, handle.user.getCounter() + 1);
											
											if(handle.user.getLastAccessNews() != null && !handle.user.getLastAccessNews().isEmpty() && !handle.user.getLastAccessNews().equalsIgnoreCase("null")){
												S.prefs.setLastNewsFetch(mContext, Long.parseLong(handle.user.getLastAccessNews()));
											}
											
											if(handle.user.getLastAccessInbox() != null && !handle.user.getLastAccessInbox().isEmpty() && !handle.user.getLastAccessInbox().equalsIgnoreCase("null")){
												S.prefs.setLastPushFetch(mContext, Long.parseLong(handle.user.getLastAccessInbox()));
											}
											
											// Only the Facebook path sets this flag.
											S.prefs.setFacebookLogin(mContext, true);
											
											Session.get().setTempUser(null);
											
											try{
												String token = FirebaseInstanceId.getInstance().getToken();
												if(token != null && !token.equals("")) PushService.register(mContext, token);
											}catch(Exception ex){
												 
											}
											
											Intent intent = new Intent(mContext, MainActivity.class);
											startActivity(intent);
											getActivity().finish();
										}
										else{
											((BaseFragmentActivity)getActivity()).replaceMiddleFragment(EnterCodeFragment.newInstance(true,userFbMail, handle.shouldvalidate, handle.user, true), false);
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
						}catch(Exception ex) {
							// Any failure while reading the reply or starting the petition ends
							// the flow here with nothing shown to the user.
							ex.printStackTrace();
						}
					}
					
				});
						
				Bundle parameters = new Bundle();
				// These fields match the keys read with optString in the callback.
				parameters.putString("fields", "id, first_name, last_name, email, gender");
				request.setParameters(parameters);
				request.executeAsync();
			}
	
		});
		loginButton.performClick();
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the Facebook SDK can finish a login started by the button; super
        // is called first.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
