/*
 * Builds the push registration GET request from values cached for FeaturePush, adding device and
 * user ids only when they are known; the returned petition is not sent until its caller runs it.
 */
package mobi.ixtevan.framework.feature.push.comm;

import android.content.Context;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.framework.FooDevice;
import mobi.ixtevan.framework.FooSession;
import mobi.ixtevan.framework.feature.push.FeaturePush;
import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.http.TalabParser;

public class PushPetition extends FooPetition {

	protected static String pushserver = "https://push.example/push/";

    public PushPetition(String url, TalabParser<String> parser, int method, boolean secret) {
        super(url, parser, method, secret);
    }

    /* Petitions */

	public static FooPetition registerPush(Context context) {
		// Sets the shared application context before the constructor needs it for the default
		// params.
		prepare(context);
		PushRegistrationHandler handler = new PushRegistrationHandler();
		// The base URL comes from the cached pushurl, falling back to pushserver.
		FooPetition petition = get(Cacher.of(FeaturePush.class).getString("pushurl", pushserver)
				+ "registerpush.php", handler, false);
		petition.addParam("token", Cacher.of(FeaturePush.class).getString("token", null));
		// Replaces the identical osversion value already put in by the default params.
		petition.addParam("osversion", android.os.Build.VERSION.RELEASE);
		petition.addParam("format", "json");
		// Sent as 1 or 0; activation is assumed when nothing is cached.
		petition.addParam("activated", Cacher.of(FeaturePush.class).getBoolean("active", true) ? 1 : 0);
		petition.addParam("application", Cacher.of(FeaturePush.class).getString("pushapp", "framework"));
        String deviceid = Cacher.of(FeaturePush.class).getString("deviceid", null);
        if (deviceid != null) {
            petition.addParam("deviceid", deviceid);
        }
        if (FooSession.getUserid() != null) {
            petition.addParam("userid", FooSession.getUserid());
        }
        if (FooDevice.getDeviceId() != null) {
            petition.addParam("fm_deviceid", FooDevice.getDeviceId());
        }
		return petition;
	}

}
