/*
 * Shows the settings screen: a language picker, a push-notification switch, a mute switch and the
 * app version label. GUI loads the stored preferences into each row's selected state and sends
 * clicks to onClick, which opens the language dialog or calls mutePress or notifPress. Picking a
 * new language updates the multi-language feature and then rebuilds the cache around the kept
 * user, user id and session. The notification switch is flipped locally first and then sent to the
 * server, and the listener restores the old value if the request errors or the server rejects it.
 */
package mobi.ixtevan.merits.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.cache.Policy;
import mobi.ixtevan.fooloyalty.comm.json.handlers.PushRegistrationHandler;
import mobi.ixtevan.fooloyalty.comm.json.objects.User;
import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.FooSession;
import mobi.ixtevan.framework.feature.language.FeatureMultiLanguage;
import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.http.Inquiry;
import mobi.ixtevan.http.InquiryListener;
import mobi.ixtevan.http.TalabParser;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.Session;
import mobi.ixtevan.merits.base.BaseFragment;
import mobi.ixtevan.merits.comm.Petition;
import mobi.ixtevan.merits.utils.CustomHeader;
import mobi.ixtevan.merits.utils.S;

public class SettingsFragment extends BaseFragment{

	/**
	 * Row views bound in GUI; each row's selected state shows the matching stored flag.
	 */
	private RelativeLayout changelanguage,notifsbutton,mutebutton;
	private TextView appversion;
	
	
	@Override
	public int getContentView(Bundle savedInstanceState) {
		return R.layout.fragment_settings;
	}

	@Override
	public void GUI(Bundle savedInstanceState) {
		changelanguage=(RelativeLayout)findViewById(R.id.languagebutton);
		notifsbutton=(RelativeLayout)findViewById(R.id.notifsbutton);
		mutebutton=(RelativeLayout)findViewById(R.id.mutebutton);
		appversion=(TextView)findViewById(R.id.appversion);
		
		// Selected state comes from stored preferences, so the rows show what was saved on earlier
		// visits.
		notifsbutton.setSelected(S.prefs.isNotificationEnabled(mContext));
		mutebutton.setSelected(S.prefs.isMuteApp(mContext));
		appversion.setText(S.utils.getVersion(mContext).versionName);
		setViewListener(changelanguage);
		setViewListener(notifsbutton);
		setViewListener(mutebutton);
	}

	@Override
	protected boolean changeHeader() {
		return true;
	}

	@Override
	protected void prepareHeader(CustomHeader header) {
		header.setTitle(getResources().getString(R.string.settings));
		// Inflates the back layout into the header's left slot; both it and the header route their
		// clicks to this fragment's onClick.
		LayoutInflater mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = mInflater.inflate(R.layout.header_back_left, null);
		header.setCustomLeftView(customView);
		setViewListener(customView);
		header.setListener(this);
		header.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.languagebutton:
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			// langsen holds language codes parallel to the display names in langs, so the dialog's
			// which index picks the code in the same slot.
			final String[] langsen = new String[3];
			String[] langs = new String[3];
			int index=0;
			String currentlang=((FeatureMultiLanguage)Foo.get(R.id.feature_multilanguage)).getCurrentLanguage();
			// A null current language counts as English, the same default updateLanguage uses.
			if(currentlang==null)
				currentlang="en";			
			// offer every supported language except the current one
			for(int i=0;i<4;i++){
				String toadd="";
				String lan="";
				switch (i) {
				case 0:
					toadd=getResources().getString(R.string.english);
					lan="en";
					break;
				case 1:
					toadd=getResources().getString(R.string.arabic);
					lan="ar";
					break;
				case 2:
					toadd=getResources().getString(R.string.french);
					lan="fr";
					break;
				case 3:
					toadd=getResources().getString(R.string.spanish);
					lan="es";
					break;
				default:
					break;
				}
				// Each language other than the current one goes into the next free slot; e.g. with
				// current "ar" the slots get English/en, French/fr and Spanish/es in that order.
				if(!currentlang.equals(lan)){
					langs[index]=toadd;
					langsen[index]=lan;
					index++;
				}
			}
			builder.setItems(langs, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Runs when a row is tapped; langsen is final so this anonymous listener can
					// read it.
					updateLanguage(langsen[which]);
				}
			});
			AlertDialog dialog=builder.create();
			dialog.show();
			break;
		case R.id.mutebutton:
			mutePress();
			break;
		case R.id.notifsbutton:
			notifPress();
			break;
		case R.id.backbutton:
			getActivity().onBackPressed();
			break;
		default:
			break;
		}
	}

	private void mutePress() {
		// Toggles the stored mute flag and reads it back for the row, so the display matches what
		// was saved.
		S.prefs.setMuteApp(mContext, !S.prefs.isMuteApp(mContext));
		mutebutton.setSelected(S.prefs.isMuteApp(mContext));
	}

	/**
	 * Applies lang only when it differs from the current language (null counted as "en"), so the
	 * cache is rebuilt only on a real change.
	 */
	private void updateLanguage(String lang) {
		String oldLang=((FeatureMultiLanguage)Foo.get(R.id.feature_multilanguage)).getCurrentLanguage();
		if(oldLang==null)
			oldLang="en";
		if(!oldLang.equals(lang)){
			((FeatureMultiLanguage)Foo.get(R.id.feature_multilanguage)).updateLanguage(lang);
			clearCacher();
		}
	}

	// Empties the cache but keeps the user, user id and session
	private void clearCacher() {
		// All three kept values must be read before empty(), which would otherwise discard them.
		User currentUser=(User)Cacher.get().getSerializable("user", Policy.Factory.AlwaysUseCache());
		String fmUserId=Cacher.get().get("fm_user_id", Policy.Factory.AlwaysUseCache());
		Session currentSession=(Session)Cacher.get().getSerializable("session", Policy.Factory.AlwaysUseCache());
		Cacher.get().empty();
		Cacher.get().setSerializable("user",currentUser);
		Cacher.get().set("fm_user_id",fmUserId);
		// The session user id is reset from the same saved value so it matches the restored cache
		// entry.
		FooSession.setUserid(fmUserId);
		Cacher.get().setSerializable("session", currentSession);
	}

	private void notifPress() {
		// original is the value before the toggle; the listener writes it back when the change
		// fails.
		final boolean original=S.prefs.isNotificationEnabled(mContext);
		S.prefs.setNotificationEnabled(mContext, !S.prefs.isNotificationEnabled(mContext));
		notifsbutton.setSelected(S.prefs.isNotificationEnabled(mContext));
		// Sends the Firebase token with "1" if notifications are now enabled and "0" if disabled.
		FooPetition request=Petition.registerPush(mContext, FirebaseInstanceId.getInstance().getToken(), S.prefs.isNotificationEnabled(mContext)?"1":"0");
		request.setListener(new InquiryListener<String>() {
			
			private Context context;
			
			@Override
			public void onRequestStart(Inquiry<String> inquiry) {
				// Captures the application context at start so the later callbacks can write
				// preferences without going through the fragment.
				context=getActivity().getApplicationContext();
			}
			
			@Override
			public void onRequestError(Inquiry<String> inquiry) {
				// On a request error the preference and the row go back to original; the row is
				// touched only if it was bound.
				S.prefs.setNotificationEnabled(context, original);
				if(notifsbutton!=null)
					notifsbutton.setSelected(original);
			}
			
			@Override
			public void onRequestDone(Inquiry<String> inquiry,
					TalabParser<String> result) {
				// The result is handled only while the fragment is added; otherwise the toggled
				// preference stays as set.
				if(isAdded()){
					PushRegistrationHandler handler=(PushRegistrationHandler)result;
					// On success the server's device id and the update time are stored; on
					// rejection the toggle is reverted as in onRequestError.
					if(handler.isSuccessfull()){
						S.prefs.setPushDeviceId(context, handler.getDeviceId());
						S.prefs.setLastPushUpdate(context);
					}else{
						S.prefs.setNotificationEnabled(context, original);
						if(notifsbutton!=null)
							notifsbutton.setSelected(original);
					}
				}
			}
		});
		request.run();
	}

}
