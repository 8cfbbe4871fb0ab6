// Stand-in for Google Play services' advertising id client (the Play services host app is not
// rebuilt here): the device's advertising id is a random UUID made once per process, and ad
// tracking is not limited.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
	private static final String DEVICE_ID = UUID.randomUUID().toString();

	public static final class Info {
		private final String mId;
		private final boolean mLimitAdTracking;

		Info(String id, boolean limitAdTracking) {
			mId = id;
			mLimitAdTracking = limitAdTracking;
		}

		public String getId() {
			return mId;
		}

		public boolean isLimitAdTrackingEnabled() {
			return mLimitAdTracking;
		}
	}

	public static Info getAdvertisingIdInfo(Context context) throws IOException,
			GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		return new Info(DEVICE_ID, false);
	}
}
