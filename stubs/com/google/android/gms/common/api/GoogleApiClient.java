// Stand-in for Google Play services' GoogleApiClient (the Play services host app and its sign-in
// server are not rebuilt here). connect() signs in at once with the device's first account of type
// com.google from AccountManager and calls onConnected; with none it calls onConnectionFailed with
// SIGN_IN_REQUIRED and a resolution that asks the user to choose or add such an account. The APIs
// and scopes are taken and not used.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final GoogleApiClient mClient;

		public Builder(Context context) {
			mClient = new GoogleApiClient(context);
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mClient.mCallbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			mClient.mFailedListener = listener;
			return this;
		}

		public Builder addApi(Object api) {
			return this;
		}

		public Builder addScope(String scope) {
			return this;
		}

		public GoogleApiClient build() {
			return mClient;
		}
	}

	private final Context mContext;
	private ConnectionCallbacks mCallbacks;
	private OnConnectionFailedListener mFailedListener;
	private volatile Account mAccount;

	private GoogleApiClient(Context context) {
		mContext = context;
	}

	public void connect() {
		Account[] accounts = AccountManager.get(mContext).getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
		if (accounts.length > 0) {
			mAccount = accounts[0];
			mCallbacks.onConnected(null);
		} else {
			PendingIntent chooser = PendingIntent.getActivity(mContext, 0,
					AccountManager.newChooseAccountIntent(null, null, new String[] { GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE }, null, null, null, null),
					PendingIntent.FLAG_IMMUTABLE);
			mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, chooser));
		}
	}

	public void disconnect() {
		mAccount = null;
	}

	public boolean isConnected() {
		return mAccount != null;
	}

	/** connect() answers at once, so a connection is never pending. */
	public boolean isConnecting() {
		return false;
	}

	/** The signed-in account, or null; Plus reads it (not a member the project calls). */
	public Account getAccount() {
		return mAccount;
	}
}
