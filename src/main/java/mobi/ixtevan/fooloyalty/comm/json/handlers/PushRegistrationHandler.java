/*
 * Parses the raw string body of a push-registration reply itself, implementing TalabParser instead
 * of extending BaseHandler, and exposes the outcome through isSuccessfull and getDeviceId.
 */
package mobi.ixtevan.fooloyalty.comm.json.handlers;

import mobi.ixtevan.http.Response;
import mobi.ixtevan.http.Talab;
import mobi.ixtevan.http.TalabParser;
import mobi.ixtevan.http.json.JSONObject;

public class PushRegistrationHandler implements TalabParser<String> {
    String deviceId ="";
    boolean success=false;
    @Override
    public void parse(Talab<String> talab, Response<String> stringResponse) throws Exception {
        JSONObject jsonObject = new JSONObject(stringResponse.response);
        JSONObject reply = jsonObject.optJSONObject("response");
        // Success requires a "response" object whose "status" is exactly "OK". In contrast,
        // deviceId is read from the top level of the reply, not from inside "response".
        success=reply != null && reply.optString("status").equals("OK");
        deviceId= jsonObject.optString("deviceid");
    }

    public boolean isSuccessfull() {
        return success;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
