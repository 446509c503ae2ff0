package com.norsato.zuoche;

import java.io.File;

/**
 * Device checks made before the app serves the user. IndexPageActivity stops on a rooted device.
 */
public final class DeviceCheck {
	/** The usual places of an su binary on a rooted device. */
	static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su",
			"/system/su", "/system/bin/.ext/su", "/system/sd/xbin/su", "/data/local/su",
			"/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su", "/vendor/bin/su" };

	private DeviceCheck() {
	}

	/**
	 * True when an su binary is found in one of the usual paths, or the build is signed with
	 * test keys.
	 */
	public static boolean isRooted() {
		String tags = android.os.Build.TAGS;
		if (tags != null && tags.contains("test-keys")) {
			return true;
		}
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
