/*
 * Turns a successful search-options reply into two lists of AdvancedSearchItem, one for categories
 * and one for filters, both parsed from arrays under the reply's "response" object.
 */
package mobi.ixtevan.fooloyalty.comm.json.handlers;

import java.util.ArrayList;

import mobi.ixtevan.fooloyalty.comm.json.objects.AdvancedSearchItem;
import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;

public class AdvancedSearchHandler extends BaseHandler {

    private static final String TAG_FILTERS = "filters";
    private static final String TAG_CATEGORIES = "categories";

    public ArrayList<AdvancedSearchItem> categories;
    public ArrayList<AdvancedSearchItem> filters;

    @Override
    public final void handleSuccess(JSONObject jsonObject) throws Exception {

        JSONObject response = jsonObject.getJSONObject("response");

        // Categories are parsed first, so if parsing them throws, filters is left unassigned
        // because the exception leaves handleSuccess before the next line runs.
        categories = AdvancedSearchItem.parseItems(response.getJSONArray(TAG_CATEGORIES));
        filters= AdvancedSearchItem.parseItems(response.getJSONArray(TAG_FILTERS));

    }

}
