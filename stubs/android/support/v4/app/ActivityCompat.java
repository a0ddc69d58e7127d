// Stand-in for the Android support library's ActivityCompat: asks the platform for permissions.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {
	/**
	 * No fallback below API 23, unlike the library.
	 */
	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}
}
