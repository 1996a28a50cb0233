package mobi.ixtevan.fooloyalty.comm.json.objects;

import java.io.Serializable;
import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONObject;

import org.json.JSONException;

/**
 * Bundles a brand with its points, programs and, optionally, events.
 */
public class BrandInfo implements Serializable {
	private static final String TAG_PROGRAMS = "programs";
	private static final String TAG_POINTS = "points";
	private static final String TAG_EVENTS = "events";
	private static final String TAG_BRAND = "brand";


	private int points = -1;
	private ArrayList<News> events;
	private ArrayList<Program> programs;
	private Brand brand;
	

	public BrandInfo(JSONObject headerJSON) throws JSONException {

		// Programs and brand use get* calls, so if either fails to read, JSONException leaves the
		// constructor and no BrandInfo is built.
		this.points = headerJSON.optInt(TAG_POINTS);
		this.programs = Program.parseItems(headerJSON.getJSONArray(TAG_PROGRAMS));
		this.brand = new Brand(headerJSON.getJSONObject(TAG_BRAND));
		// Events are optional and stay null when the key is absent or does not hold an array.
		if(headerJSON.has(TAG_EVENTS) && headerJSON.optJSONArray(TAG_EVENTS)!=null)
			this.events = News.parseItems(headerJSON.optJSONArray(TAG_EVENTS));

	}

	/**
	 * @return the brand
	 */
	public Brand getBrand() {
		return brand;
	}

	/**
	 * @param brand
	 *            the brand to set
	 */
	public void setBrand(Brand brand) {
		this.brand = brand;
	}

	/**
	 * @return the points
	 */
	public int getPoints() {
		return points;
	}

	/**
	 * @param points
	 *            the points to set
	 */
	public void setPoints(int points) {
		this.points = points;
	}

	/**
	 * @return the programs
	 */
	public ArrayList<Program> getPrograms() {
		return programs;
	}

	/**
	 * @param programs
	 *            the programs to set
	 */
	public void setPrograms(ArrayList<Program> programs) {
		this.programs = programs;
	}
	
	/**
	 * @return the events
	 */
	public ArrayList<News> getEvents() {
		return events;
	}

	/**
	 * @param events
	 *            the events to set
	 */
	public void setEvents(ArrayList<News> events) {
		this.events = events;
	}
}
