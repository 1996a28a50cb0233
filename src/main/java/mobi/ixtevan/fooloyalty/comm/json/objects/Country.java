/*
 * Holds one country record decoded from a JSON object and turns a JSON array of such objects into
 * a list through parseItems. The record has an identifier, ISO code, name, dialing code, region
 * and subregion naming labels, and a validate flag. The JSON constructor reads all seven keys
 * named by the TAG_ constants with opt* reads. The four-argument constructor fills only id, iso,
 * name and dialing code, and the getters and setters then give plain field access.
 */
package mobi.ixtevan.fooloyalty.comm.json.objects;

import java.io.Serializable;
import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;

import org.json.JSONException;

public class Country implements Serializable {
	/**
	 * Fixed so that serialized Country instances keep matching this class; change it only when the
	 * serialized form is meant to become incompatible.
	 */
	private static final long serialVersionUID = -4112426532595878724L;
	private static final String TAG_ID = "id";
	private static final String TAG_ISO = "country_code";
	private static final String TAG_COUNTRY = "name";
	private static final String TAG_CODE = "dialing_code";
	private static final String TAG_REGION_NAMING = "region_naming";
	private static final String TAG_SUBREGION_NAMING = "subregion_naming";
	private static final String TAG_SHOULD_VALIDATE = "should_validate";
	
	private String id;
	private String regionnaming;
	private String subregionnaming;
	private int shouldvalidate;
	private String iso;
	private String country;
	private String code;
	
	/**
	 * Leaves regionnaming and subregionnaming null and shouldvalidate 0, so callers that need
	 * those values must use the JSON constructor or the setters.
	 */
	public Country(String id, String iso2, String name, String code) {
		super();
		this.id = id;
		this.iso = iso2;
		this.country = name;
		this.code = code;
	}

	public Country(JSONObject headerJSON) throws JSONException {
		
		this.id = headerJSON.optString(TAG_ID);
		this.country = headerJSON.optString(TAG_COUNTRY);
		this.code = headerJSON.optString(TAG_CODE);
		this.iso = headerJSON.optString(TAG_ISO);
		this.regionnaming = headerJSON.optString(TAG_REGION_NAMING);
		this.subregionnaming = headerJSON.optString(TAG_SUBREGION_NAMING);
		this.shouldvalidate = headerJSON.optInt(TAG_SHOULD_VALIDATE);
	}

	public Country() {
	}
	
	public String getRegionnaming() {
		return regionnaming;
	}

	public void setRegionnaming(String regionnaming) {
		this.regionnaming = regionnaming;
	}

	public String getSubregionnaming() {
		return subregionnaming;
	}

	public void setSubregionnaming(String subregionnaming) {
		this.subregionnaming = subregionnaming;
	}

	public int getShouldvalidate() {
		return shouldvalidate;
	}

	public void setShouldvalidate(int shouldvalidate) {
		this.shouldvalidate = shouldvalidate;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
	

	public String getIso() {
		return iso;
	}

	public void setIso(String iso) {
		this.iso = iso;
	}

	/**
	 * Walks the array by index and wraps each element in a Country. A JSONException from any
	 * element ends the loop and is printed, and the list built so far is returned, so three good
	 * elements followed by a bad one give a list of three. A null array throws
	 * NullPointerException at items.length(), which this catch does not handle.
	 */
	public static ArrayList<Country> parseItems(JSONArray items)
	{
		ArrayList<Country> temp = new ArrayList<Country>();
		Country tempItem;
		try
		{
			int i = 0;
			while(i < items.length()){
				JSONObject c;
				c = items.getJSONObject(i);
				tempItem = new Country(c);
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
		
		Country []result =  new Country [temp.size()];
		result = temp.toArray(result);
		return temp;
	}
}
