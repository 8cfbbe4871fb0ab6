/*
 * Fetches a GCM registration id and reports it to the Cocos2d-x layer together with myPhone, the
 * stored install referrer and the available memory measured at construction. The constructor
 * records that memory figure and installs a static Handler. onResume, or a handler message whose
 * code is E_JNI_FUNC_GET_GCM_TOKEN, calls register. register checks Play Services, then uses the
 * id cached in shared preferences or asks GCM for a new one on an AsyncTask. Every outcome is
 * queued onto the GL view's thread as one sendCCEvent call tagged with the static responseid, so
 * the last request's id is the one reported.
 */
package com.pritetia.heroeswill.eu.thirdparty;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pritetia.heroeswill.eu.Consts;
import com.pritetia.heroeswill.eu.RODActivity;

import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class RODGcm {
	//GCM
	GoogleCloudMessaging gcm;
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	static String regid;
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private final static String TAG = "RODGcm";
	
	public static final String EXTRA_MESSAGE = "message";
	
	/**
	 * Static, so each new instance replaces the view used by every later queued callback.
	 */
	private static Cocos2dxGLSurfaceView mRODGLView = null;
	
	Activity mRODActivity = null;
	
	static String myPhone = "";
	
	/**
	 * Free memory in MiB, captured once per construction and sent with every event.
	 */
	static Double m_firstMemAvail = 0.0;
	

	private static int responseid = -1;

	
	/**
	 * Public and static so other code can post requests; each construction replaces it with a new
	 * handler.
	 */
	public static Handler mRequestHandler = null;

	public RODGcm(Activity activity, Cocos2dxGLSurfaceView glView)
	{
		mRODActivity = activity;
		mRODGLView = glView;
		
		final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
	    final ActivityManager activityManager = (ActivityManager) mRODActivity
	            .getSystemService(Context.ACTIVITY_SERVICE);
	    activityManager.getMemoryInfo(memoryInfo);
	    // availMem is in bytes, so dividing by 1024*1024 gives MiB, e.g. 536870912 bytes becomes
	    // 512.0.
	    m_firstMemAvail = memoryInfo.availMem / (1024.0 * 1024);
		
		mRequestHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
            	// Saved before dispatch so the eventual sendCCEvent echoes the code of the request
            	// that triggered it.
            	responseid = msg.what;
                Consts.JNIFuncCode code = Consts.JNIFuncCode.valueOf(msg.what);
                
                
                // A compareTo result of zero means msg.what mapped to the GET_GCM_TOKEN constant;
                // other codes are ignored.
                if(code.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_GET_GCM_TOKEN)==0)
                {
                	register();
                }
            }


    };
	
			
		
	}
	
	private String getReferrer() {
		 SharedPreferences sharedPrefs = mRODActivity.getSharedPreferences(
			      "RODInstallReferrerReceiver",
			      Context.MODE_PRIVATE);
			
		// Returned when the referrer receiver has never stored a value.
		final String defaultRef = "";
		
		String referrerR=sharedPrefs.getString("referrer", defaultRef);
			
		Log.i(TAG, "referrerR is "+referrerR);
		
		return referrerR;
	}
	
	
	public void onResume()
	{
		// GCM
		responseid = Consts.JNIFuncCode.E_JNI_FUNC_GET_GCM_TOKEN.ordinal();
		
		register();
		
		
	}
	
	public static void showOkDialogWithText(Context context, String messageText) {
	   	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	   	    builder.setMessage(messageText);
	   	    builder.setCancelable(true);
	   	    builder.setPositiveButton("OK", null);
	   	    AlertDialog dialog = builder.create();
	   	    dialog.show();
	}
	
	
	private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mRODActivity);
        // Any result other than SUCCESS ends registration here and makes register send a null id.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
            	showOkDialogWithText(mRODActivity, "No valid Google Play Services APK found.");
            } else {
                Log.i(TAG, "This device is not supported.");
                // An unrecoverable result closes the activity instead of only showing the dialog.
                mRODActivity.finish();
            }
            return false;
        }
        return true;
    }
	
	private SharedPreferences getGcmPreferences(Context context) {
        return mRODActivity.getSharedPreferences(RODActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }
	
	private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGcmPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.commit();
    }
	
	private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        // An empty string means no id has been stored yet, so register will request one.
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // If the app version changed, store the new version and report no registration ID.
        PackageInfo packageInfo = null;
        try {
        	packageInfo = context.getPackageManager().getPackageInfo(
        			context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
        }
        
        // MIN_VALUE is the default, so a stored id without a stored version always counts as a
        // version change and is dropped. For example, if the stored version is 3 and versionCode
        // is 4, the id is removed and "" returned.
        final int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        if (registeredVersion != packageInfo.versionCode) {
        	SharedPreferences.Editor editor = prefs.edit();
            // The current version is stored at check time and the old id dropped, so the id stays
            // missing until a new registration is stored.
            editor.putInt(PROPERTY_APP_VERSION, packageInfo.versionCode);
            editor.remove(PROPERTY_REG_ID);
            editor.commit();
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }
	
	private void registerInBackground() {
        new AsyncTask<Void,Void,String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    // register normally sets gcm first, so this only creates the instance when it
                    // is still null.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(mRODActivity);
                    }
                    regid = gcm.register("YOUR_GCM_SENDER_ID");
                    msg = "Device registered, registration ID=" + regid;

                    // The callback runs later on the GL thread and reads the static regid then,
                    // not the value at queue time.
                    mRODGLView.queueEvent(new Runnable() {
          				
          				@Override
          				public void run() {
          					mRODGLView.sendCCEvent(responseid, regid, myPhone, getReferrer(), m_firstMemAvail.intValue() , 0, 0);
          				}
          			});

                    // Persist the regID.
                    storeRegistrationId(mRODActivity, regid);
                } catch (IOException ex) {
                    // The failure path still queues an event, with a null id, so the native side
                    // always gets an answer.
                    msg = "Error :" + ex.getMessage();
                    mRODGLView.queueEvent(new Runnable() {
          				
          				@Override
          				public void run() {
          					mRODGLView.sendCCEvent(responseid, null, myPhone, getReferrer(), m_firstMemAvail.intValue(), 0, 0);
          				}
          			});
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            	// Runs on the UI thread after doInBackground and only logs the result.
            	Log.d(TAG, msg);
                
            }
        }.execute(null, null, null);
    }
	
	private void register() {
	    // Check device for Play Services APK. If check succeeds, proceed with GCM registration.
	    if (checkPlayServices()) {
	        // Assigned here so registerInBackground can reuse this instance instead of creating
	        // one.
	        gcm = GoogleCloudMessaging.getInstance(mRODActivity);
	        regid = getRegistrationId(mRODActivity);

	        // An empty id covers both "never registered" and "cleared because the app version
	        // changed".
	        if (regid.isEmpty()) {
	            registerInBackground();
	        }
	        else
	        {
	        
				Log.d(TAG, "registration ID in Application's SharedPreferences : " + regid);

				// A cached id is reported right away without contacting GCM.
				mRODGLView.queueEvent(new Runnable() {
    				
    				@Override
    				public void run() {
    					mRODGLView.sendCCEvent(responseid, regid, myPhone, getReferrer(), m_firstMemAvail.intValue(), 0, 0);
    				}
    			});
	        }
	        
	    } else {
	        Log.i(TAG, "No valid Google Play Services APK found.");
	        
	        // Without Play Services the native side still gets an event, with a null id.
	        mRODGLView.queueEvent(new Runnable() {
				
				@Override
				public void run() {
					mRODGLView.sendCCEvent(responseid, null, myPhone, getReferrer(), m_firstMemAvail.intValue(), 0, 0);
				}
			});
	    }
	}


}
