package mobi.ixtevan.fooloyalty.comm.json.objects;

import java.io.Serializable;
import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;

import org.json.JSONException;

/**
 * A branch record: ids, contact fields, lat/lng and, optionally, its brand and region.
 */
public class Branch implements Serializable {

	private static final String TAG_ID = "id";
	private static final String TAG_OFFER = "offer";
	private static final String TAG_BRAND_ID = "brand_id";
	private static final String TAG_REGION_ID = "region_id";
	private static final String TAG_SUBREGION_ID = "subregion_id";
	private static final String TAG_OFFER_DESCRIPTION ="offer_description";
	private static final String TAG_LAT = "lat";
	private static final String TAG_LNG = "lng";
	private static final String TAG_ADDRESS = "address";
	private static final String TAG_DISTANCE = "distance";
	private static final String TAG_PHONE = "phone";
	private static final String TAG_EMAIL = "email";
	private static final String TAG_OPENING = "opening";
	private static final String TAG_CLOSING = "closing";
	
	
	private static final String TAG_BRAND = "brand";
	private static final String TAG_REGION = "region";


	private int id;
	private int offer;
	private int brandid;
	private int regionid;
	private int subregionid;
	/**
	 * These two are not read from JSON here, though Brand reads keys of the same name. They stay 0
	 * until their setters are called.
	 */
	private int willexpiresoon;
	private long pointsexpirydate;

	private String offerdescription;
	private String address;
	private String phone;
	private String email;
	private String opening;
	private String closing;
	
	private double lat;
	private double lng;

	private Brand brand;
	/**
	 * Kept as the string that was sent, not parsed into a number.
	 */
	private String distance;
	private AdvancedSearchItem region;
	
	

	/**
	 * Scalars are read with opt* calls. Brand and region are built only when the key holds a JSON
	 * object; otherwise they stay null, so callers of getBrand and getRegion must handle null.
	 */
	public Branch(JSONObject headerJSON) throws JSONException {

		this.id = headerJSON.optInt(TAG_ID);
		this.offer = headerJSON.optInt(TAG_OFFER);
		this.brandid = headerJSON.optInt(TAG_BRAND_ID);
		this.regionid = headerJSON.optInt(TAG_REGION_ID);
		this.subregionid = headerJSON.optInt(TAG_SUBREGION_ID);
		this.offerdescription = headerJSON.optString(TAG_OFFER_DESCRIPTION);
		this.lat = headerJSON.optDouble(TAG_LAT);
		this.lng = headerJSON.optDouble(TAG_LNG);
		this.address = headerJSON.optString(TAG_ADDRESS);
		this.distance = headerJSON.optString(TAG_DISTANCE);
		this.phone = headerJSON.optString(TAG_PHONE);
		this.email = headerJSON.optString(TAG_EMAIL);		
		this.opening = headerJSON.optString(TAG_OPENING);
		this.closing = headerJSON.optString(TAG_CLOSING);

		// A nested brand may carry its own branches array, which builds Branch objects again, so
		// parsing goes as deep as the JSON nests.
		if(headerJSON.has(TAG_BRAND) && headerJSON.optJSONObject(TAG_BRAND)!=null)
			this.brand = new Brand(headerJSON.optJSONObject(TAG_BRAND));
		
		if(headerJSON.has(TAG_REGION) && headerJSON.optJSONObject(TAG_REGION)!=null)
			this.region = new AdvancedSearchItem(headerJSON.optJSONObject(TAG_REGION));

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
	 * @return the offer
	 */
	public int getOffer() {
		return offer;
	}

	/**
	 * @param offer
	 *            the offer to set
	 */
	public void setOffer(int offer) {
		this.offer = offer;
	}


	/**
	 * @return the brandid
	 */
	public int getBrandid() {
		return brandid;
	}

	/**
	 * @param brandid
	 *            the brandid to set
	 */
	public void setBrandid(int brandid) {
		this.brandid = brandid;
	}


	/**
	 * @return the regionid
	 */
	public int getRegionid() {
		return regionid;
	}

	/**
	 * @param regionid
	 *            the regionid to set
	 */
	public void setRegionid(int regionid) {
		this.regionid = regionid;
	}

	/**
	 * @return the subregionid
	 */
	public int getSubregionid() {
		return subregionid;
	}

	/**
	 * @param subregionid
	 *            the subregionid to set
	 */
	public void setSubregionid(int subregionid) {
		this.subregionid = subregionid;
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
	 * @return the offerdescription
	 */
	public String getOfferdescription() {
		return offerdescription;
	}

	/**
	 * @param offerdescription
	 *            the offerdescription to set
	 */
	public void setOfferdescription(String offerdescription) {
		this.offerdescription = offerdescription;
	}


	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @param address
	 *            the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * @return the lat
	 */
	public double getLat() {
		return lat;
	}

	/**
	 * @param lat
	 *            the lat to set
	 */
	public void setLat(double lat) {
		this.lat = lat;
	}

	/**
	 * @return the lng
	 */
	public double getLng() {
		return lng;
	}

	/**
	 * @param lng
	 *            the lng to set
	 */
	public void setLng(double lng) {
		this.lng = lng;
	}


	public Brand getBrand() {
		return brand;
	}

	public void setBrand(Brand brand) {
		this.brand = brand;
	}

	/**
	 * @return the distance
	 */
	public String getDistance() {
		return distance;
	}

	/**
	 * @param distance
	 *            the distance to set
	 */
	public void setDistance(String distance) {
		this.distance = distance;
	}


	public AdvancedSearchItem getRegion() {
		return region;
	}

	public void setRegion(AdvancedSearchItem region) {
		this.region = region;
	}


	/**
	 * @return the phone
	 */
	public String getPhone() {
		return phone;
	}


	/**
	 * @param phone the phone to set
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}


	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}


	/**
	 * @param email the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}


	/**
	 * @return the opening
	 */
	public String getOpening() {
		return opening;
	}


	/**
	 * @param opening the opening to set
	 */
	public void setOpening(String opening) {
		this.opening = opening;
	}


	/**
	 * @return the closing
	 */
	public String getClosing() {
		return closing;
	}


	/**
	 * @param closing the closing to set
	 */
	public void setClosing(String closing) {
		this.closing = closing;
	}


	/**
	 * Catches any Exception, not just JSONException. The first failing element ends the loop and
	 * the earlier branches are returned in array order; a null array gives an empty list. When
	 * Brand calls this, such a failure leaves Brand with a partial list instead of an exception.
	 */
	public static ArrayList<Branch> parseItems(JSONArray items) {
		ArrayList<Branch> temp = new ArrayList<Branch>();


		try {
			for (int i = 0; i < items.length(); i++) {
				JSONObject c = items.getJSONObject(i);

				Branch tempItem = new Branch(c);

				if (tempItem != null) {
					temp.add(tempItem);
				}			
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		Branch dummy[] = new Branch[temp.size()];
		dummy = temp.toArray(dummy);

		return temp;
	}	
}
