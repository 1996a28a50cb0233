/*
 * Decodes one push notification record from JSON and turns an array of these records into a list
 * through parseItems. id and date sit at the top level, while type, paramid, message text and
 * brand are read from a nested object under the message key. The message key is therefore used
 * twice: once for the outer object and once for the text inside it.
 */
package mobi.ixtevan.fooloyalty.comm.json.objects;

import java.io.Serializable;
import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;

import org.json.JSONException;

public class PushData implements Serializable {
	private static final String TAG_ID = "id";
	private static final String TAG_TIMESTAMP = "date";
	private static final String TAG_MESSAGE = "message";
	private static final String TAG_BRAND = "brand";
	private static final String TAG_TYPE = "type";
	private static final String TAG_TRANSACTION_ID = "paramid";

	/**
	 * Starts at -1 and keeps that value whenever the constructor skips the nested message block.
	 */
	private int tid = -1;
	private int type;
	private String message;
	private int id;
	private long timestamp;
	private Brand brand;
	
	public PushData(JSONObject headerJSON) throws JSONException {
		
		this.id = headerJSON.optInt(TAG_ID);
		
		this.timestamp = headerJSON.optLong(TAG_TIMESTAMP);
		JSONObject pushdata = headerJSON.optJSONObject(TAG_MESSAGE);	
		// Without a nested message object, type stays 0 and message and brand stay null. When the
		// object exists, the Brand is built from whatever optJSONObject returns for brand, with no
		// presence check like the one in Program.
		if(pushdata != null)
		{
			this.type = pushdata.optInt(TAG_TYPE);
			this.tid = pushdata.optInt(TAG_TRANSACTION_ID);
			
			this.message = pushdata.optString(TAG_MESSAGE);
			this.brand = new Brand(pushdata.optJSONObject (TAG_BRAND));
		}

	}

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public Brand getBrand() {
		return brand;
	}

	public void setBrand(Brand brand) {
		this.brand = brand;
	}

	/**
	 * Stops at the first element that raises JSONException, printing it and returning the records
	 * decoded before it.
	 */
	public static ArrayList<PushData> parseItems(JSONArray items)
	{
		ArrayList<PushData> temp = new ArrayList<PushData>();
		PushData tempItem;
		try
		{
			int i = 0;
			while(i < items.length()){
				JSONObject c;
				c = items.getJSONObject(i);
				tempItem = new PushData(c);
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
		
		PushData []result =  new PushData [temp.size()];
		result = temp.toArray(result);
		return temp;
	}
	
	
}
