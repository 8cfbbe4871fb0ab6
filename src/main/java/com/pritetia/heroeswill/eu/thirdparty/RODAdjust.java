/*
 * Bridges game-side calls to the Adjust attribution SDK. The constructor stores the activity and
 * GL view, starts Adjust in production mode with verbose logging, and registers lifecycle
 * callbacks on the whole application. Those callbacks forward every activity's resume and pause to
 * Adjust. The static sendJavaEvent maps a numeric function code to either a plain custom event or
 * a revenue event named by rodval; any other code does nothing.
 */
package com.pritetia.heroeswill.eu.thirdparty;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.pritetia.heroeswill.eu.Consts;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class RODAdjust
{
	private static final String TAG = "RODAdjust";
	static  Activity mRODActivity=null;
	private static  Cocos2dxGLSurfaceView mRODGLView=null;
	public static Handler mRequestHandler = null;
	private static int responseid= -1;
	
	public static AdvertisingId  mAdvertisingId;
	
	public static void sendJavaEvent(String rodval, String rodstrval, int rodcode, int rodintval1, int rodintval2) {
		Consts.JNIFuncCode  JNIfunc = Consts.JNIFuncCode.valueOf( rodcode);
		
		// compareTo returning 0 means the same enum constant, so this is an identity check on the
		// decoded code.
		if (JNIfunc.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_ADJUST_CUSTOMEVENT) == 0)
		{
			Log.d(TAG, "Consts.JNIFuncCode.E_JNI_FUNC_ADJUST_CUSTOMEVENT ");
			AdjustEvent event = new AdjustEvent(rodval);

			Adjust.trackEvent(event);
		}
		else if (JNIfunc.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_ADJUST_PURCHASE) == 0)
		{
			Log.d(TAG, "Consts.JNIFuncCode.E_JNI_FUNC_ADJUST_PURCHASE");
			// Price is passed in cents
			float revenue = (float)rodintval1 / 100;
			AdjustEvent event = new AdjustEvent(rodval);
			event.setRevenue(revenue, "USD");
			Adjust.trackEvent(event);
		}
	}
	
	public RODAdjust (Activity activity,Cocos2dxGLSurfaceView glview) {
		mRODActivity = activity;
		mRODGLView = glview;
		String appToken = "YOUR_ADJUST_APP_TOKEN";
		String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
		AdjustConfig config = new AdjustConfig(activity, appToken, environment);
		config.setLogLevel(LogLevel.VERBOSE);
		Adjust.onCreate(config);
		
		// Registered on the Application, so resume and pause of any activity in the app reach
		// Adjust, not only this one.
		activity.getApplication().registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
	}
	
	/**
	 * Only resume and pause matter to Adjust session tracking here; the other callbacks are left
	 * empty.
	 */
	private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

		@Override
		public void onActivityResumed(Activity activity) {
			Adjust.onResume();
		}

		@Override
		public void onActivityPaused(Activity activity) {
			Adjust.onPause();
		}

		@Override
		public void onActivityStarted(Activity activity) {}

		@Override
		public void onActivityStopped(Activity activity) {}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

		@Override
		public void onActivityDestroyed(Activity activity) {}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
	}
}
