/*
 * Reads the "banners" array from the "response" object of a successful reply and stores it, parsed
 * by Banner.parseItems, in the public banners list for callers to read.
 */
package mobi.ixtevan.fooloyalty.comm.json.handlers;

import java.util.ArrayList;

import mobi.ixtevan.fooloyalty.comm.json.objects.Banner;
import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;

public class BannersHandler extends BaseHandler {

    private static final String TAG_BANNERS = "banners";
    public ArrayList<Banner> banners;

    @Override
    public final void handleSuccess(JSONObject jsonObject) throws Exception {
        banners = Banner.parseItems(jsonObject.getJSONObject("response").getJSONArray(TAG_BANNERS));
    }
}
