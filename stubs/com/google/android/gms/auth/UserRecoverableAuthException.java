// Stand-in for Google Play services' sign-in failure that the user can fix (the sign-in server is
// not rebuilt here); the stand-in asks the user nothing, so nothing throws it.
package com.google.android.gms.auth;

public class UserRecoverableAuthException extends GoogleAuthException {
	public UserRecoverableAuthException(String message) {
		super(message);
	}
}
