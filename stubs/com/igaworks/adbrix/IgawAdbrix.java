// Stand-in for IGAWorks' Adbrix analytics (an analytics service, not rebuilt here): each call only
// logs its name and argument.
package com.igaworks.adbrix;

import android.util.Log;

public class IgawAdbrix {
	private static final String TAG = "IgawAdbrix";

	public static void setUserId(String userId) {
		Log.i(TAG, "setUserId(" + userId + ")");
	}

	public static void retention(String activityName) {
		Log.i(TAG, "retention(" + activityName + ")");
	}

	public static void buy(String productName) {
		Log.i(TAG, "buy(" + productName + ")");
	}
}
