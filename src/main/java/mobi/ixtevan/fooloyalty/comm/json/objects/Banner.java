package mobi.ixtevan.fooloyalty.comm.json.objects;

import java.io.Serializable;
import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;

import org.json.JSONException;

/**
 * Unlike the other objects here, Banner reads every field with a get* call rather than opt*.
 */
public class Banner implements Serializable{

	private static final String TAG_ID = "id";
	private static final String TAG_COUNTRY_ID = "country_id";
	private static final String TAG_DURATION = "duration";
	private static final String TAG_URL = "url";
	private static final String TAG_IMAGE = "image";
	

	private int id;
	private int countryid;
	private int duration;
	
	private String url;
	private String image;
	

	/**
	 * Any key that fails to read throws JSONException out of this constructor, so no Banner is
	 * built from that object.
	 */
	public Banner(JSONObject headerJSON) throws JSONException {

		this.id = headerJSON.getInt(TAG_ID);
		this.countryid = headerJSON.getInt(TAG_COUNTRY_ID);
		this.duration = headerJSON.getInt(TAG_DURATION);
		this.url = headerJSON.getString(TAG_URL);
		this.image = headerJSON.getString(TAG_IMAGE);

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
	 * @return the duration
	 */
	public int getDuration() {
		return duration;
	}

	/**
	 * @param duration
	 *            the duration to set
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url
	 *            the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the image
	 */
	public String getImage() {
		return image;
	}

	/**
	 * @param lastlogin
	 *            the image to set
	 */
	public void setImage(String lastlogin) {
		this.image = lastlogin;
	}

	/**
	 * A JSONException from one banner stops the loop: that banner and every later one are dropped,
	 * and earlier ones are kept in array order. Only JSONException is caught, so a null array
	 * throws NullPointerException to the caller.
	 */
	public static ArrayList<Banner> parseItems(JSONArray items) {
		ArrayList<Banner> temp = new ArrayList<Banner>();


		try {
			for (int i = 0; i < items.length(); i++) {
				JSONObject c = items.getJSONObject(i);

				Banner tempItem = new Banner(c);

				if (tempItem != null) {
					temp.add(tempItem);
				}			
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		Banner dummy[] = new Banner[temp.size()];
		dummy = temp.toArray(dummy);

		return temp;
	}	
}
