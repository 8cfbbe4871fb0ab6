// Stand-in for Google Play services' token fetcher (the Play services host app and Google's
// sign-in server are not rebuilt here): for an account of type com.google on the device it
// answers a token made from the account name and the scope (the same for the same pair); for any
// other account it throws GoogleAuthException.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class GoogleAuthUtil {
	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
		for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
			if (account.name.equals(accountName)) {
				return UUID.nameUUIDFromBytes((accountName + " " + scope).getBytes(StandardCharsets.UTF_8)).toString();
			}
		}
		throw new GoogleAuthException("No account " + accountName + " on the device");
	}
}
