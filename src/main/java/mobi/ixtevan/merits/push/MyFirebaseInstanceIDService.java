/*
 * Registers the device's Firebase token with the backend whenever Firebase reports a new token.
 * onTokenRefresh reads the current token and passes it to the static register. register builds a
 * push-registration request carrying the token and the notification preference, attaches a
 * listener and runs it. A successful response stores the returned device id and the update time in
 * preferences.
 */
package mobi.ixtevan.merits.push;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import mobi.ixtevan.fooloyalty.comm.json.handlers.PushRegistrationHandler;
import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.http.Inquiry;
import mobi.ixtevan.http.InquiryListener;
import mobi.ixtevan.http.TalabParser;
import mobi.ixtevan.merits.comm.Petition;
import mobi.ixtevan.merits.utils.S;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        register(this, refreshedToken);
    }


    /**
     * Returns false only when building or starting the request throws. A true result says nothing
     * of the server's answer, which arrives later in onRequestDone. The start and error callbacks
     * are empty, so a failed request leaves the stored preferences unchanged.
     */
    public static boolean register(final Context context, String id){
        boolean result = true;
        try{
            // The preference is sent as the string "1" when notifications are enabled and "0"
            // otherwise.
            String n = S.prefs.isNotificationEnabled(context) ? "1" : "0";
            FooPetition req = Petition.registerPush(context, id, n);
            req.setListener(new InquiryListener() {
                @Override
                public void onRequestStart(Inquiry inquiry) {
                }

                @Override
                public void onRequestError(Inquiry inquiry) {

                }

                @Override
                public void onRequestDone(Inquiry inquiry, TalabParser result) {
                    PushRegistrationHandler handler = (PushRegistrationHandler)result;
                    if(handler.isSuccessfull()){
                        S.prefs.setDeviceId(context, handler.getDeviceId());
                        S.prefs.setLastPushUpdate(context);
                    }
                }
            });
            req.run();
        } catch(Exception ex){
            result = false;
        }
        return result;
    }
}
