/*
 * Models one program entry decoded from JSON, optionally carrying a nested Brand, and orders
 * entries by their value field. The JSON constructor reads id with getInt and every other scalar
 * with opt* reads. It then builds the Brand only when the brand key holds an object. parseItems
 * turns a JSON array into a list of programs, toString gives the name for display, and compareTo
 * lets a list of programs be sorted by value in ascending order.
 */
package mobi.ixtevan.fooloyalty.comm.json.objects;

import java.io.Serializable;
import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;

import org.json.JSONException;

public class Program implements Serializable, Comparable<Program>{
	private static final String TAG_ID = "id";
	private static final String TAG_BRAND = "brand";
	private static final String TAG_BACK_COLOR = "background_color";
	private static final String TAG_BRAND_ID = "brand_id";
	private static final String TAG_CUSTOMER_VALUE = "customer_value";
	private static final String TAG_PROGRAM_ID = "program_id";
	private static final String TAG_VALUE = "value";
	private static final String TAG_PRICE = "price";
	private static final String TAG_ACTIVE = "active";
	private static final String TAG_NAME = "name";
	private static final String TAG_DISPLAY_NAME = "display_name";
	private static final String TAG_DESCRIPTION = "description";
	private static final String TAG_TERMS = "terms";
	private static final String TAG_WILL_EXPIRE = "will_expire";
	private static final String TAG_EXPIRY_DATE = "expirydate";
	private static final String TAG_TYPE = "type";
	
	private int id;
	private String backColor;
	private int brandid;
	private int customervalue;
	private int programid;
	private int value;
	private int price;
	private int active;
	private String name;
	private String displayName;
	private int willExpire;
	private long expirydate;
	private String description;
	private String terms;
	private String type;
	private Brand brand;
	
	/**
	 * id is the only scalar read with getInt; the remaining fields use opt* reads, and expirydate
	 * is read as a long.
	 */
	public Program(JSONObject headerJSON) throws JSONException {
		this.id = headerJSON.getInt(TAG_ID);
		this.brandid = headerJSON.optInt(TAG_BRAND_ID);
		this.customervalue = headerJSON.optInt(TAG_CUSTOMER_VALUE);
		this.programid = headerJSON.optInt(TAG_PROGRAM_ID);
		this.value = headerJSON.optInt(TAG_VALUE);
		this.price = headerJSON.optInt(TAG_PRICE);
		this.active = headerJSON.optInt(TAG_ACTIVE);
		this.name = headerJSON.optString(TAG_NAME);
		this.displayName = headerJSON.optString(TAG_DISPLAY_NAME);
		this.willExpire = headerJSON.optInt(TAG_WILL_EXPIRE);
		this.expirydate = headerJSON.optLong(TAG_EXPIRY_DATE);
		this.description = headerJSON.optString(TAG_DESCRIPTION);
		this.terms = headerJSON.optString(TAG_TERMS);
		this.type = headerJSON.optString(TAG_TYPE);
		this.backColor = headerJSON.optString(TAG_BACK_COLOR);
		
		// Both checks must pass: the key has to exist and optJSONObject has to return a non-null
		// object, otherwise brand stays null and getBrand returns null.
		if(headerJSON.has(TAG_BRAND)
				&& headerJSON.optJSONObject(TAG_BRAND) != null)
			this.brand = new Brand(headerJSON.optJSONObject(TAG_BRAND));
	}

	/**
	 * Leaves every field at its Java default, so strings and brand are null and numbers are 0
	 * until setters run.
	 */
	public Program() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getBrandid() {
		return brandid;
	}

	public void setBrandid(int brandid) {
		this.brandid = brandid;
	}

	public int getProgramid() {
		return programid;
	}

	public void setProgramid(int programid) {
		this.programid = programid;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getWillExpire() {
		return willExpire;
	}

	public void setWillExpire(int willExpire) {
		this.willExpire = willExpire;
	}

	public long getExpirydate() {
		return expirydate;
	}

	public void setExpirydate(long expirydate) {
		this.expirydate = expirydate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTerms() {
		return terms;
	}

	public void setTerms(String terms) {
		this.terms = terms;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getCustomervalue() {
		return customervalue;
	}

	public void setCustomervalue(int customervalue) {
		this.customervalue = customervalue;
	}

	public Brand getBrand() {
		return brand;
	}

	public void setBrand(Brand brand) {
		this.brand = brand;
	}

	public String getBackColor() {
		return backColor;
	}

	public void setBackColor(String backColor) {
		this.backColor = backColor;
	}

	/**
	 * Elements are decoded in order, and the first JSONException stops the loop after printing its
	 * trace. The programs decoded before that element are returned.
	 */
	public static ArrayList<Program> parseItems(JSONArray items)
	{
		ArrayList<Program> temp = new ArrayList<Program>();
		Program tempItem;
		try
		{
			int i = 0;
			while(i < items.length()){
				JSONObject c;
				c = items.getJSONObject(i);
				tempItem = new Program(c);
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
		
		Program []result =  new Program [temp.size()];
		result = temp.toArray(result);
		return temp;
	}
	
	/**
	 * Returns name, which is null for an instance made by the no-argument constructor before
	 * setName is called.
	 */
	public String toString(){
		return this.name;
	}

	/**
	 * Compares by value only: with values 5 and 2 the second program sorts first, and two programs
	 * of equal value compare as 0 even if their ids differ. A null argument throws
	 * NullPointerException at another.getValue().
	 */
	@Override
	public int compareTo(Program another) {
		return new Integer(value).compareTo(another.getValue());
	}
}
