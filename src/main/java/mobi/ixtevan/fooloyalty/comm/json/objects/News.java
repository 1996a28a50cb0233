package mobi.ixtevan.fooloyalty.comm.json.objects;

import java.io.Serializable;
import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;

import org.json.JSONException;

/**
 * A news feed item. Items with event dates are also a brand's events (BrandInfo).
 */
public class News implements Serializable {

	private static final String TAG_ID = "id";
	private static final String TAG_BRAND_ID = "brand_id";
	private static final String TAG_DATE = "date";
	private static final String TAG_IMAGE = "image";
	private static final String TAG_DESCRIPTION = "description";
	private static final String TAG_EVENT_START_DATE = "event_start_date";
	private static final String TAG_EVENT_END_DATE = "event_end_date";
	private static final String TAG_BRAND = "brand";

	private int id;
	private int brandid;
	/**
	 * Epoch seconds.
	 */
	private long date;
	private String image;
	private String description;
	/**
	 * Both event dates are epoch seconds kept as text, "" when the item is not an event.
	 */
	private String eventStartDate;
	private String eventEndDate;
	private Brand brand;

	/**
	 * Every scalar uses an opt call. brand stays null unless the key holds an object.
	 */
	public News(JSONObject headerJSON) throws JSONException {
		this.id = headerJSON.optInt(TAG_ID);
		this.brandid = headerJSON.optInt(TAG_BRAND_ID);
		this.date = headerJSON.optLong(TAG_DATE);
		this.image = headerJSON.optString(TAG_IMAGE);
		this.description = headerJSON.optString(TAG_DESCRIPTION);
		this.eventStartDate = headerJSON.optString(TAG_EVENT_START_DATE);
		this.eventEndDate = headerJSON.optString(TAG_EVENT_END_DATE);

		if(headerJSON.has(TAG_BRAND)
				&& headerJSON.optJSONObject(TAG_BRAND) != null)
			this.brand = new Brand(headerJSON.getJSONObject(TAG_BRAND));
	}

	public int getId() {
		return id;
	}

	public int getBrandid() {
		return brandid;
	}

	/**
	 * @return the date in epoch seconds
	 */
	public long getDate() {
		return date;
	}

	public String getImage() {
		return image;
	}

	public String getDescription() {
		return description;
	}

	public String getEventStartDate() {
		return eventStartDate;
	}

	public String getEventEndDate() {
		return eventEndDate;
	}

	public Brand getBrand() {
		return brand;
	}

	/**
	 * Parses in array order. A JSONException stops the loop, but the items parsed before it are
	 * still returned.
	 */
	public static ArrayList<News> parseItems(JSONArray items)
	{
		ArrayList<News> temp = new ArrayList<News>();
		News tempItem;
		try
		{
			int i = 0;
			while(i < items.length()){
				JSONObject c;
				c = items.getJSONObject(i);
				tempItem = new News(c);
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

		return temp;
	}
}
