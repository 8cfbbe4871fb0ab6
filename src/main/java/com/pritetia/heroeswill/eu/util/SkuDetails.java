package com.pritetia.heroeswill.eu.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's details as the billing service lists them (one JSON object). */
public class SkuDetails {
	final String mSku;
	private final String mPrice;

	SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mSku = o.getString("productId");
		mPrice = o.optString("price");
	}

	/** The formatted price with its currency sign, such as "₩1,000". */
	public String getPrice() {
		return mPrice;
	}
}
