// Stand-in for Play services' availability check (not rebuilt here): always 0, available.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	/**
	 * Ignores the context; the real check inspects the device.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return 0;
	}
}
