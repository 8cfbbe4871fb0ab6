package com.pritetia.heroeswill.eu.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks Play billing v3 to the store's billing service for in-app products. The service calls of
 * an async operation run in a task posted to the main looper, which then calls the listener, so
 * listeners are always called on the main thread. Only one async operation (a query, a consume, or
 * a purchase flow until handleActivityResult) runs at a time; another call meanwhile, or before
 * setup has succeeded, throws IllegalStateException. Each purchase's signature is checked against
 * the public key given at construction: a purchase that does not verify fails the operation.
 */
public class IabHelper {
	private static final String TAG = "IabHelper";
	private static final int API = 3;
	private static final String INAPP = "inapp";
	private static final int UNAVAILABLE = 3, REMOTE_EXCEPTION = -1001, BAD_RESPONSE = -1002,
			VERIFICATION_FAILED = -1003, SEND_INTENT_FAILED = -1004, USER_CANCELLED = -1005;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context mContext;
	private final String mSignatureBase64;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	private ServiceConnection mServiceConn;
	private IInAppBillingService mService;
	private String mAsyncOperation;
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/** Binds the billing service and asks whether it supports in-app items. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				if (mServiceConn == null)
					return;
				IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
				int response = UNAVAILABLE;
				try {
					if (service != null)
						response = service.isBillingSupported(API, mContext.getPackageName(), INAPP);
				} catch (Exception e) {
					response = REMOTE_EXCEPTION;
				}
				if (response == 0)
					mService = service;
				listener.onIabSetupFinished(result(response, "Setup"));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE))
			listener.onIabSetupFinished(result(UNAVAILABLE, "Billing service unavailable"));
	}

	public void dispose() {
		if (mServiceConn != null)
			mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(false, null, listener);
	}

	/** Queries the owned purchases and, if querySkuDetails, the details of moreSkus. */
	public void queryInventoryAsync(final boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		flagStartAsync("query");
		final ArrayList<String> skus = moreSkus == null ? new ArrayList<String>() : new ArrayList<>(moreSkus);
		mMainHandler.post(new Runnable() {
			public void run() {
				if (mService == null)
					return;
				Inventory inv = new Inventory();
				IabResult result = queryInventory(inv, querySkuDetails ? skus : new ArrayList<String>());
				flagEndAsync();
				listener.onQueryInventoryFinished(result, inv);
			}
		});
	}

	private IabResult queryInventory(Inventory inv, ArrayList<String> skus) {
		try {
			String token = null;
			do {
				Bundle owned = mService.getPurchases(API, mContext.getPackageName(), INAPP, token);
				int response = responseCode(owned);
				if (response != 0)
					return result(response, "Querying owned items");
				ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				for (int i = 0; i < data.size(); ++i) {
					if (!verify(data.get(i), signatures.get(i)))
						return result(VERIFICATION_FAILED, "Signature verification of an owned item");
					inv.addPurchase(new Purchase(data.get(i), signatures.get(i)));
				}
				token = owned.getString("INAPP_CONTINUATION_TOKEN");
			} while (token != null);

			if (!skus.isEmpty()) {
				Bundle query = new Bundle();
				query.putStringArrayList("ITEM_ID_LIST", skus);
				Bundle details = mService.getSkuDetails(API, mContext.getPackageName(), INAPP, query);
				int response = responseCode(details);
				if (response != 0)
					return result(response, "Querying product details");
				for (String json : details.getStringArrayList("DETAILS_LIST"))
					inv.addSkuDetails(new SkuDetails(json));
			}
			return result(0, "Inventory query");
		} catch (Exception e) {
			return result(BAD_RESPONSE, "Inventory query: " + e);
		}
	}

	/** Gets a buy intent from the service and starts it for a result with requestCode. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		flagStartAsync("purchase");
		IabResult failure;
		try {
			Bundle buy = mService.getBuyIntent(API, mContext.getPackageName(), sku, INAPP, extraData);
			int response = responseCode(buy);
			if (response == 0) {
				PendingIntent intent = buy.getParcelable("BUY_INTENT");
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				act.startIntentSenderForResult(intent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			failure = result(response, "Buy intent for " + sku);
		} catch (Exception e) {
			failure = result(SEND_INTENT_FAILED, "Purchase flow for " + sku + ": " + e);
		}
		mPurchaseListener = null;
		flagEndAsync();
		listener.onIabPurchaseFinished(failure, null);
	}

	/** Reads the result of the purchase flow; false if it is not for the flow's request code. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		if (requestCode != mRequestCode || listener == null)
			return false;
		mPurchaseListener = null;
		flagEndAsync();

		int response = data == null ? BAD_RESPONSE : responseCode(data.getExtras());
		Purchase purchase = null;
		if (resultCode != Activity.RESULT_OK) {
			response = USER_CANCELLED;
		} else if (response == 0) {
			String json = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			try {
				if (verify(json, signature))
					purchase = new Purchase(json, signature);
				else
					response = VERIFICATION_FAILED;
			} catch (JSONException e) {
				response = BAD_RESPONSE;
			}
		}
		listener.onIabPurchaseFinished(result(response, "Purchase result"), purchase);
		return true;
	}

	/** Hands the purchase's token back to the service, so that the item can be bought again. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		flagStartAsync("consume");
		mMainHandler.post(new Runnable() {
			public void run() {
				if (mService == null)
					return;
				IabResult result;
				try {
					result = result(mService.consumePurchase(API, mContext.getPackageName(), purchase.mToken), "Consume of " + purchase.getSku());
				} catch (Exception e) {
					result = result(REMOTE_EXCEPTION, "Consume of " + purchase.getSku() + ": " + e);
				}
				flagEndAsync();
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	/** RSA (SHA1withRSA) over the purchase data with the given key; false for any key, data or signature that does not decode. */
	private boolean verify(String signedData, String signature) {
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "Signature verification failed: " + e);
			return false;
		}
	}

	private static int responseCode(Bundle b) {
		Object code = b == null ? null : b.get("RESPONSE_CODE");
		return code == null ? 0 : ((Number) code).intValue();
	}

	private IabResult result(int response, String message) {
		IabResult result = new IabResult(response, message);
		if (mDebugLog)
			Log.d(TAG, result.toString());
		return result;
	}

	private void flagStartAsync(String operation) {
		if (mService == null || mAsyncOperation != null)
			throw new IllegalStateException("Can't start " + operation + ": " + (mService == null ? "billing is not set up" : mAsyncOperation + " is in progress"));
		mAsyncOperation = operation;
	}

	private void flagEndAsync() {
		mAsyncOperation = null;
	}
}
