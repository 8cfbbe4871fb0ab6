/*
 * Relays an incoming broadcast to every receiver class named in this receiver's own manifest
 * meta-data, then stores the intent's "referrer" extra in the private preferences file
 * "RODInstallReferrerReceiver". Each forwarded receiver is given the same context and intent, so
 * it sees the original extras.
 */
package com.pritetia.heroeswill.eu.thirdparty;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Iterator;

public class RODInstallReferrerReceiver extends BroadcastReceiver
{

	/**
	 * Logs each extra of the intent as key=value at error level; a null intent or one with no
	 * extras logs nothing.
	 */
	public static void printIntent(Intent i){
		if( i != null ){
			Bundle extras = i.getExtras();
			if( extras != null ){
				for(String _key : extras.keySet()){
					Log.e( "RODInstallReferrerReceiver", "key="+_key+" : "+extras.get(_key) );
				}
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ActivityInfo ai = null;
		try {
			// GET_META_DATA is needed so that ai.metaData is filled in; if the lookup fails, ai
			// stays null and nothing below runs, including saving the referrer.
			ai = context.getPackageManager().getReceiverInfo(new ComponentName(context, "com.pritetia.heroeswill.eu.thirdparty.RODInstallReferrerReceiver"), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if( ai != null ){
			// Forward the broadcast to every receiver class listed in this receiver's meta-data
			Bundle bundle = ai.metaData;
	        Iterator<String> it = bundle.keySet().iterator();
	 
	        while(it.hasNext())
	        {
	            String k = it.next();
	            String v = bundle.getString(k);

	            Log.i("RODInstallReferrerReceiver", k.toString()+" : "+v.toString());
	            
	            // Each meta-data value is taken as a class name, built through its no-argument
	            // constructor, cast to BroadcastReceiver and called at once, in the bundle's key
	            // iteration order.
	            try {
					((BroadcastReceiver)Class.forName(v).newInstance()).onReceive(context, intent );
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
	        }
	        
	        String referrer = intent.getStringExtra("referrer");
	        if( referrer != null && referrer.length() != 0 ){
	        	// replaceAll treats its first argument as a regex, but neither pattern has special
	        	// characters; for example, a%3Db%26c%3Dd becomes a=b&c=d.
	        	String referrer1 = referrer.replaceAll("%26", "&");
	        	String referrer2 = referrer1.replaceAll("%3D", "=");
	        	SharedPreferences prefsW = context.getSharedPreferences("RODInstallReferrerReceiver", Context.MODE_PRIVATE);
	        	SharedPreferences.Editor editor = prefsW.edit();
	        	editor.putString("referrer", referrer2);
	        	// commit writes synchronously and replaces any referrer saved earlier.
	        	editor.commit();
	        }
		}
	}
}
