/*
 * Works out an identifier once per install and caches it in SharedPreferences. The constructor
 * reads the stored value; if there is none, it starts from a random UUID and asks Google Play
 * services for the advertising ID info. It keeps the platform ID only when limit-ad-tracking is
 * off, then commits whichever value it ended with. The value sits in a static field, so every
 * instance shares it through getAdvertisingid, which returns null until some constructor has run.
 */
package com.pritetia.heroeswill.eu.thirdparty;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingId {
	protected static final String PREFS_FILE = "advertising_id.xml";
	protected static final String PREFS_ADVERTISING_ID = "advertising_id";

	/**
	 * Static, so a later constructor call overwrites what earlier instances return.
	 */
	protected static String advertisingid;

	public AdvertisingId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
		// Mode 0 is MODE_PRIVATE; a missing key yields null, which sends control into the
		// generation branch.
		advertisingid = prefs.getString(PREFS_ADVERTISING_ID, null);

		if (advertisingid == null) {
			// Generate a unique ID (UUID) that have with version 4 of RFC 4122 (randomly generated UUID)
			advertisingid = UUID.randomUUID().toString();
			
			AdvertisingIdClient.Info adInfo = null;
			// Any of the four caught failures leaves adInfo null, so the random UUID from above is
			// kept.
			try {
				adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				Log.e("AdvertisingId", "AdvertisingIdClient.getAdvertisingIdInfo IllegalStateException");
			} catch (GooglePlayServicesRepairableException e) {
				e.printStackTrace();
				Log.e("AdvertisingId", "AdvertisingIdClient.getAdvertisingIdInfo GooglePlayServicesRepairableException");
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("AdvertisingId", "AdvertisingIdClient.getAdvertisingIdInfo IOException");
			} catch (GooglePlayServicesNotAvailableException e) {
				e.printStackTrace();
				Log.e("AdvertisingId", "AdvertisingIdClient.getAdvertisingIdInfo GooglePlayServicesNotAvailableException");
			}

			// Check if user has opted out of tracking
			if (adInfo != null) {
				boolean isLAT = adInfo.isLimitAdTrackingEnabled();
				if (!isLAT) {
					advertisingid = adInfo.getId();
					Log.e("AdvertisingId", "isLAT false - AdvertisingId :"+advertisingid);
				}
				else {
					Log.e("AdvertisingId", "isLAT true - AdvertisingId[UUID.randomUUID] :"+advertisingid);
				}
			}
			else {
				Log.e("AdvertisingId", "adInfo null - AdvertisingId[UUID.randomUUID] :"+advertisingid);
			}
			
			// Once this value is stored, later constructions take the else branch and never query
			// the platform again, even if the user later changes the ad-tracking setting.
			prefs.edit().putString(PREFS_ADVERTISING_ID, advertisingid.toString()).commit();
		}
		else {
			Log.e("AdvertisingId", "PREFS_ADVERTISING_ID :"+advertisingid);
		}
	}

	public String getAdvertisingid()
	{
		return advertisingid;
	}

}
