// Stand-in for the Facebook SDK's setup (its servers are out of reach here): each call only logs
// its name and argument.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
	private static final String TAG = "FacebookSdk";

	public static void sdkInitialize(Context applicationContext) {
		Log.i(TAG, "sdkInitialize(" + applicationContext + ")");
	}

	public static void setIsDebugEnabled(boolean enabled) {
		Log.i(TAG, "setIsDebugEnabled(" + enabled + ")");
	}
}
