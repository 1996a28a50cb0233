/*
 * Holds an id, name and lang read from one JSON object, and turns a JSON array of such objects
 * into a list; Brand uses the list form for its regions and Branch the single form for its region.
 */
package mobi.ixtevan.fooloyalty.comm.json.objects;

import java.io.Serializable;
import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;

import org.json.JSONException;

public class AdvancedSearchItem  implements Serializable {

	private static final String TAG_ID = "id";
	private static final String TAG_LANG = "lang";
	private static final String TAG_NAME = "name";
	

	private String id;
	private String name;
	private String lang;
	
	public AdvancedSearchItem() {
		
	}
	
	/**
	 * All three values are read with optString, so this constructor does not itself require any of
	 * the keys to be present.
	 */
	public AdvancedSearchItem(JSONObject headerJSON) throws JSONException {

		this.id = headerJSON.optString(TAG_ID);
		this.name = headerJSON.optString(TAG_NAME);
		this.lang = headerJSON.optString(TAG_LANG);

	}


	/**
	 * @return the lang
	 */
	public String getLang() {
		return lang;
	}

	/**
	 * @param lang
	 *            the lang to set
	 */
	public void setLang(String lang) {
		this.lang = lang;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param text
	 *            the name to set
	 */
	public void setName(String text) {
		this.name = text;
	}


	public static ArrayList<AdvancedSearchItem> parseItems(JSONArray items) {
		ArrayList<AdvancedSearchItem> temp = new ArrayList<AdvancedSearchItem>();


		// The try wraps the whole loop, so a JSONException at element i stops parsing and the
		// elements 0 to i-1 are returned; unlike Brand.parseItems, only JSONException is caught
		// here.
		try {
			for (int i = 0; i < items.length(); i++) {
				JSONObject c = items.getJSONObject(i);

				AdvancedSearchItem tempItem = new AdvancedSearchItem(c);

				if (tempItem != null) {
					temp.add(tempItem);
				}			
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		AdvancedSearchItem dummy[] = new AdvancedSearchItem[temp.size()];
		dummy = temp.toArray(dummy);

		return temp;
	}
}
