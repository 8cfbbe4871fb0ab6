// Stand-in for the Facebook SDK's app events logger (an analytics service, its servers out of
// reach here): each call only logs its name and arguments.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
	private static final String TAG = "AppEventsLogger";

	public static void activateApp(Application application) {
		Log.i(TAG, "activateApp(" + application + ")");
	}

	public static void activateApp(Context context) {
		Log.i(TAG, "activateApp(" + context + ")");
	}

	public static void deactivateApp(Context context) {
		Log.i(TAG, "deactivateApp(" + context + ")");
	}

	public static AppEventsLogger newLogger(Context context) {
		Log.i(TAG, "newLogger(" + context + ")");
		return new AppEventsLogger();
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
		Log.i(TAG, "logPurchase(" + purchaseAmount + ", " + currency + ")");
	}
}
