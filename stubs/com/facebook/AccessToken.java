// Stand-in for the Facebook SDK's access token (Facebook sign-in cannot run here): a token string
// and its user id; the current one is set by a login and cleared by a logout, and every change is
// told to the AccessTokenTrackers that are tracking.
package com.facebook;

public class AccessToken {
	private static AccessToken current;
	private final String token;
	private final String userId;

	public AccessToken(String token, String userId) {
		this.token = token;
		this.userId = userId;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		AccessToken old = current;
		current = accessToken;
		for (AccessTokenTracker tracker : AccessTokenTracker.TRACKERS) {
			tracker.onCurrentAccessTokenChanged(old, accessToken);
		}
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}
}
