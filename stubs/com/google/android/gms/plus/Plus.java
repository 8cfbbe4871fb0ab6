// Stand-in for Google+ sign-in in Google Play services (the Play services host app and the Google+
// server are not rebuilt here): the current person and the account name come from the account
// that the GoogleApiClient signed in with, and are null when it is not connected.
package com.google.android.gms.plus;

import android.accounts.Account;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
	public static final Object API = new Object();
	public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
	public static final String SCOPE_PLUS_PROFILE = "https://www.googleapis.com/auth/plus.me";
	public static final People PeopleApi = new People();
	public static final Accounts AccountApi = new Accounts();

	public static final class People {
		public Person getCurrentPerson(GoogleApiClient client) {
			Account account = client.getAccount();
			return account == null ? null : new Person(account.name);
		}
	}

	public static final class Accounts {
		public String getAccountName(GoogleApiClient client) {
			Account account = client.getAccount();
			return account == null ? null : account.name;
		}
	}
}
