/*
 * Takes the "path" value from the "response" object of an upload reply and keeps it in the public
 * imageurl field, while error replies are passed unchanged to BaseHandler.
 */
package mobi.ixtevan.fooloyalty.comm.json.handlers;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;

public class UploadHandler extends BaseHandler {

    private static final String TAG_FILE_PATH = "path";

    public String imageurl;



    @Override
    public final void handleSuccess(JSONObject jsonObject) throws Exception {

        imageurl = jsonObject.getJSONObject("response").optString(TAG_FILE_PATH);
    }

    @Override
    public void handleError(JSONObject jsonObject, String errorType, String description) throws Exception {
        super.handleError(jsonObject, errorType, description);
    }
}
