/*
 * Decodes one loyalty set from a JSON object, reading all six TAG_ keys with get* calls, and
 * exposes them through getters and setters. It has no other constructor, so every instance starts
 * from JSON.
 */
package mobi.ixtevan.fooloyalty.comm.json.objects;

import java.io.Serializable;

import mobi.ixtevan.http.json.JSONObject;

import org.json.JSONException;

public class LoyaltySet implements Serializable {

	private static final String TAG_ID = "id";
	private static final String TAG_CORPORATE_ID = "corporate_id";
	private static final String TAG_POINT_EXPIRY_DURATION = "point_expiry_duration";
	private static final String TAG_NAME = "name";
	private static final String TAG_POINT_RATE = "point_rate";
	private static final String TAG_DOLLAR_RATE = "dollar_rate";
	
	private int id;
	private int corporateid;
	private int pointexpiryduration;
	private int pointrate;
	private int dollarrate;
	private String name;
	
	
	/**
	 * The keys are read in a fixed order; if any read throws, construction ends there and no
	 * instance is produced.
	 */
	public LoyaltySet(JSONObject headerJSON) throws JSONException {
		this.id = headerJSON.getInt(TAG_ID);
		this.corporateid = headerJSON.getInt(TAG_CORPORATE_ID);
		this.pointexpiryduration = headerJSON.getInt(TAG_POINT_EXPIRY_DURATION);
		this.pointrate = headerJSON.getInt(TAG_POINT_RATE);
		this.dollarrate = headerJSON.getInt(TAG_DOLLAR_RATE);
		this.name = headerJSON.getString(TAG_NAME);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCorporateid() {
		return corporateid;
	}

	public void setCorporateid(int corporateid) {
		this.corporateid = corporateid;
	}

	public int getPointexpiryduration() {
		return pointexpiryduration;
	}

	public void setPointexpiryduration(int pointexpiryduration) {
		this.pointexpiryduration = pointexpiryduration;
	}

	/**
	 * Reports the stored rate as a flag: true only when it equals 1, so 0 or 2 both give false,
	 * while setPointrate still takes the raw int.
	 */
	public boolean getPointrate() {
		return pointrate == 1 ? true : false;
	}

	public void setPointrate(int pointrate) {
		this.pointrate = pointrate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Unlike getPointrate, this returns the stored integer unchanged.
	 */
	public int getDollarrate() {
		return dollarrate;
	}

	public void setDollarrate(int dollarrate) {
		this.dollarrate = dollarrate;
	}



}
