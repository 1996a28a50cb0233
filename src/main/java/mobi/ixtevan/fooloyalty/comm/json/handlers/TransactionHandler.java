/*
 * Parses the "transactions" array under the "response" object of a successful reply into a list of
 * Transaction objects stored in the public transactions field.
 */
package mobi.ixtevan.fooloyalty.comm.json.handlers;

import java.util.ArrayList;

import mobi.ixtevan.fooloyalty.comm.json.objects.Transaction;
import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;

public class TransactionHandler extends BaseHandler {


    private static final String TAG_TRANSACTIONS = "transactions";
    public ArrayList<Transaction> transactions;

    @Override
    public final void handleSuccess(JSONObject jsonObject) throws Exception {
        transactions = Transaction.parseItems(jsonObject.getJSONObject("response").getJSONArray(TAG_TRANSACTIONS));
    }


}
