/*
 * Parses the "transaction" array under "response" with Transaction.parseItems, so even a single
 * transaction arrives as a list in the public transaction field. Error replies pass through to
 * BaseHandler unchanged.
 */
package mobi.ixtevan.fooloyalty.comm.json.handlers;

import java.util.ArrayList;

import mobi.ixtevan.fooloyalty.comm.json.objects.Transaction;
import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;

public class SingleTransactionHandler extends BaseHandler {
    private static final String TAG_TRANSACTIONS = "transaction";

    public ArrayList<Transaction> transaction;

    @Override
    public final void handleSuccess(JSONObject jsonObject) throws Exception {
        transaction = Transaction.parseItems(jsonObject.getJSONObject("response").getJSONArray(TAG_TRANSACTIONS));
    }

    /**
     * Only calls super, so error handling is inherited as is.
     */
    @Override
    public void handleError(JSONObject jsonObject, String errorType, String description) throws Exception {
        super.handleError(jsonObject, errorType, description);
    }

}
