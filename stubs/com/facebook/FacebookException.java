// Stand-in for the Facebook SDK's error: what a login or share screen reports as failed.
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
