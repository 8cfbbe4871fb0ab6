/*
 * Signs the player in to Google+ through a GoogleApiClient and answers the game with the account
 * name, an OAuth token, the person id and the display name. Messages posted to the static
 * mRequestHandler carry a JNIFuncCode: login connects, or reconnects, the client, and logout
 * disconnects and answers at once. onConnected fetches the token on a worker thread and
 * disconnects after answering. onConnectionFailed may start a resolution with request code 2,
 * whose result the host activity must pass to onActivityResult so the connection is retried or the
 * login answered with nulls. Answers are queued on the GL thread and keyed by the shared static
 * responseid.
 */
package com.pritetia.heroeswill.eu.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.pritetia.heroeswill.eu.Consts;

import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
*
* Signs in through Google+ and requests an OAuth token for the signed-in account
*/

public class RODGOAuth implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	private static final String TAG = "RODGOAuth";
	
	public static Handler mGetTokenHandler;
	/**
	 * Stops a second resolution from starting while one is pending. It is cleared when the result
	 * returns or when sending the intent fails.
	 */
	private boolean mIntentInProgress;

    private GoogleApiClient mGoogleApiClient = null;
    public static Handler mRequestHandler;
    static Activity mRODActivity = null;
    private static Cocos2dxGLSurfaceView mRODGLView = null;
    private static int responseid = -1;
    
	public RODGOAuth(Activity activity, Cocos2dxGLSurfaceView cocosGLView) {
    	mRODActivity = activity;
    	mRODGLView = cocosGLView;

		// The client asks for the Plus API with login and profile scopes, and reports back through
		// this object's callbacks.
		mGoogleApiClient = new GoogleApiClient.Builder(mRODActivity)
           .addConnectionCallbacks(this)
           .addOnConnectionFailedListener(this)
           .addApi(Plus.API)
           .addScope(Plus.SCOPE_PLUS_LOGIN)
           .addScope(Plus.SCOPE_PLUS_PROFILE)
           .build();
		
        mRequestHandler = new Handler() {
            public void handleMessage(Message msg) {
            	responseid = msg.what;
            	Consts.JNIFuncCode code = Consts.JNIFuncCode.valueOf(msg.what);
            	if( code.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_GOOGLELOGIN) == 0 ) {
            		// Below API level 9 a login message does nothing and sends no answer.
            		if (Build.VERSION.SDK_INT >= 9) {
            			if (!mGoogleApiClient.isConnected()) {
            				mGoogleApiClient.connect();
            			} else if (mGoogleApiClient.isConnected()) {
            				mGoogleApiClient.disconnect();
            				mGoogleApiClient.connect();
            			}
            		}
            		Log.d(TAG, "Consts.JNIFuncCode.E_JNI_FUNC_GOOGLELOGIN");
            	}
            	else if( code.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_GOOGLELOGOUT) == 0 ) {
            		Log.d(TAG, "Consts.JNIFuncCode.E_JNI_FUNC_GOOGLELOGOUT");
        			// The game gets 0 whether or not the client was connected.
        			if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
        				mGoogleApiClient.disconnect();
        			}
        			mRODGLView.queueEvent(new Runnable() {
    					public void run() {
    						mRODGLView.sendCCEvent(responseid, null, null, null, 0, 0, 0);
    					}
    				});
            	}
            };
        };
		
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Only a resolvable failure with no resolution pending launches the intent. A failure
		// while one is pending falls to the null answer.
		if ( !mIntentInProgress && result.hasResolution() ) {
           try {
               mIntentInProgress = true;
               mRODActivity.startIntentSenderForResult(result.getResolution().getIntentSender(),
               2, null, 0, 0, 0);
           } catch (IntentSender.SendIntentException e) {
               // If the intent cannot be sent, the flag is reset and connect is retried, which can
               // bring control back here.
               mIntentInProgress = false;
               mGoogleApiClient.connect();
           }
		} else {
			// Nothing the user can do here: the login request is answered with nulls.
			mRODGLView.queueEvent(new Runnable() {
				public void run() {
					mRODGLView.sendCCEvent(responseid, null, null, null, 0, 0, 0);
				}
			});
		}
	}
	
	@Override
	public void onConnected(Bundle bundle) {
		Log.d(TAG, "onConnected:" + bundle);
		// The request is kept now, so a logout while the token is fetched cannot change it.
		final int requestid = responseid;
		// With no current person, the login is answered with nulls at once and the client
		// disconnected.
		if( Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null )
		{
			// GoogleAuthUtil.getToken blocks on the network, so it runs off the calling thread.
			Thread TGetToken = new Thread(new Runnable() {
				@Override
				public void run() {
					try{
						Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
						final String personName = currentPerson.getDisplayName();
						final String id = currentPerson.getId();
						final String email = Plus.AccountApi.getAccountName(mGoogleApiClient);
						// The scope string uses the "oauth2:" prefix followed by the scope, the
						// format getToken expects.
						final String sAccessToken = GoogleAuthUtil.getToken(mRODActivity, email, "oauth2:https://www.googleapis.com/auth/plus.login");
						
						// The email event, flagged 1, is queued before the token event, flagged 0,
						// matching the Facebook already-logged-in order.
						mRODGLView.queueEvent(new Runnable() {
							public void run() {
								mRODGLView.sendCCEvent(requestid, email, null, null, 1, 0, 0);
							}
						});
						
						mRODGLView.queueEvent(new Runnable() {
							public void run() {
								mRODGLView.sendCCEvent(requestid, sAccessToken, id, personName, 0, 0, 0);
							}
						});
						
						// Disconnecting after success means the next login connects anew. The
						// return skips the failure answer below.
						mGoogleApiClient.disconnect();
						return;
					} catch (UserRecoverableAuthException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (GoogleAuthException e) {
						e.printStackTrace();
					}
					
					Log.d(TAG, "disconnect");
					mRODGLView.queueEvent(new Runnable() {
						public void run() {
							mRODGLView.sendCCEvent(requestid, null, null, null, 0, 0, 0);
						}
					});
					
					mGoogleApiClient.disconnect();
				}
			});
			TGetToken.start();
		}
		else
		{
			mRODGLView.queueEvent(new Runnable() {
				public void run() {
					mRODGLView.sendCCEvent(responseid, null, null, null, 0, 0, 0);
				}
			});
			
			Log.d(TAG, "disconnect");
			mGoogleApiClient.disconnect();
		}
	}
	
	/**
	 * Suspension is ignored; no answer is sent.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
	
	}
	
    public void onStart() {
    }

    public void onStop() {
    }

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reset on every result, so a later failure can start a new resolution.
		mIntentInProgress = false;

		// Only a successful resolution for request 2 retries the connection, and not while one is
		// already in progress. Any other result for request 2 answers the login with nulls.
		if (requestCode == 2 && resultCode == Activity.RESULT_OK && mGoogleApiClient != null
        		&& !mGoogleApiClient.isConnecting()) {
			mGoogleApiClient.connect();
		} else if (requestCode == 2 && resultCode != Activity.RESULT_OK) {
			mRODGLView.queueEvent(new Runnable() {
				public void run() {
					mRODGLView.sendCCEvent(responseid, null, null, null, 0, 0, 0);
				}
			});
		}
	}
}
