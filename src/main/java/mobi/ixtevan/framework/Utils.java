package mobi.ixtevan.framework;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class Utils {

	private Utils() {
	}

	/**
	 * The package info of the running application. Never null: when the package manager does not
	 * know the package, an info with the package name and an empty version name is returned.
	 */
	public static PackageInfo getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			PackageInfo info = new PackageInfo();
			info.packageName = context.getPackageName();
			info.versionName = "";
			return info;
		}
	}
}
