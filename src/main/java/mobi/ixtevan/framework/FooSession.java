/*
 * Keeps the current session token and user id as strings in the cache scope of FooSession; each
 * setter writes and commits one key, and each getter returns null when the key was never stored.
 */
package mobi.ixtevan.framework;

import java.io.Serializable;

import mobi.ixtevan.cache.Cacher;

public class FooSession implements Serializable {
	public static String getSession() {
		return Cacher.of(FooSession.class).getString("session", null);
	}

	public static String getUserid() {
		return Cacher.of(FooSession.class).getString("userid", null);
	}

	public static void setSession(String session) {
		Cacher.of(FooSession.class).edit().putString("session", session).commit();
	}

	public static void setUserid(String userid) {
		Cacher.of(FooSession.class).edit().putString("userid", userid).commit();
	}
}
