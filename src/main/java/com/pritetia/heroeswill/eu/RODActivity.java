/*
 * Main game activity that hosts the Cocos2d-x GL view and carries requests from the game to
 * Android services and vendor SDKs. The static sendJavaEvent turns an event code, two strings and
 * two ints into a Message. It routes that Message to a helper's request handler or to one of this
 * activity's handlers built in onCreate, and those handlers then run on the UI thread. The
 * activity's handlers set and cancel alarms, open the store page, close the app, refresh a memory
 * readout and check runtime permissions; the permission check reports back to the game through
 * glSurfaceView.sendCCEvent on the GL thread. Lifecycle callbacks forward to the helpers and
 * analytics SDKs, and onDestroy kills the process.
 */
package com.pritetia.heroeswill.eu;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.igaworks.IgawCommon;
import com.igaworks.adbrix.IgawAdbrix;
import com.toast.android.analytics.GameAnalytics;
import com.pritetia.heroeswill.eu.thirdparty.AlarmReceiver;
import com.pritetia.heroeswill.eu.thirdparty.RODAdjust;
import com.pritetia.heroeswill.eu.thirdparty.RODFacebook;
import com.pritetia.heroeswill.eu.thirdparty.RODGOAuth;
import com.pritetia.heroeswill.eu.thirdparty.RODGcm;
import com.pritetia.heroeswill.eu.thirdparty.RODGiap;
import com.pritetia.heroeswill.eu.thirdparty.RODNAnalitics;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONException;

public class RODActivity extends Cocos2dxActivity {
	private static final String TAG = "RODActivity";
	
	/**
	 * Static so that sendJavaEvent, the handlers and the permission code can reach it.
	 * onCreateView assigns it, onCreate passes it to every helper, and the permission code queues
	 * events on it to reach the GL thread.
	 */
	static Cocos2dxGLSurfaceView glSurfaceView = null;				// 씬 Director 에접근하기위한 객체
	
	static RODFacebook glfb = null;	
	
	static RODGcm glgcm = null;
	
	public static RODGiap mGIAP = null;
	public static RODGOAuth mGOAuth = null;
	public static RODNAnalitics mNAnalitics = null;
	public static RODAdjust mAdjust = null;
	
	/**
	 * Each handler is created in onCreate with the no-argument Handler constructor, which binds it
	 * to the looper of the thread running onCreate, the UI thread. They stay null until then, so a
	 * sendJavaEvent call that needs one before onCreate throws NullPointerException.
	 */
	private static Handler mGoMarketHandler = null;
	private static Handler mLikeHandler = null;
	private static Handler mAlarmHandler = null;
	private static Handler mAppCloseHandler = null;
	private static Handler mCheckPermissionHandler = null;
	
	static long resumeTime = 0;
	private static Handler mMemDebugHandler = null;
	
	TextView m_MemDebug;
	
	// Unregisters itself once the device is unlocked
	private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if( intent.getAction().equals("android.intent.action.USER_PRESENT") )
			{
				Log.d(TAG, "unlockReceiver");
				if( unlockReceiver != null )
					unregisterReceiver(unlockReceiver);
			}
		}
	};
	
	/**
	 * Converts the integer code with JNIFuncCode.valueOf and builds one Message holding the code's
	 * ordinal, stringArg1 and both ints. The if chain then picks the receiver: a helper's static
	 * request handler, one of this activity's handlers, or a helper's own static sendJavaEvent.
	 * Codes that match no branch fall through and nothing happens. stringArg2 never goes into the
	 * Message, so a branch that needs it copies it into a static field first.
	 */
	private static void sendJavaEvent(String stringArg1, String stringArg2, int what, int arg1, int arg2) {
		Consts.JNIFuncCode EventCode = Consts.JNIFuncCode.valueOf(what); 
		Message msg = Message.obtain();
		msg.what = EventCode.ordinal();
		msg.obj = stringArg1;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		
		if( EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_STARTINAPP) == 0 )
		{
			// The player number is stored before the message is posted, so the billing handler can
			// read it when it runs later on the UI thread.
			RODGiap.PlayerUniqueNumber = stringArg2;
			RODGiap.mRequestHandler.sendMessage(msg);
		}
		else if( EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_CONSUMINGITINAPP) == 0 )
		{
			//마켓에 전달
			RODGiap.mRequestHandler.sendMessage(msg);
		}
		else if( EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_CHECKERRORITEMINAPP) == 0 )
		{
			//마켓에 전달
			RODGiap.mRequestHandler.sendMessage(msg);
		}
		else if( EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_DETAILSINAPP) == 0 )
		{
			//마켓에 전달
			RODGiap.mRequestHandler.sendMessage(msg);
		}
		else if( EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_GO_MARKET) == 0 )
		{
			mGoMarketHandler.sendEmptyMessage(0);
		}
		else if( EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_LIKE) == 0 )
		{
			mLikeHandler.sendEmptyMessage(0);
		}
		else if( EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_FACEBOOKLOGIN) == 0 )
		{
			RODFacebook.mRequestHandler.sendMessage(msg);
		}
		else if( EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_FACEBOOKLOGOUT) == 0 )
		{
			RODFacebook.mRequestHandler.sendMessage(msg);
		}
		else if( EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_FACEBOOKGETGRAPHPATH) == 0 )
		{
			RODFacebook.mRequestHandler.sendMessage(msg);
		}
		else if( EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_FACEBOOKINVITE) == 0 )
		{
			RODFacebook.mInvitePreviewUrl = stringArg2;
			RODFacebook.mRequestHandler.sendMessage(msg);
		}
		else if( EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_FACEBOOKSHARELINK) == 0 )
		{
			// Share-link is a two-call protocol. A call with arg1 == 1 only stages the preview URL
			// and message in RODFacebook's static fields, and any other arg1 posts the request
			// that uses them. Reversing the two calls sends stale or empty values.
			if( arg1 == 1 )
			{
				RODFacebook.mBoastPreviewUrl = stringArg1;
				RODFacebook.mMessage = stringArg2;
			}
			else
			{
				RODFacebook.mRequestHandler.sendMessage(msg);
			}
		}
		else if( EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_SET_ALARM) == 0 )
		{
			mAlarmHandler.sendMessage(msg);
		}
		else if( EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_CANCEL_ALARM) == 0 )
		{
			mAlarmHandler.sendMessage(msg);
		}
		else if( EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_FINISH_APP) == 0 )
		{
			// igaworks
			IgawCommon.endSession();
			// The igaworks session is ended at once, and the 500 ms delay gives it time before
			// mAppCloseHandler calls finish().
			mAppCloseHandler.sendEmptyMessageDelayed(0, 500);
		}
		else if( EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_PASTE_TO_CLIPBOARD) == 0 )
		{
			// Not handled on Android
		}
		else if( EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_SHOW_TOAST) == 0 )
		{
			// The readout refreshes only when both strings are empty, and any other text is
			// dropped. A null string throws here because length() is called on it.
			if( stringArg1.length() == 0 && stringArg2.length() == 0 )
				mMemDebugHandler.sendMessage(msg);
		}
		else if( EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_GET_GCM_TOKEN) == 0 )
		{
			RODGcm.mRequestHandler.sendMessage(msg);
		}
		else if( EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_GAMEANALYTICS_USERID) == 0 )
		{
            Log.d(TAG, "Consts.JNIFuncCode.E_JNI_FUNC_GAMEANALYTICS_USERID");
			// The user id is set before the retention event so that the event is counted under
			// that user. After that the code is forwarded to RODNAnalitics like the other
			// analytics codes.
			IgawAdbrix.setUserId(stringArg1);
			IgawAdbrix.retention("userlogin");
			RODNAnalitics.sendJavaEvent(stringArg1, stringArg2, what, arg1, arg2);
		}
		else if( EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_GET_ADID) == 0 )
		{
			RODNAnalitics.sendJavaEvent(stringArg1, stringArg2, what, arg1, arg2);
		}
		else if( EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_GAMEANALYTICS_PURCHASECRYSTALAMOUNT) == 0 )
		{
			RODNAnalitics.sendJavaEvent(stringArg1, stringArg2, what, arg1, arg2);
		}
		else if( EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_GAMEANALYTICS_PURCHASE) == 0 )
		{
			RODNAnalitics.sendJavaEvent(stringArg1, stringArg2, what, arg1, arg2);
		}
		else if( EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_GAMEANALYTICS_LEVELUP) == 0 )
		{
			RODNAnalitics.sendJavaEvent(stringArg1, stringArg2, what, arg1, arg2);
		}
		else if( EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_GAMEANALYTICS_FRIENDCOUNT) == 0 )
		{
			RODNAnalitics.sendJavaEvent(stringArg1, stringArg2, what, arg1, arg2);
		}
		else if( EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_GAMEANALYTICS_MONEYACQUISITION) == 0 )
		{
			RODNAnalitics.sendJavaEvent(stringArg1, stringArg2, what, arg1, arg2);
		}
		else if( EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_GAMEANALYTICS_MONEYCONSUMPTION) == 0 )
		{
			RODNAnalitics.sendJavaEvent(stringArg1, stringArg2, what, arg1, arg2);
		}
		else if( EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_GAMEANALYTICS_CUSTUMEVENT) == 0 )
		{
			RODNAnalitics.sendJavaEvent(stringArg1, stringArg2, what, arg1, arg2);
		}
		else if( EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_GAMELOG_FATALWITHLOCATION) == 0 ||
				EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_GAMELOG_ERRORWITHLOCATION) == 0 ||
				EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_GAMELOG_WARNWITHLOCATION) == 0 ||
				EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_GAMELOG_INFOWITHLOCATION) == 0 ||
				EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_GAMELOG_DEBUGWITHLOCATION) == 0 ||
				EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_GAMELOG_FATAL) == 0 ||
				EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_GAMELOG_ERROR) == 0 ||
				EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_GAMELOG_WARN) == 0 ||
				EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_GAMELOG_INFO) == 0 ||
				EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_GAMELOG_DEBUG) == 0 )
		{
			RODNAnalitics.sendJavaEvent(stringArg1, stringArg2, what, arg1, arg2);
		}
		else if( EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_GAMEANALYTICS_SHOWCAMPAIGN) == 0 ||
				EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_GAMEANALYTICS_HIDECAMPAIGN) == 0 )
		{
			// Campaign events are ignored
		}
		else if( EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_GOOGLELOGIN) == 0 || 
				EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_GOOGLELOGOUT) == 0 )
		{
            Log.d(TAG, "Consts.JNIFuncCode.E_JNI_FUNC_GOOGLELOGIN");
			RODGOAuth.mRequestHandler.sendMessage(msg);
		}
		else if (EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_GOOGLE_PERMISSIONS) == 0) {
			// The permission check posts its result back to the game later, as an
			// E_JNI_FUNC_GOOGLE_PERMISSIONS event, and does not return it from this call.
			mCheckPermissionHandler.sendMessage(msg);
		}
		else if( EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_ADJUST_PURCHASE) == 0 ||
				EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_ADJUST_CUSTOMEVENT) == 0 )
		{
			RODAdjust.sendJavaEvent(stringArg1, stringArg2, what, arg1, arg2);
		}		
	}
	
	
	/**
	 * Formats heap figures from Runtime and system figures from ActivityManager.MemoryInfo in
	 * megabytes with exactly two decimals. For example, a maxMemory of 268435456 bytes divided by
	 * 1048576 gives "256.00MB".
	 */
	public String memInfoString() {
		String retStr = "";
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);

		// get the information about the memory pool for my application
		double maxMemory = Runtime.getRuntime().maxMemory() / (1024.0 * 1024);
		retStr += "App maxMemory:" + df.format(maxMemory) + "MB";
		double totalMemory = Runtime.getRuntime().totalMemory() / (1024.0 * 1024);
		retStr += "/totalMemory:" + df.format(totalMemory) + "MB";
		double freeMemory = Runtime.getRuntime().freeMemory() / (1024.0 * 1024);
		retStr += "/freeMemory:" + df.format(freeMemory) + "MB";

		// get the information about the memory pool for android system
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		manager.getMemoryInfo(info);
		double mem_avail = info.availMem / (1024.0 * 1024);
		retStr += " System availMem:" + df.format(mem_avail) + "MB";
		double mem_threshold = info.threshold / (1024.0 * 1024);
		retStr += "/thresholdMem:" + df.format(mem_threshold) + "MB";

		// Toast the warning when the system is nearly running low memory
		if (info.lowMemory) {
			Toast.makeText(this, "Low Memory!!!", Toast.LENGTH_LONG).show();
			AlertDialog.Builder builder = new AlertDialog.Builder(RODActivity.this,R.style.AppBaseTheme);
			builder.setMessage("Low Memory!!!");
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					RODActivity.this.finish();
				}
			});
			AppCompatDialog dialog = builder.create();
			dialog.show();
		}
		
		return retStr;
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView(){
		glSurfaceView = new Cocos2dxGLSurfaceView(this);
		return glSurfaceView;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Static reference to the running activity, replaced on every onCreate.
		mRODActivity = RODActivity.this;
		
		// The memory readout that mMemDebugHandler finds by id 999, over the game view.
		m_MemDebug = new TextView(this);
		m_MemDebug.setId(999);
		addContentView(m_MemDebug, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// Each helper receives this activity and the glSurfaceView that onCreateView stored, so a
		// new activity instance gives them fresh references.
		glfb = new RODFacebook(RODActivity.this, glSurfaceView,savedInstanceState);
		
		//화면 켜진 상태 유지
		RODActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// GCM 초기화
		glgcm = new RODGcm(RODActivity.this, glSurfaceView);
	    
	    mGIAP = new RODGiap( RODActivity.this, glSurfaceView);
	    mGOAuth = new RODGOAuth( RODActivity.this, glSurfaceView);
	    mNAnalitics = new RODNAnalitics( RODActivity.this, glSurfaceView);
	    mAdjust = new RODAdjust( RODActivity.this, glSurfaceView);
	    
	    // igaworks
	    // 앱 실행 시작 시 호출
        IgawCommon.startApplication(this);
		
		
		mAppCloseHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				RODActivity.this.finish();
			}
		};
		
		// Looks the readout up again by id 999, the id given to the TextView added above, and
		// writes the current memory string into it.
		mMemDebugHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				m_MemDebug = findViewById(999);
				m_MemDebug.setText(memInfoString());
			}
		};
		
		mAlarmHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Consts.JNIFuncCode EventCode = Consts.JNIFuncCode.valueOf(msg.what);
				
				if( EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_SET_ALARM) == 0 )
				{
					// The request code stays 0 when the JSON does not parse or its first object
					// has no "id", because getInt throws JSONException and the catch leaves the
					// value unchanged.
					int iRequestCode = 0;
					int afterTimeInSec = msg.arg1;
					// arg1 is a delay in seconds and arg2 a repeat interval in seconds. For
					// example, arg2 = 3600 gives 3600000 ms, and arg2 = 0 means the alarm does not
					// repeat.
					int repeatTimeInMillisec = msg.arg2*1000;
					
					String alarmMessageJson = (String)msg.obj;
					
					//메세지에 id 가 존재하지 않으면.. requestCode 가 없음. 알람 등록 부분 리턴 시킬까?
					try {
						JSONArray aryJSONStrings = new JSONArray(alarmMessageJson);
						// The condition i <= 0 limits the loop to index 0, so only the first
						// object's id names the alarm.
						for(int i=0; i<aryJSONStrings.length() && i <= 0; i++){
							iRequestCode = aryJSONStrings.getJSONObject(i).getInt("id");
						}					
					} catch (JSONException e) {
						e.printStackTrace();
					}				
	
					
					// 입력한 시간에 알림이 동작하도록 AlarmReceiver 클래스로 알람을 전송하게 됨.
					Intent intent = new Intent(RODActivity.this, AlarmReceiver.class);
					intent.putExtra("message", alarmMessageJson);
					AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	
					// PendingIntents with the same request code and the same AlarmReceiver target
					// match each other. FLAG_UPDATE_CURRENT therefore replaces the stored message,
					// and the new alarm replaces any earlier alarm with the same id.
					PendingIntent sender = PendingIntent.getBroadcast(RODActivity.this, iRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	
					Calendar calendar = Calendar.getInstance();
	
					calendar.setTimeInMillis(System.currentTimeMillis());
					// The trigger time is now plus the delay. For example, arg1 = 600 fires ten
					// minutes later, in wall-clock time with RTC_WAKEUP so a sleeping device is
					// woken.
					calendar.add(Calendar.SECOND, afterTimeInSec);
	
					if (repeatTimeInMillisec == 0) {
						am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
					} else {
						am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), repeatTimeInMillisec, sender);
					}
					
				}
				else if( EventCode.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_CANCEL_ALARM) == 0 )
				{
					int requestCode = msg.arg1;
					
					AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					
					Intent intent = new Intent(RODActivity.this, AlarmReceiver.class);
					// PendingIntent matching ignores extras, so an intent without the message
					// still matches the one set under this id, and the alarm is cancelled.
					PendingIntent sender = PendingIntent.getBroadcast(RODActivity.this, requestCode, intent, 0);
					
					am.cancel(sender);
					
				}
			}
		};
		
		mGoMarketHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setData(Uri.parse("market://details?id=com.pritetia.heroeswill.eu"));
				RODActivity.this.startActivity(intent);
				
				// After opening the store page, the game activity finishes, and onDestroy then
				// ends the process.
				RODActivity.this.finish();
			}
		};
		
		mLikeHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				
				// Opens the same store page as the go-to-market handler but leaves the game
				// running.
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setData(Uri.parse("market://details?id=com.pritetia.heroeswill.eu"));
				RODActivity.this.startActivity(intent);
			}
		};
		
		mCheckPermissionHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				// From API 23 (M) dangerous permissions are granted at runtime and need a check.
				// Below that they are granted at install, so the game is told straight away.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					
					HashMap<Integer,String> permission_array = new HashMap<>();
					
				    //권한부여되어 있는 상태에서 권한 스위치 설정을 다시 false로 했을 경우 해결 코드 수정중
					permission_array.clear();
					permission_array.put(0, Manifest.permission.WRITE_EXTERNAL_STORAGE);
					permission_array.put(1, Manifest.permission.READ_EXTERNAL_STORAGE);
					permission_array.put(2, Manifest.permission.GET_ACCOUNTS);
					
					int permission_array_size = permission_array.size();
					// Removing entries inside the loop works because the bound was read beforehand
					// and lookups are by key, not by position. Whatever is left in the map is
					// still missing.
					for( int i = 0; i < permission_array_size; i ++ )
					{
						if(ActivityCompat.checkSelfPermission(RODActivity.this, permission_array.get(i)) == PackageManager.PERMISSION_GRANTED) {
							permission_array.remove(i);
						}
					}
						
					Set<Integer> indices = permission_array.keySet();
					Iterator<Integer> iter = indices.iterator();
					if( iter.hasNext() )
					{
						AlertDialog.Builder alertdialog = new AlertDialog.Builder(RODActivity.this, R.style.AppBaseTheme);
						alertdialog.setMessage(R.string.alert_permission_info);
						alertdialog.setCancelable(false);
						// This first dialog only informs the user. OK sets mFirstCheckPermission
						// so that every later onResume checks again, then starts the actual
						// request through checkPermission.
						alertdialog.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mFirstCheckPermission = true;
								
								mAlertPermissions = null;
								checkPermission();
							}
						});
						mAlertPermissions = alertdialog.create();
						mAlertPermissions.show();
					}
					else {
						// queueEvent runs sendCCEvent on the GL thread, where the game code runs,
						// and tells it that all permissions are granted.
						glSurfaceView.queueEvent(new Runnable() {
							@Override
							public void run() {
								glSurfaceView.sendCCEvent(Consts.JNIFuncCode.intOf(Consts.JNIFuncCode.E_JNI_FUNC_GOOGLE_PERMISSIONS), 
									  null, null, null, 0, 0, 0);
								
							}
						});
					}
				}
				else {
					glSurfaceView.queueEvent(new Runnable() {
						@Override
						public void run() {
							glSurfaceView.sendCCEvent(Consts.JNIFuncCode.intOf(Consts.JNIFuncCode.E_JNI_FUNC_GOOGLE_PERMISSIONS), 
								  null, null, null, 0, 0, 0);
						}
					});
				}
			}
		};
		
		Log.d(TAG, "onCreate");
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replaces the stored intent so that later getIntent() calls see the newest launch data
		// and not the first one.
		setIntent(intent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		Log.d(TAG, "onRestart");
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Results are not read here. The activity resumes after the system prompt, and onResume
		// calls checkPermission again, which either requests again or reports success.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	static Activity mRODActivity = null;
	/**
	 * Set to true the first time the user accepts the information dialog, and never reset in this
	 * class.
	 */
	static boolean mFirstCheckPermission = false;
	/**
	 * The dialog currently shown by the permission flow; checkPermission uses it to avoid stacking
	 * a second dialog on top.
	 */
	AppCompatDialog mAlertPermissions;
	
	/**
	 * Repeats the handler's scan for missing permissions. If some are still missing, it shows a
	 * dialog whose OK asks the system for those permissions; if none are missing, it sends the
	 * success event to the game. Because onResume calls this again after each prompt, the loop
	 * ends only when all three permissions are granted.
	 */
	void checkPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			
			HashMap<Integer,String> permission_array = new HashMap<>();
			
		    //권한부여되어 있는 상태에서 권한 스위치 설정을 다시 false로 했을 경우 해결 코드 수정중
			permission_array.clear();
			permission_array.put(0, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			permission_array.put(1, Manifest.permission.READ_EXTERNAL_STORAGE);
			permission_array.put(2, Manifest.permission.GET_ACCOUNTS);
			
			int permission_array_size = permission_array.size();
			for( int i = 0; i < permission_array_size; i ++ )
			{
				if(ActivityCompat.checkSelfPermission(RODActivity.this, permission_array.get(i)) == PackageManager.PERMISSION_GRANTED) {
					Log.d(TAG, "checkSelfPermission");
					
					permission_array.remove(i);
				}
			}
				
			Set<Integer> indices = permission_array.keySet();
			Iterator<Integer> iter = indices.iterator();
			if ( iter.hasNext() )
			{
				// A permission dialog is already on screen
				if ( mAlertPermissions != null && mAlertPermissions.isShowing() ) return;
					
				// Copies the missing permission names into an array sized to the remaining keys.
				// For example, if only GET_ACCOUNTS is missing, the array has one entry.
				String[] permissions= new String[indices.size()];
				int idx = 0;
				while ( iter.hasNext() )
				{
					int key = iter.next();
					permissions[idx] = permission_array.get(key);
					idx ++;
				}
				
				Log.d(TAG, "requestPermissions" );
				
				AlertDialog.Builder alertdialog = new AlertDialog.Builder(RODActivity.this, R.style.AppBaseTheme);
				alertdialog.setMessage(R.string.alert_permission);
				alertdialog.setCancelable(false);
				alertdialog.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The request code 32 is not read anywhere in this class, because the
						// follow-up comes from onResume.
						RODActivity.this.requestPermissions(permissions, 32);
					}
				});
				mAlertPermissions = alertdialog.create();
				mAlertPermissions.show();
			}
			else {
				glSurfaceView.queueEvent(new Runnable() {
					@Override
					public void run() {
						glSurfaceView.sendCCEvent(Consts.JNIFuncCode.intOf(Consts.JNIFuncCode.E_JNI_FUNC_GOOGLE_PERMISSIONS), 
							  null, null, null, 0, 0, 0);
						
					}
				});
			}
			return;
		}
		glSurfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				glSurfaceView.sendCCEvent(Consts.JNIFuncCode.intOf(Consts.JNIFuncCode.E_JNI_FUNC_GOOGLE_PERMISSIONS), 
					  null, null, null, 0, 0, 0);
				
			}
		});
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// glgcm is null-checked here, while the analytics calls that follow have no such check.
		if (glgcm != null) {
			glgcm.onResume();
		}
		
	    AppEventsLogger.activateApp(this);
		
		GameAnalytics.traceActivation(this);
		
		// 앱 실행 시작 시 호출
        IgawCommon.startSession(this);

        Log.d(TAG, "onResume");
        
        // Stays off until the user has accepted the permission information dialog, so the first
        // launch does not prompt before the game asks.
        if( mFirstCheckPermission ) checkPermission();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// mGOAuth is assigned in onCreate, which runs before onStart, so it is not null here.
		mGOAuth.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		mGOAuth.onStop();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Mirrors onResume, so each resume and pause pair opens and closes one analytics session.
		AppEventsLogger.deactivateApp(this);
		GameAnalytics.traceDeactivation(this);
		
		// 앱 실행 종료 시 호출
		IgawCommon.endSession();

		Log.d(TAG, "onPause");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		RODGiap.onDestroy();
		glfb.onDestroy();
		
		Log.d(TAG, "onDestroy");
		
		// Killing the process discards every static field, including the handlers, helpers and
		// glSurfaceView, so the next launch starts from a fresh state.
		android.os.Process.killProcess(android.os.Process.myPid()); //!< 종료시 프로세스 킬해준다.
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 goes to in-app billing and 2 to Google sign-in, and these two cases skip
        // the superclass call. Every other code reaches super and then the Facebook helper, when
        // that helper exists.
        switch (requestCode) {
			case 1:
				RODGiap.isInAppResult(requestCode, resultCode, data);
				break;
			case 2:
				mGOAuth.onActivityResult(requestCode, resultCode, data);
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				
				if( glfb != null )
					glfb.onActivityResult(requestCode, resultCode, data);
				
				break;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		Log.d(TAG, "onSaveInstanceState");
	}
}
