package mobi.ixtevan.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;

import mobi.ixtevan.persistance.Persister;
import mobi.ixtevan.persistance.PersisterSerializable;
import mobi.ixtevan.persistance.PersisterString;

/**
 * Process-wide store of strings and serializable objects by key, one file per key in the app's
 * private "cacher" directory. Each entry keeps a Meta (size, date created, last access) in an
 * index, and every read is judged by a Policy against it. Strings and objects share one key space.
 * Separately, of() hands out plain per-class preferences, which empty() leaves alone.
 */
public class Cacher {

	private static final String DIRECTORY = "cacher";
	/**
	 * Name of the index preferences: one entry per key, "location|size|lastAccess|dateCreated".
	 * It can not clash with an of() name, which is a bare class name.
	 */
	private static final String INDEX = "mobi.ixtevan.cache.Cacher#index";

	private static Cacher instance = null;

	private Context context;
	private File directory;
	private SharedPreferences index;

	private Cacher(Context context) {
		this.context = context;
		this.directory = context.getDir(DIRECTORY, Context.MODE_PRIVATE);
		this.index = context.getSharedPreferences(INDEX, Context.MODE_PRIVATE);
	}

	/**
	 * Null until init has run.
	 */
	public static Cacher get() {
		return instance;
	}

	/**
	 * Repeated calls with the same application keep the first instance. Only another application
	 * (a new process state, as in a fresh test) gets a new one.
	 */
	public static synchronized void init(Context context) {
		Context application = context.getApplicationContext();
		if (instance == null || instance.context != application) {
			instance = new Cacher(application);
		}
	}

	/**
	 * Private preferences named after the class, e.g. "mobi.ixtevan.framework.FooSession".
	 */
	public static SharedPreferences of(Class<?> c) {
		return instance.context.getSharedPreferences(c.getName(), Context.MODE_PRIVATE);
	}

	/**
	 * Same name for the same key, and only hex digits, whatever the key holds.
	 */
	private static String location(String key) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			return String.format("%032x", new BigInteger(1, md5.digest(key.getBytes("UTF-8"))));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public synchronized void delete(String key) {
		Resource resource = find(key);
		if (resource != null) {
			new File(directory, resource.getLocation()).delete();
		}
		index.edit().remove(key).commit();
	}

	/**
	 * Removes every cached entry. The of() preferences are kept.
	 */
	public synchronized void empty() {
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		index.edit().clear().commit();
	}

	/**
	 * Null when the key is absent, the policy rejects the entry, or it does not hold a String.
	 */
	public String get(String key, Policy policy) {
		return read(key, policy, PersisterString.get());
	}

	/**
	 * Null when the key is absent, the policy rejects the entry, or it can not be read back.
	 */
	public Object getSerializable(String key, Policy policy) {
		return read(key, policy, PersisterSerializable.get());
	}

	/**
	 * A null content removes the key. Returns false when the file could not be written; the key is
	 * then removed too.
	 */
	public boolean set(String key, String content) {
		return write(key, content, PersisterString.get());
	}

	public boolean setSerializable(String key, Serializable content) {
		return write(key, content, PersisterSerializable.get());
	}

	private Resource find(String key) {
		String record = index.getString(key, null);
		if (record == null) {
			return null;
		}
		String[] fields = record.split("\\|");
		return new Resource(key, fields[0], Long.parseLong(fields[1]), Long.parseLong(fields[2]),
				Long.parseLong(fields[3]));
	}

	private synchronized <T> T read(String key, Policy policy, Persister<T> persister) {
		Resource resource = find(key);
		long now = System.currentTimeMillis();
		if (resource == null || !policy.canUse(resource, now)) {
			return null;
		}
		T content = persister.read(new File(directory, resource.getLocation()));
		// Only a read that serves the content counts as an access, so a rejected entry does not
		// become fresh again.
		if (content != null) {
			resource.setLastAccess(now);
			save(resource);
		}
		return content;
	}

	private void save(Resource resource) {
		index.edit().putString(resource.getResource(), resource.getLocation() + "|" + resource.getSize() + "|"
				+ resource.getLastAccess() + "|" + resource.getDateCreated()).commit();
	}

	private synchronized <T> boolean write(String key, T content, Persister<T> persister) {
		if (content == null) {
			delete(key);
			return true;
		}
		File file = new File(directory, location(key));
		if (!persister.write(file, content)) {
			delete(key);
			file.delete();
			return false;
		}
		long now = System.currentTimeMillis();
		save(new Resource(key, file.getName(), file.length(), now, now));
		return true;
	}
}
