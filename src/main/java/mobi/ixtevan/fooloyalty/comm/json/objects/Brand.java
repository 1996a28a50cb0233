/*
 * Models one brand record decoded from a JSON object: numeric ids and flags, contact and social
 * text, rates, currency, and a nested group, loyalty set, region list and branch list. The JSON
 * constructor reads every scalar first, then builds each nested part only when its key is present
 * with the right JSON type, leaving that field null otherwise. Regions go through
 * AdvancedSearchItem.parseItems and branches through Branch.parseItems, and since a Branch builds
 * a Brand from its own nested brand key, one response can hold brands inside branches inside
 * brands. Brand.parseItems turns a JSON array into a list by calling that constructor once per
 * element.
 */
package mobi.ixtevan.fooloyalty.comm.json.objects;

import java.io.Serializable;
import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;

import org.json.JSONException;

public class Brand implements Serializable {

	/**
	 * Key names looked up in the JSON object; each constant is read once by the JSON constructor,
	 * so changing a value changes which key that field is filled from.
	 */
	private static final String TAG_ID = "id";
	private static final String TAG_LOYALTY_SET_ID = "loyalty_set_id";
	private static final String TAG_CORPORATE_ID = "corporate_id";
	private static final String TAG_CATEGORY_ID = "category_id";
	private static final String TAG_COUNTRY_ID = "country_id";
	private static final String TAG_LEVEL = "level";
	private static final String TAG_IS_CUSTOMER = "is_customer";
	private static final String TAG_SPECIAL_GROUP = "special_group";
	private static final String TAG_WILL_EXPIRE_SOON = "will_expire_soon";
	private static final String TAG_POINTS_EXPIRY_DATE = "points_expiry_date";
	private static final String TAG_LASTVISIT = "lastvisit";
	private static final String TAG_BRANCHES = "branches";

	private static final String TAG_NAME = "name";
	private static final String TAG_EMAIL = "email";
	private static final String TAG_OWNER_FNAME = "owner_fname";
	private static final String TAG_OWNER_LNAME = "owner_lname";
	private static final String TAG_WEBSITE = "website";
	private static final String TAG_NOTE = "note";
	private static final String TAG_ALT_PHONE = "alt_phone";
	private static final String TAG_PHONE = "phone";
	/**
	 * The image field is filled from image_url, not from a key named image as Banner uses.
	 */
	private static final String TAG_IMAGE = "image_url";
	private static final String TAG_POINT_RATE = "point_rate";
	private static final String TAG_DOLLAR_RATE = "dollar_rate";

	private static final String TAG_BANNER_URL = "banner_url";
	private static final String TAG_FB_URL = "fb_url";
	private static final String TAG_TW_URL = "tw_url";
	private static final String TAG_IG_URL = "ig_url";
	private static final String TAG_DESCRIPTION = "description";
	private static final String TAG_LOYALTY_SET = "loyalty_set";
	private static final String TAG_GROUP = "group";
	private static final String TAG_CURRENCY = "currency";

	private static final String TAG_REDEEMABLE = "redeemable";
	
	private static final String TAG_CASHBACK = "cashback_loyalty";
	private static final String TAG_DISCOUNT = "discount_loyalty";
	private static final String TAG_REGIONS = "regions";

	private int id;
	/**
	 * Kept as a String, unlike the other ids, because it is read with optString; code comparing it
	 * with an int id has to convert it first.
	 */
	private String loyaltysetid;
	private int corporateid;
	private int categoryid;
	private int countryid;
	private int level;
	private int iscustomer;
	private int specialgroup;
	private int willexpiresoon;
	/**
	 * pointsexpirydate and lastvisit are read with optLong and stored as they arrive; the
	 * constructor does no conversion on them.
	 */
	private long pointsexpirydate;
	private long lastvisit;

	private String name;
	private String email;
	private String fname;
	private String lname;
	private String website;
	private String note;
	private String altphone;
	private String phone;
	private String image;
	/**
	 * pointRate and dollarRate are kept as the text read from JSON, so any arithmetic on them
	 * needs the caller to parse them.
	 */
	private String pointRate;
	private String dollarRate;
	private String bannerUrl;
	private String fbUrl;
	private String twUrl;
	private String igUrl;
	private String description;
	private String currency;
	
	/**
	 * Nested parts stay null when their key is absent or holds the wrong JSON type, and the
	 * no-argument constructor leaves them null too, so readers must null-check them.
	 */
	private LoyaltySet loyaltyset;
	private Group group;
	/**
	 * branches and regions hold whatever list the matching parseItems call returned; the getters
	 * hand out that same list, so changes made through a getter alter this Brand.
	 */
	private ArrayList<Branch> branches;
	private ArrayList<AdvancedSearchItem> regions;

	private int cashbackValue;
	private int discountValue;

	private int redeemable;

	/**
	 * Builds the brand in two passes over headerJSON: scalar fields through opt accessors, then
	 * the nested objects and arrays, each guarded by has() plus a non-null opt lookup.
	 */
	public Brand(JSONObject headerJSON) throws JSONException {

		this.id = headerJSON.optInt(TAG_ID);
		this.loyaltysetid = headerJSON.optString(TAG_LOYALTY_SET_ID);
		this.corporateid = headerJSON.optInt(TAG_CORPORATE_ID);
		this.categoryid = headerJSON.optInt(TAG_CATEGORY_ID);
		this.countryid = headerJSON.optInt(TAG_COUNTRY_ID);
		this.level = headerJSON.optInt(TAG_LEVEL);
		this.iscustomer = headerJSON.optInt(TAG_IS_CUSTOMER);
		this.specialgroup = headerJSON.optInt(TAG_SPECIAL_GROUP);
		this.willexpiresoon = headerJSON.optInt(TAG_WILL_EXPIRE_SOON);
		this.pointsexpirydate = headerJSON.optLong(TAG_POINTS_EXPIRY_DATE);
		this.lastvisit = headerJSON.optLong(TAG_LASTVISIT);

		this.name = headerJSON.optString(TAG_NAME);
		this.altphone = headerJSON.optString(TAG_ALT_PHONE);
		this.fname = headerJSON.optString(TAG_OWNER_FNAME);
		this.lname = headerJSON.optString(TAG_OWNER_LNAME);
		this.email = headerJSON.optString(TAG_EMAIL);
		this.website = headerJSON.optString(TAG_WEBSITE);
		this.note = headerJSON.optString(TAG_NOTE);
		this.phone = headerJSON.optString(TAG_PHONE);
		this.image = headerJSON.optString(TAG_IMAGE);
		this.pointRate = headerJSON.optString(TAG_POINT_RATE);
		this.dollarRate = headerJSON.optString(TAG_DOLLAR_RATE);


		this.bannerUrl = headerJSON.optString(TAG_BANNER_URL);
		this.fbUrl = headerJSON.optString(TAG_FB_URL);
		this.twUrl = headerJSON.optString(TAG_TW_URL);
		this.igUrl = headerJSON.optString(TAG_IG_URL);
		this.description = headerJSON.optString(TAG_DESCRIPTION);
		// cashbackValue is filled from the cashback_loyalty key and discountValue from
		// discount_loyalty, both as ints.
		this.cashbackValue = headerJSON.optInt(TAG_CASHBACK);
		this.discountValue = headerJSON.optInt(TAG_DISCOUNT);

		this.redeemable = headerJSON.optInt(TAG_REDEEMABLE);
		
		this.currency = headerJSON.optString(TAG_CURRENCY);

		// Both has() and a non-null optJSONObject are required before getJSONObject runs, so a
		// group key holding a non-object value leaves group null instead of reaching the Group
		// constructor.
		if(headerJSON.has(TAG_GROUP) && headerJSON.optJSONObject(TAG_GROUP)!=null)
			this.group = new Group(headerJSON.getJSONObject(TAG_GROUP));
		
		// Same guard as for group, so the LoyaltySet constructor is only handed a JSON object.
		if(headerJSON.has(TAG_LOYALTY_SET) && headerJSON.optJSONObject(TAG_LOYALTY_SET)!=null)
			this.loyaltyset = new LoyaltySet(headerJSON.getJSONObject(TAG_LOYALTY_SET));
		
		// A regions key holding a non-array leaves regions null; an array with a bad element
		// yields the regions parsed before it, because AdvancedSearchItem.parseItems catches the
		// JSONException itself.
		if(headerJSON.has(TAG_REGIONS) && headerJSON.optJSONArray(TAG_REGIONS)!=null)
			this.regions = AdvancedSearchItem.parseItems(headerJSON.optJSONArray(TAG_REGIONS));
		
		// Branch.parseItems catches any Exception and returns the branches built so far, so a
		// failure in one branch, including in its nested Brand, does not fail this constructor.
		// Example: if element 2 of five throws, branches holds only elements 0 and 1.
		if(headerJSON.has(TAG_BRANCHES) && headerJSON.optJSONArray(TAG_BRANCHES)!=null)
			this.branches = Branch.parseItems(headerJSON.optJSONArray(TAG_BRANCHES));
		

	}
	
	/**
	 * Leaves every int and long at 0 and every reference null; a Brand built here holds only what
	 * its setters later store.
	 */
	public Brand() {
		
	}
	
	/**
	 * @return the level
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * @param level
	 *            the level to set
	 */
	public void setLevel(int level) {
		this.level = level;
	}
	
	public long getLastvisit() {
		return lastvisit;
	}

	public void setLastvisit(long lastvisit) {
		this.lastvisit = lastvisit;
	}

	/**
	 * @return the image
	 */
	public String getImage() {
		return image;
	}

	/**
	 * @param image
	 *            the image to set
	 */
	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the loyaltysetid
	 */
	public String getLoyaltysetid() {
		return loyaltysetid;
	}

	/**
	 * @param loyaltysetid
	 *            the loyaltysetid to set
	 */
	public void setLoyaltysetid(String loyaltysetid) {
		this.loyaltysetid = loyaltysetid;
	}

	/**
	 * @return the corporateid
	 */
	public int getCorporateid() {
		return corporateid;
	}

	/**
	 * @param corporateid
	 *            the corporateid to set
	 */
	public void setCorporateid(int corporateid) {
		this.corporateid = corporateid;
	}

	/**
	 * @return the categoryid
	 */
	public int getCategoryid() {
		return categoryid;
	}

	/**
	 * @param categoryid
	 *            the categoryid to set
	 */
	public void setCategoryid(int categoryid) {
		this.categoryid = categoryid;
	}

	/**
	 * @return the countryid
	 */
	public int getCountryid() {
		return countryid;
	}

	/**
	 * @param countryid
	 *            the countryid to set
	 */
	public void setCountryid(int countryid) {
		this.countryid = countryid;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @param email
	 *            the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @return the fname
	 */
	public String getFname() {
		return fname;
	}

	/**
	 * @param fname
	 *            the fname to set
	 */
	public void setFname(String fname) {
		this.fname = fname;
	}

	/**
	 * @return the lname
	 */
	public String getLname() {
		return lname;
	}

	/**
	 * @param lname
	 *            the lname to set
	 */
	public void setLname(String lname) {
		this.lname = lname;
	}

	/**
	 * @return the website
	 */
	public String getWebsite() {
		return website;
	}

	/**
	 * @param website
	 *            the website to set
	 */
	public void setWebsite(String website) {
		this.website = website;
	}

	/**
	 * @return the note
	 */
	public String getNote() {
		return note;
	}

	/**
	 * @param note
	 *            the note to set
	 */
	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * @return the altphone
	 */
	public String getAltphone() {
		return altphone;
	}

	/**
	 * @param altphone
	 *            the altphone to set
	 */
	public void setAltphone(String altphone) {
		this.altphone = altphone;
	}

	/**
	 * @return the phone
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * @param phone
	 *            the phone to set
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}


	/**
	 * @return the group
	 */
	public Group getGroup() {
		return group;
	}

	/**
	 * @param group
	 *            the group to set
	 */
	public void setGroup(Group group) {
		this.group = group;
	}

	/**
	 * @return the iscustomer
	 */
	public int getIscustomer() {
		return iscustomer;
	}

	/**
	 * @param iscustomer
	 *            the iscustomer to set
	 */
	public void setIscustomer(int iscustomer) {
		this.iscustomer = iscustomer;
	}

	/**
	 * @return the specialgroup
	 */
	public int getSpecialgroup() {
		return specialgroup;
	}

	/**
	 * @param specialgroup
	 *            the specialgroup to set
	 */
	public void setSpecialgroup(int specialgroup) {
		this.specialgroup = specialgroup;
	}

	/**
	 * @return the willexpiresoon
	 */
	public int getWillexpiresoon() {
		return willexpiresoon;
	}

	/**
	 * @param willexpiresoon
	 *            the willexpiresoon to set
	 */
	public void setWillexpiresoon(int willexpiresoon) {
		this.willexpiresoon = willexpiresoon;
	}

	/**
	 * @return the pointsexpirydate
	 */
	public long getPointsexpirydate() {
		return pointsexpirydate;
	}

	/**
	 * @param pointsexpirydate
	 *            the pointsexpirydate to set
	 */
	public void setPointsexpirydate(long pointsexpirydate) {
		this.pointsexpirydate = pointsexpirydate;
	}

	/**
	 * @return the loyaltyset
	 */
	public LoyaltySet getLoyaltyset() {
		return loyaltyset;
	}

	/**
	 * Returns the dollar_rate value as unparsed text, in the same form as getPointRate.
	 */
	public String getDollarRate() {
		return dollarRate;
	}

	public void setDollarRate(String dollarRate) {
		this.dollarRate = dollarRate;
	}

	/**
	 * @param loyaltyset
	 *            the loyaltyset to set
	 */
	public void setLoyaltyset(LoyaltySet loyaltyset) {
		this.loyaltyset = loyaltyset;
	}

	public String getPointRate() {
		return pointRate;
	}

	public void setPointRate(String pointRate) {
		this.pointRate = pointRate;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	public String getFbUrl() {
		return fbUrl;
	}

	public void setFbUrl(String fbUrl) {
		this.fbUrl = fbUrl;
	}

	public String getTwUrl() {
		return twUrl;
	}

	public void setTwUrl(String twUrl) {
		this.twUrl = twUrl;
	}

	public String getIgUrl() {
		return igUrl;
	}

	public void setIgUrl(String igUrl) {
		this.igUrl = igUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public int getCashbackValue() {
		return cashbackValue;
	}

	public void setCashbackValue(int cashbackValue) {
		this.cashbackValue = cashbackValue;
	}

	public int getDiscountValue() {
		return discountValue;
	}

	public void setDiscountValue(int discountValue) {
		this.discountValue = discountValue;
	}

	public int getRedeemable() {
		return redeemable;
	}

	public void setRedeemable(int redeemable) {
		this.redeemable = redeemable;
	}

	/**
	 * Returns null when the JSON had no regions array or the no-argument constructor was used;
	 * otherwise it returns the stored list itself, not a copy.
	 */
	public ArrayList<AdvancedSearchItem> getRegions() {
		return regions;
	}

	public void setRegions(ArrayList<AdvancedSearchItem> regions) {
		this.regions = regions;
	}

	/**
	 * Returns null when no branches array was read; an empty branches array gives an empty list,
	 * since Branch.parseItems always returns a list.
	 */
	public ArrayList<Branch> getBranches() {
		return branches;
	}

	public void setBranches(ArrayList<Branch> branches) {
		this.branches = branches;
	}
	
	/**
	 * Builds one Brand per array element, in array order. Because the catch covers Exception
	 * around the whole loop, the first failing element ends the loop and the brands before it are
	 * returned, and a null items array gives an empty list through the caught
	 * NullPointerException.
	 */
	public static ArrayList<Brand> parseItems(JSONArray items) {
		ArrayList<Brand> temp = new ArrayList<Brand>();


		try {
			for (int i = 0; i < items.length(); i++) {
				JSONObject c = items.getJSONObject(i);

				Brand tempItem = new Brand(c);

				if (tempItem != null) {
					temp.add(tempItem);
				}			
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		Brand dummy[] = new Brand[temp.size()];
		dummy = temp.toArray(dummy);

		// The returned list is never null, only empty when nothing could be parsed.
		return temp;
	}	
}
