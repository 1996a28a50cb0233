/*
 * Parses the push registration reply as JSON, recording whether its status equals success and the
 * returned deviceid.
 */
package mobi.ixtevan.framework.feature.push.comm;

import mobi.ixtevan.http.Response;
import mobi.ixtevan.http.Talab;
import mobi.ixtevan.http.TalabParser;
import mobi.ixtevan.http.json.JSONObject;

public class PushRegistrationHandler implements TalabParser<String> {

	String deviceId = "";
	boolean successful = false;

	public String getDeviceId() {
		return deviceId;
	}

	public boolean isSuccessfull() {
		return successful;
	}

	@Override
	public void parse(Talab<String> talab, Response<String> response)
			throws Exception {
		JSONObject resp = new JSONObject(response.response);
		// optString yields an empty string for a missing key, so a reply without status counts as
		// unsuccessful.
		successful = resp.optString("status").equals("success");
		deviceId = resp.optString("deviceid");
	}

}
