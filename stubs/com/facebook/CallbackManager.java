// Stand-in for the Facebook SDK's CallbackManager: the login and share screens register a
// receiver under their request code, and the activity's onActivityResult, handed on here, goes to
// the receiver registered for that code (a later registration replaces an earlier one).
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
	public interface Receiver {
		void onActivityResult(int resultCode, Intent data);
	}

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	private final Map<Integer, Receiver> receivers = new HashMap<>();

	public void register(int requestCode, Receiver receiver) {
		receivers.put(requestCode, receiver);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Receiver receiver = receivers.get(requestCode);
		if (receiver != null) {
			receiver.onActivityResult(resultCode, data);
		}
	}
}
