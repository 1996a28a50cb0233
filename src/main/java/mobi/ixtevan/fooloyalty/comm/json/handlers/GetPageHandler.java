/*
 * Copies the "title" and "content" values of the "response" object in a successful reply into the
 * public title and content fields, reading each with optString.
 */
package mobi.ixtevan.fooloyalty.comm.json.handlers;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;

public class GetPageHandler extends BaseHandler {

    private static final String TAG_TITLE = "title";
    private static final String TAG_CONTENT = "content";



    public String title;
    public String content;


    @Override
    public final void handleSuccess(JSONObject jsonObject) throws Exception {
        JSONObject response = jsonObject.getJSONObject("response");
        title = response.optString(TAG_TITLE);
        content = response.optString(TAG_CONTENT);

    }
}
