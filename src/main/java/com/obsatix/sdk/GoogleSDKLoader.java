/*
 * Checks for Google Play services, which Google Play billing needs on the device.
 */
package com.obsatix.sdk;

import android.app.Activity;
import android.content.pm.PackageManager;

public class GoogleSDKLoader {
	private static final String GMS_PACKAGE = "com.google.android.gms";

	/**
	 * True when Google Play services is installed and enabled.
	 */
	public static boolean isGooglePlayServicesAvailable(Activity activity) {
		try {
			return activity.getPackageManager().getApplicationInfo(GMS_PACKAGE, 0).enabled;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
