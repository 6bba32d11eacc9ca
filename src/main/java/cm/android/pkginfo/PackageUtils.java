/*
 * Looks up installed package info through PackageManager, returning null instead of throwing when
 * the package is not found.
 */
package cm.android.pkginfo;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PackageUtils {

	private static final Logger logger = LoggerFactory.getLogger(PackageUtils.class);
	public static final Marker marker = new Marker() {
	};

	public static PackageInfo getPackageInfoOrNull(final PackageManager pm, final String pkgName, final int flag) {
		try {
			// NameNotFoundException is caught, so callers must check the result for null.
			return pm.getPackageInfo(pkgName, flag);
		}
		catch (final PackageManager.NameNotFoundException e) {
		}
		return null;
	}

	public interface Marker {
	}
}
