// Stand-in for a Google+ profile (the Google+ server is not rebuilt here), made from a device
// account name: the display name is the part before '@', the id a number derived from the name.
package com.google.android.gms.plus.model.people;

public class Person {
	private final String mAccountName;

	public Person(String accountName) {
		mAccountName = accountName;
	}

	public String getDisplayName() {
		return mAccountName.split("@")[0];
	}

	public String getId() {
		return String.valueOf(mAccountName.hashCode() & Integer.MAX_VALUE);
	}
}
