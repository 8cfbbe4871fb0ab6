// Stand-in for the Facebook SDK's ProfileTracker: a subclass hears of each change of the current
// Profile from its construction until stopTracking().
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {
	static final List<ProfileTracker> TRACKERS = new ArrayList<>();

	public ProfileTracker() {
		TRACKERS.add(this);
	}

	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

	public void stopTracking() {
		TRACKERS.remove(this);
	}
}
