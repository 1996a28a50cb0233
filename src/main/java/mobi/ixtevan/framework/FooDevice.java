/*
 * Device identity helpers: a stored device id kept in the cache scope of FooDevice, and a computed
 * identifier taken from the platform's secure settings and, on older releases, telephony values.
 */
package mobi.ixtevan.framework;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.Serializable;
import java.util.UUID;

import mobi.ixtevan.cache.Cacher;

public class FooDevice implements Serializable {
	public static String getDeviceId() {
		return Cacher.of(FooDevice.class).getString("deviceid", null);
	}

	public static String getUniqueDeviceId(Context context) {
		final TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// Prefixing with an empty string turns a null setting into the text "null", so hashCode
		// below cannot fail on it.
		String androidId = ""
				+ Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return androidId;
		} else {
			String deviceId = ("" + tel.getDeviceId());
			String simNumber = ("" + tel.getSimSerialNumber());

			// The high 64 bits are androidId's hash sign-extended; the low 64 put deviceId's hash
			// in the upper half and simNumber's hash, masked against sign extension, in the lower
			// half, so a sim hash of -1 adds 0x00000000FFFFFFFF.
			UUID deviceUuid = new UUID(androidId.hashCode(), (simNumber.hashCode() & 0xffffffffL) | ((long) deviceId.hashCode() << 32));

			return deviceUuid.toString();
		}
	}

	public static void setDeviceId(String deviceId) {
		Cacher.of(FooDevice.class).edit().putString("deviceid", deviceId).commit();
	}
}
