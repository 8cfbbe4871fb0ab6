// Stand-in for Google Play services' sign-in failure (the sign-in server is not rebuilt here):
// GoogleAuthUtil throws it for an account that is not on the device.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
	public GoogleAuthException(String message) {
		super(message);
	}
}
