// Stand-in for the Facebook SDK's user profile (Facebook sign-in cannot run here): the name and
// email that a login gives; the current one is set by a login and cleared by a logout, and every
// change is told to the ProfileTrackers that are tracking.
package com.facebook;

public class Profile {
	private static Profile current;
	private final String name;
	private final String email;

	public Profile(String name, String email) {
		this.name = name;
		this.email = email;
	}

	public static Profile getCurrentProfile() {
		return current;
	}

	public static void setCurrentProfile(Profile profile) {
		Profile old = current;
		current = profile;
		for (ProfileTracker tracker : ProfileTracker.TRACKERS) {
			tracker.onCurrentProfileChanged(old, profile);
		}
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}
}
