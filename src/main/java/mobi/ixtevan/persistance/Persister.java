package mobi.ixtevan.persistance;

import java.io.File;

/**
 * Reads and writes one value of type T per file.
 */
public interface Persister<T> {

	/**
	 * Returns null when the file is missing or can not be read as a T.
	 */
	T read(File f);

	/**
	 * Returns true only when the whole value was written.
	 */
	boolean write(File f, T obj);
}
