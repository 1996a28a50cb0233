/*
 * Holds an account record decoded from JSON: identifiers, an active flag, a counter, email, last
 * login, last inbox and news access strings, and an optional nested Profile. The JSON constructor
 * reads the keys in the TAG_ constants. The getters and setters expose them, with isActive turning
 * the active number into a flag.
 */
package mobi.ixtevan.fooloyalty.comm.json.objects;

import java.io.Serializable;

import mobi.ixtevan.http.json.JSONObject;

import org.json.JSONException;

public class User implements Serializable{
	/**
	 * Leaves all fields at their defaults: ids and counter are 0, strings and profile are null,
	 * and isActive returns false.
	 */
	public User(){
		
	}
	private static final String TAG_ID = "id";
	private static final String TAG_CLIENT_ID = "client_id";
	private static final String TAG_APP_ID = "app_id";
	private static final String TAG_COUNTER = "code_counter";
	private static final String TAG_ACTIVE= "active";
	private static final String TAG_EMAIL= "email";
	private static final String TAG_LAST_LOGIN= "lastlogin";
	private static final String TAG_PROFILE= "profile";
	private static final String TAG_INBOX = "last_access_inbox";
	private static final String TAG_NEWS = "last_access_news";
	
	private int id;
	private int clientid;
	private int appid;
	private int active;
	private int counter;
	private String email;
	private String lastAccessInbox;
	private String lastAccessNews;
	private Profile profile;
	private String lastlogin;
	
	/**
	 * id, client_id, app_id, active, email and lastlogin use get* reads, while code_counter and
	 * the two last-access keys use opt* reads. profile is built only when its key exists and holds
	 * an object; otherwise it stays null.
	 */
	public User(JSONObject headerJSON) throws JSONException {
		this.id = headerJSON.getInt(TAG_ID);
		
		this.clientid = headerJSON.getInt(TAG_CLIENT_ID);
		this.appid = headerJSON.getInt(TAG_APP_ID);
		this.active = headerJSON.getInt(TAG_ACTIVE);
		this.counter = headerJSON.optInt(TAG_COUNTER);
		this.email = headerJSON.getString(TAG_EMAIL);
		this.lastlogin = headerJSON.getString(TAG_LAST_LOGIN);
		this.lastAccessInbox = headerJSON.optString(TAG_INBOX);
		this.lastAccessNews = headerJSON.optString(TAG_NEWS);
		
		if(headerJSON.has(TAG_PROFILE)
				&& headerJSON.optJSONObject (TAG_PROFILE) != null)
			this.profile =  new Profile(headerJSON.getJSONObject(TAG_PROFILE));
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getClientid() {
		return clientid;
	}

	public void setClientid(int clientid) {
		this.clientid = clientid;
	}

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	/**
	 * True only when active equals 1; 0 or any other number gives false.
	 */
	public boolean isActive() {
		return active == 1 ? true : false;
	}

	public void setActive(int active) {
		this.active = active;
	}



	public int getCounter() {
		return counter;
	}

	public void setCounter(int counter) {
		this.counter = counter;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getLastlogin() {
		return lastlogin;
	}

	public void setLastlogin(String lastlogin) {
		this.lastlogin = lastlogin;
	}

	public Profile getProfile() {
		return profile;
	}

	public void setProfile(Profile profile) {
		this.profile = profile;
	}

	/**
	 * Returns the string read from last_access_inbox unchanged; no date parsing happens here.
	 */
	public String getLastAccessInbox() {
		return lastAccessInbox;
	}

	public void setLastAccessInbox(String lastAccessInbox) {
		this.lastAccessInbox = lastAccessInbox;
	}

	public String getLastAccessNews() {
		return lastAccessNews;
	}

	public void setLastAccessNews(String lastAccessNews) {
		this.lastAccessNews = lastAccessNews;
	}
	
	

}
