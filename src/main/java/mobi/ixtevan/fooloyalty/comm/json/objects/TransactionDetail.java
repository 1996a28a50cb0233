package mobi.ixtevan.fooloyalty.comm.json.objects;

import java.io.Serializable;
import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;

import org.json.JSONException;

/**
 * One line of a Transaction: punches, points, a redeemed item or a discount.
 */
public class TransactionDetail implements Serializable {

	/**
	 * One of punches, admin_punches, point_to_item, point_to_discount, earn, redeem, discount,
	 * admin_points, point_expiry.
	 */
	private static final String TAG_TYPE = "type";
	private static final String TAG_VALUE = "value";
	private static final String TAG_DISPLAY_NAME = "display_name";
	private static final String TAG_ITEM = "item";

	private String type;
	/**
	 * value and valueDouble both come from the value key; the double keeps a fraction, such as a
	 * discount percentage.
	 */
	private int value;
	private double valueDouble;
	private String displayName;
	private String item;

	/**
	 * Every key is read with an opt call. A missing value gives 0 for both forms.
	 */
	public TransactionDetail(JSONObject headerJSON) throws JSONException {
		this.type = headerJSON.optString(TAG_TYPE);
		this.value = headerJSON.optInt(TAG_VALUE);
		this.valueDouble = headerJSON.optDouble(TAG_VALUE, 0);
		this.displayName = headerJSON.optString(TAG_DISPLAY_NAME);
		this.item = headerJSON.optString(TAG_ITEM);
	}

	public String getType() {
		return type;
	}

	public int getValue() {
		return value;
	}

	public double getValueDouble() {
		return valueDouble;
	}

	/**
	 * For conversions this may hold "from|to".
	 */
	public String getDisplayName() {
		return displayName;
	}

	public String getItem() {
		return item;
	}

	/**
	 * Parses in array order. A JSONException stops the loop, but the details parsed before it are
	 * still returned. A null array gives an empty list.
	 */
	public static ArrayList<TransactionDetail> parseItems(JSONArray items)
	{
		ArrayList<TransactionDetail> temp = new ArrayList<TransactionDetail>();
		if(items == null)
			return temp;
		TransactionDetail tempItem;
		try
		{
			int i = 0;
			while(i < items.length()){
				JSONObject c;
				c = items.getJSONObject(i);
				tempItem = new TransactionDetail(c);
				if(tempItem != null)
				{
					temp.add(tempItem);
				}
				i++;
			}
		}
		catch(JSONException e){
			e.printStackTrace();
		}

		return temp;
	}
}
