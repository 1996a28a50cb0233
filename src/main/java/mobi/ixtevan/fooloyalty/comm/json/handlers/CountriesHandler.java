/*
 * Converts the "countries" array inside the "response" object of a successful reply into Country
 * objects via Country.parseItems and stores the list in the public countries field.
 */
package mobi.ixtevan.fooloyalty.comm.json.handlers;

import java.util.ArrayList;

import mobi.ixtevan.fooloyalty.comm.json.objects.Country;
import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;

public class CountriesHandler extends BaseHandler {

    private static final String TAG_COUNTRIES = "countries";
    public ArrayList<Country> countries;

    @Override
    public final void handleSuccess(JSONObject jsonObject) throws Exception {
        countries = Country.parseItems(jsonObject.getJSONObject("response").getJSONArray(TAG_COUNTRIES));
    }
}
