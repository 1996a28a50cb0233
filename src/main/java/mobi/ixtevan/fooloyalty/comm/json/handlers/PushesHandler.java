/*
 * Reads the "inbox" array from the "response" object of a successful reply and parses it with
 * PushData.parseItems into the public pushes list. Unlike every other BaseHandler subclass here,
 * its handleSuccess is not final, so a subclass may override it.
 */
package mobi.ixtevan.fooloyalty.comm.json.handlers;

import java.util.ArrayList;

import mobi.ixtevan.fooloyalty.comm.json.objects.PushData;
import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;

public class PushesHandler extends BaseHandler {

    private static final String TAG_INBOX = "inbox";

    public ArrayList<PushData> pushes;

    @Override
    public void handleSuccess(JSONObject jsonObject) throws Exception {

        pushes = PushData.parseItems(jsonObject.getJSONObject("response").getJSONArray(TAG_INBOX));
    }

    @Override
    public void handleError(JSONObject jsonObject, String errorType, String description) throws Exception
    {
        super.handleError(jsonObject, errorType, description);
    }

}
