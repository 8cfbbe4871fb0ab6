/*
 * Parses the store's purchase JSON once in the constructor and keeps the raw text and signature
 * for callers, next to the fields that IabHelper and Inventory read.
 */
package com.pritetia.heroeswill.eu.util;

import org.json.JSONException;
import org.json.JSONObject;

/** An in-app purchase: the store's purchase data (JSON) and its signature. */
public class Purchase {
	private final String mOriginalJson;
	private final String mSignature;
	private final String mSku;
	private final String mDeveloperPayload;
	final String mToken;

	Purchase(String json, String signature) throws JSONException {
		JSONObject o = new JSONObject(json);
		mOriginalJson = json;
		mSignature = signature;
		// getString throws JSONException when productId is missing, so a Purchase never exists
		// without a sku; handleActivityResult reports that as BAD_RESPONSE.
		mSku = o.getString("productId");
		// With the null fallback, a purchase without a payload gives null from
		// getDeveloperPayload, not an empty string.
		mDeveloperPayload = o.optString("developerPayload", null);
		mToken = o.optString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
