// Stand-in for Toast's GameAnalytics SDK (an analytics service, not rebuilt here): initializeSdk
// answers 0 (success), and each call logs its name and arguments.
package com.toast.android.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.toast.android.analytics.exception.CampaignException;

import java.util.List;

/**
 * Each call only writes its name and arguments to the log under the tag GameAnalytics. Unlike
 * Toast's SDK, nothing is sent, the campaign listener is stored nowhere and never called back, and
 * initializeSdk always answers 0.
 */
public class GameAnalytics {
	private static final String TAG = "GameAnalytics";

	public interface CampaignListener {
		void onCampaignVisibilityChanged(String tag, boolean visible);

		void onCampaignLoadSuccess(String tag);

		void onCampaignLoadFail(String tag, CampaignException error);

		void onPromotionVisibilityChanged(boolean visible);

		void onMissionComplete(List<String> tags);

		void onCampaignClick(String tag);
	}

	private static void log(String method, Object... args) {
		StringBuilder b = new StringBuilder(method).append('(');
		for (int i = 0; i < args.length; i++) {
			b.append(i == 0 ? "" : ", ").append(args[i]);
		}
		Log.i(TAG, b.append(')').toString());
	}

	public static int initializeSdk(Context context, String appKey, String companyId, String appVersion, boolean useLoggingUserId) {
		log("initializeSdk", context, appKey, companyId, appVersion, useLoggingUserId);
		return 0;
	}

	public static String getResultMessage(int result) {
		log("getResultMessage", result);
		return "result " + result;
	}

	public static void setCampaignListener(CampaignListener listener) {
		log("setCampaignListener", listener);
	}

	public static void setUserId(String userId, boolean useCampaignOrPromotion) {
		log("setUserId", userId, useCampaignOrPromotion);
	}

	public static void traceActivation(Activity activity) {
		log("traceActivation", activity);
	}

	public static void traceDeactivation(Activity activity) {
		log("traceDeactivation", activity);
	}

	public static void traceLevelUp(int level) {
		log("traceLevelUp", level);
	}

	public static void traceFriendCount(int friendCount) {
		log("traceFriendCount", friendCount);
	}

	public static void tracePurchase(String itemCode, float payment, float unitCost, String currency, int level) {
		log("tracePurchase", itemCode, payment, unitCost, currency, level);
	}

	public static void traceMoneyAcquisition(String usageCode, String type, int amount, int level) {
		log("traceMoneyAcquisition", usageCode, type, amount, level);
	}

	public static void traceMoneyConsumption(String usageCode, String type, int amount, int level) {
		log("traceMoneyConsumption", usageCode, type, amount, level);
	}

	public static void traceEvent(String eventType, String eventCode, String param1, String param2, int value, int level) {
		log("traceEvent", eventType, eventCode, param1, param2, value, level);
	}
}
