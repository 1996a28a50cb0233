package mobi.ixtevan.fooloyalty.comm.json.objects;

import java.io.Serializable;

import mobi.ixtevan.http.json.JSONObject;

import org.json.JSONException;

/**
 * The group a Brand belongs to, nested under its "group" key.
 */
public class Group implements Serializable {

	private static final String TAG_DISCOUNT = "discount";

	private Double discount;

	/**
	 * discount is read with a get call, so a missing or non-numeric value throws JSONException to
	 * the caller.
	 */
	public Group(JSONObject headerJSON) throws JSONException {
		this.discount = headerJSON.getDouble(TAG_DISCOUNT);
	}

	/**
	 * @return the group discount
	 */
	public Double getDiscount() {
		return discount;
	}
}
