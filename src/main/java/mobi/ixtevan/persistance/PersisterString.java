/*
 * Saves one String per file with Java object serialization and loads it back, as the Persister for
 * String values. Failures are printed, not thrown: read then gives null and write gives false.
 */
package mobi.ixtevan.persistance;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PersisterString implements Persister<String> {

	public static PersisterString get() {
		return new PersisterString();
	}

	@Override
	public String read(File f) {
		String ret = null;
		try (FileInputStream fis = new FileInputStream(f)) {
			ObjectInputStream ois = new ObjectInputStream(fis);
			// If the file holds an object that is not a String, this cast throws
			// ClassCastException, which is caught below, so the method returns null.
			ret = (String) ois.readObject();
			ois.close();
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public boolean write(File f, String obj) {
		try (FileOutputStream fos = new FileOutputStream(f)) {
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(obj);
			oos.flush();
			fos.flush();
			oos.close();
			fos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return false;
	}

}
