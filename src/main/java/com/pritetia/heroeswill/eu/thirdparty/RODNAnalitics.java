/*
 * Routes calls from native game code to analytics SDKs. sendJavaEvent maps an integer code to a
 * Consts.JNIFuncCode; some codes call GameAnalytics, IgawAdbrix or the Facebook AppEventsLogger
 * directly, and others post a Message to mRequestHandler. The constructor must run first: it
 * stores the activity and GL view in static fields, initializes GameAnalytics, starts a thread
 * that builds mAdvertisingId, registers a campaign listener that only logs, and creates the
 * handler. The handler sets the user id, logs campaign codes and sends the advertising id back to
 * the GL view.
 */
package com.pritetia.heroeswill.eu.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.igaworks.adbrix.IgawAdbrix;
import com.toast.android.analytics.GameAnalytics;
import com.toast.android.analytics.exception.CampaignException;
import com.pritetia.heroeswill.eu.Consts;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Currency;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class RODNAnalitics {
	private static final String TAG = "RODNAnalitics";
	/**
	 * Stays null until the constructor runs, and the user-id, campaign and ADID codes in
	 * sendJavaEvent post to it.
	 */
	public static Handler mRequestHandler;
	static Activity mRODActivity = null;
	private static Cocos2dxGLSurfaceView mRODGLView = null;
	/**
	 * Holds the code of the last handled message, which is used as the event id of the ADID reply.
	 */
	private static int responseid = -1;
	/**
	 * Assigned on the background thread started in the constructor and read on the handler's
	 * thread.
	 */
	static public AdvertisingId mAdvertisingId = null;
	static String tracePlayerAccountID = "";
    /**
     * Crystal count from the PURCHASECRYSTALAMOUNT code; it is kept across calls and divides the
     * price of the next PURCHASE.
     */
    static int traceCrystalAmount = 0;
	public static void sendJavaEvent(String stringArg1,
			String stringArg2, int jnicode, int arg1, int arg2) {
		Consts.JNIFuncCode code = Consts.JNIFuncCode.valueOf( jnicode );
		Message msg = Message.obtain();
		// what carries code.ordinal() rather than jnicode, and the handler passes that value back
		// to JNIFuncCode.valueOf.
		msg.what = code.ordinal();
		msg.obj = stringArg1;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		// The user-id, campaign and ADID codes are queued so that their work runs on the handler's
		// thread; all other codes run on the calling thread.
		if ( code.compareTo( Consts.JNIFuncCode.E_JNI_FUNC_GAMEANALYTICS_USERID ) == 0) {
			Log.d( TAG, "Consts.JNIFuncCode.E_JNI_FUNC_GAMEANALYTICS_USERID" );
			mRequestHandler.sendMessage(msg);
		} else if ( code.compareTo( Consts.JNIFuncCode.E_JNI_FUNC_GAMEANALYTICS_SHOWCAMPAIGN ) == 0 ||  
				code.compareTo( Consts.JNIFuncCode.E_JNI_FUNC_GAMEANALYTICS_HIDECAMPAIGN ) == 0) {
			Log.d( TAG, "Consts.JNIFuncCode.E_JNI_FUNC_GAMEANALYTICS_SHOWCAMPAIGN" );
			mRequestHandler.sendMessage(msg);
		} else if ( code.compareTo( Consts.JNIFuncCode.E_JNI_FUNC_GET_ADID ) == 0 ){
			mRequestHandler.sendMessage(msg);
		} else if ( code.compareTo( Consts.JNIFuncCode.E_JNI_FUNC_GAMEANALYTICS_LEVELUP ) == 0) {
			GameAnalytics.traceLevelUp(arg1);
		} else if ( code.compareTo( Consts.JNIFuncCode.E_JNI_FUNC_GAMEANALYTICS_FRIENDCOUNT ) == 0) {
			GameAnalytics.traceFriendCount(arg1);
		} else if ( code.compareTo( Consts.JNIFuncCode.E_JNI_FUNC_GAMEANALYTICS_PURCHASECRYSTALAMOUNT ) == 0 ){
			traceCrystalAmount = arg1;
		} else if ( code.compareTo( Consts.JNIFuncCode.E_JNI_FUNC_GAMEANALYTICS_PURCHASE ) == 0 ){
            // arg2 is the price in hundredths, so 499 becomes 4.99f.
            float pricearg2 = ((float)arg2)/100;
            
            // The log code runs from the last "cash" to the end, so "shop.cash_100" gives
            // "cash_100"; "package" is handled the same way, and any other id is sent whole.
            if (stringArg1.contains("cash")) {
                String logCode = stringArg1.substring(stringArg1.lastIndexOf("cash"));
            	IgawAdbrix.buy(logCode);
                Log.d(TAG, "IgawAdbrix.buy() logCode :" + logCode);
            } else if (stringArg1.contains("package")) {
                String logCode = stringArg1.substring(stringArg1.lastIndexOf("package"));
                IgawAdbrix.buy(logCode);
                Log.d(TAG, "IgawAdbrix.buy() logCode :" + logCode);
            } else {
                IgawAdbrix.buy(stringArg1);
                Log.d(TAG, "IgawAdbrix.buy() logCode :" + stringArg1);
            }

            AppEventsLogger logger = AppEventsLogger.newLogger(mRODActivity);
            // The BigDecimal is built from the float's string form, so 4.99f gives 4.99 and not
            // its binary expansion.
            BigDecimal bdPrice = new BigDecimal(""+pricearg2);
            logger.logPurchase(bdPrice, Currency.getInstance("USD"));
            Log.d(TAG, "AppEventsLogger.logPurchase() bdPrice :" + bdPrice.toString());

            // The third argument is the price per crystal; for example, 4.99 over 500 crystals
            // gives about 0.00998.
            GameAnalytics.tracePurchase(stringArg1, pricearg2, pricearg2/traceCrystalAmount, "USD", arg1);
		} else if( code.compareTo( Consts.JNIFuncCode.E_JNI_FUNC_GAMEANALYTICS_MONEYACQUISITION ) == 0 ){
			// arg2 and arg1 are passed in the reverse of their order in sendJavaEvent's
			// parameters.
			GameAnalytics.traceMoneyAcquisition(stringArg1, stringArg2, arg2, arg1);
		} else if ( code.compareTo( Consts.JNIFuncCode.E_JNI_FUNC_GAMEANALYTICS_MONEYCONSUMPTION ) == 0 ){
			GameAnalytics.traceMoneyConsumption(stringArg1, stringArg2, arg2, arg1);
		} else if( code.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_GAMEANALYTICS_CUSTUMEVENT) == 0) {
			Calendar calendar = Calendar.getInstance();
			int iday = calendar.get(Calendar.DATE);
			// The event name carries the day of the month, so a call on the 7th logs "EVENT_DAY_7"
			// under category "MAP".
			GameAnalytics.traceEvent("MAP", "EVENT_DAY_" + iday, stringArg1, stringArg2, arg1, arg2 );
		}
	}
	public RODNAnalitics( Activity activity, Cocos2dxGLSurfaceView glview ) {
		mRODActivity = activity;
		mRODGLView = glview;
		int result = GameAnalytics.initializeSdk( mRODActivity, "YOUR_APP_KEY", "YOUR_COMPANY_ID", "1.0.0", true);
	    // A failed initialization is only logged; construction continues.
	    if (result != 0) {
	            Log.d( TAG,"initialize error "+GameAnalytics.getResultMessage(result) );
	    }
	    
	    new Thread() {
			public void run() {
				// Built off the calling thread, so mAdvertisingId stays null until this assignment
				// completes.
				mAdvertisingId = new AdvertisingId(mRODActivity);
			}
		}.start();
	    
	    GameAnalytics.setCampaignListener(new GameAnalytics.CampaignListener() {
			public void onCampaignVisibilityChanged(String tag, boolean visible) {
				Log.d( TAG,"onCampaignVisibilityChanged" );
			}
			
			public void onCampaignLoadSuccess(String tag) {
				Log.d( TAG,"onCampaignLoadSuccess" );
			}
			
			public void onCampaignLoadFail(String tag, CampaignException error) {
				Log.d( TAG,"onCampaignLoadFail" );
			}
			
			public void onPromotionVisibilityChanged(boolean visible) {
				Log.d( TAG,"onPromotionVisibilityChanged" );
			}
			
			public void onMissionComplete(List<String> tags) {
				Log.d( TAG,"onMissionComplete" );
			}
			
			public void onCampaignClick(String tag) {
			}
		});
	    
	    // A Handler created without a Looper argument binds to the constructing thread's looper,
	    // so that thread must have one.
	    mRequestHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				responseid = msg.what;
				Consts.JNIFuncCode code = Consts.JNIFuncCode.valueOf( msg.what );
				
				if ( code.compareTo( Consts.JNIFuncCode.E_JNI_FUNC_GAMEANALYTICS_USERID ) == 0) {
					// obj holds the stringArg1 that sendJavaEvent was given.
					tracePlayerAccountID = (String)msg.obj;
					GameAnalytics.setUserId(tracePlayerAccountID, true);

// Also overwrites the "RID" entry in the same preferences file that the install referrer receiver
// writes.
SharedPreferences prefsW = mRODActivity.getSharedPreferences("RODInstallReferrerReceiver", Context.MODE_PRIVATE);
SharedPreferences.Editor editor = prefsW.edit();
editor.putString("RID", "");
editor.commit();

				} else if ( code.compareTo( Consts.JNIFuncCode.E_JNI_FUNC_GAMEANALYTICS_SHOWCAMPAIGN ) == 0 ) {
					Log.d( TAG, "E_JNI_FUNC_GAMEANALYTICS_SHOWCAMPAIGN : " + msg.obj );
				} else if ( code.compareTo( Consts.JNIFuncCode.E_JNI_FUNC_GAMEANALYTICS_HIDECAMPAIGN ) == 0 ){
					Log.d( TAG, "E_JNI_FUNC_GAMEANALYTICS_HIDECAMPAIGN" );
				} else if ( code.compareTo( Consts.JNIFuncCode.E_JNI_FUNC_GET_ADID) == 0 ){
					// Until the lookup thread has finished, the id is answered as null.
					String adid = mAdvertisingId == null ? null : mAdvertisingId.getAdvertisingid();
					Log.d( TAG, "E_JNI_FUNC_GET_ADID : "+adid );
					// The reply goes through the GL view and uses the handled code as its event
					// id.
					mRODGLView.sendCCEvent(responseid, adid, null, null, 0, 0, 0);
				}
			}
		};
	}
}
