/*
 * Reads app configuration from a successful reply. Top-level flags, a feedback URL and body, and a
 * brand id come from the "response" object. An Android version and a force-update flag come from
 * an optional nested "configuration" object. The results land in public fields that callers read
 * after handleSuccess returns, and error replies are handed to BaseHandler unchanged.
 */
package mobi.ixtevan.fooloyalty.comm.json.handlers;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;

public class ConfigHandler extends BaseHandler {

    private static final String TAG_STATUS = "status";
    private static final String TAG_SHOW_FEEDBACK = "show_feedback_msg";
    private static final String TAG_FEEDBACK_URL = "feedback_url";
    private static final String TAG_BRAND_ID = "brand_id";
    private static final String TAG_FEEDBACK_BODY = "feedback_body";
    private static final String TAG_CONFIG = "configuration";
    private static final String TAG_SHOW_NEARBY = "show_nearby";
    private static final String TAG_SHOW_NEWSFEEDS= "show_newsfeed";

    private static final String TAG_ANDROID_VERSION = "version_android" ;
    private static final String TAG_ANDROID_FORCE ="force_update_android";



    public String status;
    public int showFeedback;
    public String feedbackUrl;
    public int brandId;
    public String feedbackBody;
    public int showNearby;
    public int showNewsFeeds;

    /**
     * Starts at 0 and stays 0 when the reply has no configuration object, as does forceUpdate,
     * which keeps the int default.
     */
    public float androidVersion=0;
    public int forceUpdate;



    @Override
    public final void handleSuccess(JSONObject jsonObject) throws Exception {
        JSONObject jsonObjectResponse = jsonObject.getJSONObject("response");
       status =  jsonObjectResponse.optString(TAG_STATUS);
       showFeedback =  jsonObjectResponse.optInt(TAG_SHOW_FEEDBACK);
        feedbackUrl =  jsonObjectResponse.optString(TAG_FEEDBACK_URL);
        brandId = jsonObjectResponse.optInt(TAG_BRAND_ID);
        feedbackBody= jsonObjectResponse.optString(TAG_FEEDBACK_BODY);
        showNearby= jsonObjectResponse.optInt(TAG_SHOW_NEARBY);
        showNewsFeeds=  jsonObjectResponse.optInt(TAG_SHOW_NEWSFEEDS);

        // The nested object is read only when the key exists and holds an object, so a missing or
        // non-object value leaves androidVersion and forceUpdate at their previous values.
        if (jsonObjectResponse.has(TAG_CONFIG) && jsonObjectResponse.optJSONObject(TAG_CONFIG)!=null){
            JSONObject jsonObjectConfig = jsonObjectResponse.optJSONObject(TAG_CONFIG);
            // Both values are fetched as strings and parsed by hand. A value that Float.parseFloat
            // or Integer.parseInt cannot read raises NumberFormatException, which leaves
            // handleSuccess because it declares throws Exception, and forceUpdate is then not set.
            androidVersion = Float.parseFloat(jsonObjectConfig.optString(TAG_ANDROID_VERSION));
            forceUpdate = Integer.parseInt(jsonObjectConfig.optString(TAG_ANDROID_FORCE));
        }
    }

    @Override
    public void handleError(JSONObject jsonObject, String errorType, String description) throws Exception {
        super.handleError(jsonObject, errorType, description);
    }
}
