// Stand-in for the Facebook SDK's deferred app link (its servers are out of reach here): the fetch
// answers at once that there is no deferred link.
package com.facebook.applinks;

import android.content.Context;
import android.os.Bundle;

public class AppLinkData {
	public interface CompletionHandler {
		void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
	}

	private Bundle argumentBundle;

	public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
		completionHandler.onDeferredAppLinkDataFetched(null);
	}

	public Bundle getArgumentBundle() {
		return argumentBundle;
	}
}
