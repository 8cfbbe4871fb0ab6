// Stand-in for the Play Store's in-app billing service (Play billing v3); the store is not rebuilt
// here. It answers unpaid: it lists only the products and prices that list() gives it, owns only
// what own() says (unsigned, as it holds no signing key), consumes by purchase token, and gives a
// buy intent whose screen the caller answers with an activity result. The host does the binding:
// under Robolectric, register a new one for bindIntent() under NAME.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayStoreBillingService extends IInAppBillingService.Stub {
	public static final ComponentName NAME = new ComponentName("com.android.vending", PlayStoreBillingService.class.getName());
	private static final int OK = 0, UNAVAILABLE = 3, ALREADY_OWNED = 7, NOT_OWNED = 8;
	private final Context mContext;
	private final Map<String, String> mPrices = new LinkedHashMap<>();
	/** Purchase data of the owned items, by product; each one's purchase token is "inapp:" and its product. */
	private final Map<String, String> mOwned = new LinkedHashMap<>();

	public PlayStoreBillingService(Context context) {
		mContext = context;
	}

	/** The intent that a billing client binds. */
	public static Intent bindIntent() {
		return new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
	}

	public void list(String sku, String price) {
		mPrices.put(sku, price);
	}

	public void own(String sku, String developerPayload) throws JSONException {
		mOwned.put(sku, new JSONObject().put("packageName", mContext.getPackageName()).put("productId", sku)
				.put("purchaseState", 0).put("developerPayload", developerPayload).put("purchaseToken", "inapp:" + sku).toString());
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return "inapp".equals(type) ? OK : UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<>();
		try {
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
				if (mPrices.containsKey(sku))
					details.add(new JSONObject().put("productId", sku).put("type", type).put("price", mPrices.get(sku)).toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Bundle b = answer(OK);
		b.putStringArrayList("DETAILS_LIST", details);
		return b;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (mOwned.containsKey(sku))
			return answer(ALREADY_OWNED);
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
				.putExtra("sku", sku).putExtra("developerPayload", developerPayload);
		Bundle b = answer(OK);
		b.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return b;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle b = answer(OK);
		b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(mOwned.keySet()));
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(mOwned.values()));
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Collections.nCopies(mOwned.size(), "")));
		return b;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return purchaseToken.startsWith("inapp:") && mOwned.remove(purchaseToken.substring(6)) != null ? OK : NOT_OWNED;
	}

	private static Bundle answer(int responseCode) {
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", responseCode);
		return b;
	}
}
