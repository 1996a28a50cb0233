/*
 * Fills one list of AdvancedSearchItem from whichever of the "regions" or "subregions" arrays the
 * "response" object of a successful reply carries.
 */
package mobi.ixtevan.fooloyalty.comm.json.handlers;

import java.util.ArrayList;

import mobi.ixtevan.fooloyalty.comm.json.objects.AdvancedSearchItem;
import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;

public class RegionSubregionHandler extends BaseHandler {


    private static final String TAG_REGIONS = "regions";
    private static final String TAG_SUBREGIONS = "subregions";

    public ArrayList<AdvancedSearchItem> results;

    @Override
    public final void handleSuccess(JSONObject jsonObject) throws Exception {
        JSONObject jsonObjectResponse = jsonObject.getJSONObject("response");
        if (jsonObjectResponse.has(TAG_REGIONS)) {
            results = AdvancedSearchItem.parseItems(jsonObjectResponse.getJSONArray(TAG_REGIONS));
        }
        // This check runs after the regions check, so a reply holding both arrays ends with the
        // subregions list. A reply holding neither leaves results unchanged, which is null on a
        // new handler.
        if (jsonObjectResponse.has(TAG_SUBREGIONS)) {
            results = AdvancedSearchItem.parseItems(jsonObjectResponse.getJSONArray(TAG_SUBREGIONS));
        }
    }


}
