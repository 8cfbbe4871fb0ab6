// Stand-in for Google Cloud Messaging (the Play services host app and the messaging server are not
// rebuilt here): register hands out a new registration id for this app and sender each time.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	private final Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String senderId) throws IOException {
		return mContext.getPackageName() + ":" + senderId + ":" + UUID.randomUUID();
	}
}
