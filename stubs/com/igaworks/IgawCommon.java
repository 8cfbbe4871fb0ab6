// Stand-in for IGAWorks' common SDK (an analytics service, not rebuilt here): each session call
// only logs its name and argument.
package com.igaworks;

import android.app.Activity;
import android.util.Log;

public class IgawCommon {
	private static final String TAG = "IgawCommon";

	public static void startApplication(Activity activity) {
		Log.i(TAG, "startApplication(" + activity + ")");
	}

	public static void startSession(Activity activity) {
		Log.i(TAG, "startSession(" + activity + ")");
	}

	public static void endSession() {
		Log.i(TAG, "endSession()");
	}
}
