/*
 * Parses the "brands" array inside the "response" object of a successful reply into Brand objects
 * and exposes them through the public brands list.
 */
package mobi.ixtevan.fooloyalty.comm.json.handlers;

import java.util.ArrayList;

import mobi.ixtevan.fooloyalty.comm.json.objects.Brand;
import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;

public class BrandsLoyaltyHandler extends BaseHandler {

    private static final String TAG_BRANDS = "brands";

    public ArrayList<Brand> brands ;

    @Override
    public final void handleSuccess(JSONObject jsonObject) throws Exception {
        brands= Brand.parseItems(jsonObject.getJSONObject("response").getJSONArray(TAG_BRANDS));
    }

}
