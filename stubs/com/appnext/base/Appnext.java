// Stand-in for the Appnext SDK's start-up call: records that the SDK was started.
package com.appnext.base;

import android.content.Context;

public class Appnext {
	private static boolean started;

	public static void init(Context context) {
		started = context != null;
	}
}
