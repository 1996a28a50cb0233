/*
 * Parses the "branches" array under "response" into Branch objects held in the public branches
 * field, and passes error replies unchanged to BaseHandler.
 */
package mobi.ixtevan.fooloyalty.comm.json.handlers;

import java.util.ArrayList;

import mobi.ixtevan.fooloyalty.comm.json.objects.Branch;
import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;

public class BranchesHandler extends BaseHandler {


    private static final String TAG_BRANCHES = "branches";
    public ArrayList<Branch> branches;

    @Override
    public final void handleSuccess(JSONObject jsonObject) throws Exception {
        branches = Branch.parseItems(jsonObject.getJSONObject("response").getJSONArray(TAG_BRANCHES));
    }

    /**
     * Only delegates to BaseHandler, so error handling is the same as in a handler that does not
     * override it.
     */
    @Override
    public void handleError(JSONObject jsonObject, String errorType, String description) throws Exception {
        super.handleError(jsonObject, errorType, description);
    }


}
