// Stand-in for the Facebook SDK's setup (its servers are out of reach here): each call logs its
// name and argument, and sdkInitialize keeps the application context for the SDK's requests.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
	private static final String TAG = "FacebookSdk";
	private static Context context;

	public static void sdkInitialize(Context applicationContext) {
		Log.i(TAG, "sdkInitialize(" + applicationContext + ")");
		context = applicationContext;
	}

	public static Context getApplicationContext() {
		return context;
	}

	public static void setIsDebugEnabled(boolean enabled) {
		Log.i(TAG, "setIsDebugEnabled(" + enabled + ")");
	}
}
