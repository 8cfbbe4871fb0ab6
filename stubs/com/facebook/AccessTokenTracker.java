// Stand-in for the Facebook SDK's AccessTokenTracker: a subclass hears of each change of the
// current AccessToken from its construction until stopTracking().
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {
	static final List<AccessTokenTracker> TRACKERS = new ArrayList<>();

	public AccessTokenTracker() {
		TRACKERS.add(this);
	}

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

	public void stopTracking() {
		TRACKERS.remove(this);
	}
}
