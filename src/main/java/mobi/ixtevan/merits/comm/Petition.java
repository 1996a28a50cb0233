/*
 * Adds a push-registration request to LoyaltyPetition; instances come only from static factories
 * because the constructor is private.
 */
package mobi.ixtevan.merits.comm;

import android.annotation.SuppressLint;
import android.content.Context;

import mobi.ixtevan.fooloyalty.comm.LoyaltyPetition;
import mobi.ixtevan.fooloyalty.comm.json.handlers.PushRegistrationHandler;
import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.http.TalabParser;
import mobi.ixtevan.merits.utils.S;

public class Petition extends LoyaltyPetition {


    private Petition(String url, TalabParser<String> parser, int method, boolean cache) {
        super(url, parser, method, cache);
    }

    /**
     * prepare(context) runs before the server address is read. The returned petition carries the
     * token and activation flag as parameters and is not run here, so the caller must run it.
     */
    @SuppressLint("InlinedApi")
    public static FooPetition registerPush(Context context, String token, String activated) {
        prepare(context);

        FooPetition petition = get(getServer() + "push/register", new PushRegistrationHandler(),false);
        petition.addParam("token",token);
        petition.addParam("activated",activated);

        S.prefs.getDeviceId(context);

        return petition;
    }
}
