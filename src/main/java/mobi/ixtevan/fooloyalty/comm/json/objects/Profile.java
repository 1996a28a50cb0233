package mobi.ixtevan.fooloyalty.comm.json.objects;

import java.io.Serializable;

import mobi.ixtevan.http.json.JSONObject;

import org.json.JSONException;

/**
 * The personal data of a User, nested under its "profile" key.
 */
public class Profile implements Serializable {

	private static final String TAG_TITLE = "title";
	private static final String TAG_FNAME = "fname";
	private static final String TAG_LNAME = "lname";
	private static final String TAG_PHONE = "phone";
	private static final String TAG_DOB = "dob";
	private static final String TAG_IMAGE = "image";
	private static final String TAG_COUNTRY_ID = "country_id";
	private static final String TAG_FULLNAME = "fullname";
	/**
	 * The country's dialing code, shown in front of the phone number.
	 */
	private static final String TAG_COUNTRY_CODE = "country_code";

	private String title;
	private String fname;
	private String lname;
	private String phone;
	private String dob;
	private String image;
	private int countryid;
	private String fullname;
	private String countryCode;

	/**
	 * Leaves every string null and countryid 0; fill them through the setters.
	 */
	public Profile() {
	}

	/**
	 * Every key is read with an opt call, so no single key is required. A missing or null string
	 * gives "", a missing country_id gives 0.
	 */
	public Profile(JSONObject headerJSON) throws JSONException {
		this.title = headerJSON.optString(TAG_TITLE);
		this.fname = headerJSON.optString(TAG_FNAME);
		this.lname = headerJSON.optString(TAG_LNAME);
		this.phone = headerJSON.optString(TAG_PHONE);
		this.dob = headerJSON.optString(TAG_DOB);
		this.image = headerJSON.optString(TAG_IMAGE);
		this.countryid = headerJSON.optInt(TAG_COUNTRY_ID);
		this.fullname = headerJSON.optString(TAG_FULLNAME);
		this.countryCode = headerJSON.optString(TAG_COUNTRY_CODE);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getLname() {
		return lname;
	}

	public void setLname(String lname) {
		this.lname = lname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDob() {
		return dob;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}

	public String getImage() {
		return image;
	}

	public int getCountryid() {
		return countryid;
	}

	public void setCountryid(int countryid) {
		this.countryid = countryid;
	}

	public String getFullname() {
		return fullname;
	}

	/**
	 * The dialing code, not the ISO code.
	 */
	public String getCountryCode() {
		return countryCode;
	}
}
