/*
 * Saves one Java-serialized object per file and loads it back, as the Persister for Serializable
 * values. Errors are printed rather than thrown, so a failed read gives null and a failed write
 * gives false.
 */
package mobi.ixtevan.persistance;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PersisterSerializable implements Persister<Serializable> {

	public static PersisterSerializable get() {
		return new PersisterSerializable();
	}
	
	@Override
	public Serializable read(File f) {
		Serializable ret = null;
		try (FileInputStream fis = new FileInputStream(f)) {
			ObjectInputStream ois = new ObjectInputStream(fis);
			ret = (Serializable) ois.readObject();
			ois.close();
			fis.close();
		} catch (Exception e) {
			// Any Exception or Error, such as a missing file, a corrupt stream or an unknown
			// class, leaves ret as null.
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public boolean write(File f, Serializable obj) {
		try (FileOutputStream fos = new FileOutputStream(f)) {
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(obj);
			oos.flush();
			fos.flush();
			oos.close();
			fos.close();
			// True is returned only once writeObject and both flushes have finished without
			// throwing.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return false;
	}

}
