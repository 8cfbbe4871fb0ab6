package com.pritetia.heroeswill.eu.util;

import java.util.HashMap;
import java.util.Map;

/** What a query found: the details of the asked products and the owned, verified purchases. */
public class Inventory {
	private final Map<String, SkuDetails> mSkuMap = new HashMap<>();
	private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

	void addSkuDetails(SkuDetails d) {
		mSkuMap.put(d.mSku, d);
	}

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}

	public boolean hasDetails(String sku) {
		return mSkuMap.containsKey(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	/** The owned purchase of the product, or null. */
	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}
}
