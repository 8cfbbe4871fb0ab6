/*
 * Handles an alarm broadcast whose "message" extra holds a JSON array and turns its first object
 * into a status-bar notification. onReceive hands a non-null message to notificationMessage. That
 * method first uses getCurrentActivity to skip posting while this app's package owns the top
 * running task. It then parses id, ticker, title and message, and posts a notification that opens
 * RODActivity in a new task when tapped.
 */
package com.pritetia.heroeswill.eu.thirdparty;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.pritetia.heroeswill.eu.R;
import com.pritetia.heroeswill.eu.RODActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle bundle = intent.getExtras();
		String message = bundle.getString("message");

		Log.e("AlarmReceiver", "onReceive : "+message);
		
		if(message != null) {
			notificationMessage(context, message);
		}
	}
	
	/**
	 * Returns the package of the top activity in the most recent running task, or null when the
	 * list is empty, which the caller treats as "not in foreground".
	 */
	public String getCurrentActivity(Context context){
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
	    // With no running task, no app is in the foreground.
	    if (tasks.isEmpty()) return null;
	    ComponentName cn = tasks.get(0).topActivity;
	    return cn.getPackageName();
	}
	
     private void notificationMessage(Context context, String message) {
    	 Log.e("AlarmReceiver", "notificationMessage : "+message);
    	 
    	 // Only notify when the app is not in the foreground
    	 if(!"com.pritetia.heroeswill.eu".equals(getCurrentActivity(context))) {
			 // These defaults survive a parse failure, so a malformed message still posts a
			 // notification with id 0 and null texts.
			 int notificationId = 0;
			 String ticker = null;
			 String title = null;
			 String strmessage = null;
			 try {
				 JSONArray aryJSONStrings = new JSONArray(message);
				 for (int i = 0; i < aryJSONStrings.length(); i++) {
					 // Only index 0 is read; for an array of three objects the loop stops at i =
					 // 1, and the other two are ignored.
					 if(i > 0)
						 break;
					
					 notificationId = aryJSONStrings.getJSONObject(i).getInt("id");
					 Log.e("AlarmReceiver", "notificationMessage - NOTIFICATION_ID : "+notificationId);
					
					 ticker = aryJSONStrings.getJSONObject(i).getString("ticker");
					 Log.e("AlarmReceiver", "notificationMessage - ticker : "+ticker);
					
					 title = aryJSONStrings.getJSONObject(i).getString("title");
					 Log.e("AlarmReceiver", "notificationMessage - title : "+title);
					
					 strmessage = aryJSONStrings.getJSONObject(i).getString("message");
					 Log.e("AlarmReceiver", "notificationMessage - message : "+strmessage);
				 }
			 } catch (JSONException e1) {
				 e1.printStackTrace();
			 }
			
			 NotificationManager notificationManager
					 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			 
			 // The PendingIntent to launch our activity if the user selects this notification
			 PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, RODActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0); 
			
			 // Decodes the launcher icon on every notification to use as the large icon beside the
			 // small notification icon.
			 Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
			 NotificationCompat.Builder mBuilder =
					 new NotificationCompat.Builder(context)
							 .setSmallIcon(R.drawable.ic_notification)
							 .setLargeIcon(bm)
							 .setTicker(ticker)
							 .setContentTitle(title)
							 .setStyle(new NotificationCompat.BigTextStyle().bigText(strmessage))
							 .setContentText(strmessage)
							 .setAutoCancel(true);
			 mBuilder.setContentIntent(contentIntent);
			 // Posting under an id that is already shown replaces that notification, so two alarms
			 // both carrying id 5 leave only the later one visible.
			 notificationManager.notify(notificationId, mBuilder.build());
		 }
    }

}
