/*
 * Builds a single BrandInfo from the whole "response" object of a successful reply and keeps it in
 * brandinfo, while error replies go straight to BaseHandler.
 */
package mobi.ixtevan.fooloyalty.comm.json.handlers;

import mobi.ixtevan.fooloyalty.comm.json.objects.BrandInfo;
import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;

public class BrandInfoHandler extends BaseHandler {

    private static final String TAG_BRANDS = "brands";

    public BrandInfo brandinfo;

    @Override
    public final void handleSuccess(JSONObject jsonObject) throws Exception {
        brandinfo = new BrandInfo(jsonObject.getJSONObject("response"));
    }

    /**
     * Overrides only to call super, so behaviour matches the base class.
     */
    @Override
    public void handleError(JSONObject jsonObject, String errorType, String description) throws Exception {
        super.handleError(jsonObject, errorType, description);
    }
}
