/*
 * Connects the Cocos2d-x game to the Facebook SDK. On construction it initializes the SDK, passes
 * any App Link query string, immediate or deferred, to the game, and builds the trackers, dialogs
 * and a static Handler. Each message posted to mRequestHandler carries a JNIFuncCode in what. The
 * handler stores that code in the shared static responseid, then runs login, logout, link sharing
 * or an invite, and every SDK callback later answers by queuing sendCCEvent on the GL thread with
 * that id. Login, share and invite results only arrive if the host activity forwards
 * onActivityResult, and onDestroy stops the trackers.
 */
package com.pritetia.heroeswill.eu.thirdparty;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import bolts.AppLinks;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.pritetia.heroeswill.eu.Consts;
import com.pritetia.heroeswill.eu.R;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;

public class RODFacebook 
{
    private static final String TAG = "RODFacebook";
    
    /**
     * Static, so callers can post requests without holding the instance. Each new instance
     * replaces it with its own handler.
     */
    public static Handler mRequestHandler;
    private static Cocos2dxGLSurfaceView mRODGLView = null;
    /**
     * Holds the what of the most recently handled message. Callbacks read it when they fire, not
     * when the request was made, so a later message changes the id that an earlier pending
     * callback answers with.
     */
    private static int responseid = -1;
    
    Activity mRODActivity;
    
    private AccessTokenTracker accessTokenTracker;
    private CallbackManager callbackManager;
    private ProfileTracker profileTracker;
    private GameRequestDialog requestDialog;
    private ShareDialog shareDialog;
    private AppInviteDialog inviteDialog;
    
    /**
     * These three are read only when share or invite content is built, so they must be set before
     * the matching message is posted.
     */
    public static String mInvitePreviewUrl = "";
    public static String mBoastPreviewUrl = "";
    public static String mMessage = "";
    
    /**
     * Set by the token tracker, by a successful login and by the already-logged-in path, and
     * cleared on logout. The login answer runnables read it to send the token string.
     */
    AccessToken accessToken;
    /**
     * Walks the processes running right now, not the installed packages. It upper-cases each
     * process name, returns true at the first exact match and logs either outcome.
     */
    public static boolean bIsDetectedFacebookApp(ActivityManager am){
    	boolean bIsDetected = false;
    	List<ActivityManager.RunningAppProcessInfo> listAppProcInfo = am.getRunningAppProcesses();
    	String facebookpackagename = "COM.FACEBOOK.KATANA";
    	for ( ActivityManager.RunningAppProcessInfo pi : listAppProcInfo ) {
    		// A whole-string compare, so a process name carrying a suffix after the package name
    		// does not match.
    		if ( facebookpackagename.compareTo(pi.processName.toUpperCase()) == 0 ) {
    			bIsDetected = true;
    			Log.e(TAG, "facebook installed");
    			break;
    		}
    	}
    	if( bIsDetected == false ) {
    		Log.e(TAG, "facebook not installed");
    	}
    	return bIsDetected;
    }
    
    public RODFacebook(Activity activity, Cocos2dxGLSurfaceView glview, Bundle savedInstanceState) {
    	mRODActivity = activity;
    	mRODGLView = glview;
    	
        // The SDK is initialized first because the event logger, CallbackManager and dialogs
        // created below depend on it.
        FacebookSdk.sdkInitialize(mRODActivity.getApplicationContext());
        FacebookSdk.setIsDebugEnabled(true);
        
        AppEventsLogger.activateApp(mRODActivity.getApplication());
        
        // An App Link in the launching intent is handled at once; only when there is none is the
        // deferred link fetched.
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(mRODActivity, mRODActivity.getIntent());
        if (targetUrl != null) {
        	final String strtargetUrl = targetUrl.toString();
        	Log.i(TAG, "AppLinks.getTargetUrlFromInboundIntent App Link Target URL: " + strtargetUrl);
        	
        	// Only a URL with a query part that contains ucGameType anywhere is forwarded. For
        	// example "...?ucGameType=2&room=5" yields applinkparam "ucGameType=2&room=5".
        	if( strtargetUrl != null && strtargetUrl.contains("?") && strtargetUrl.contains("ucGameType") ) {
        		Log.i(TAG, "App Link Target URL: " + strtargetUrl);
        		
        		// Everything after the first '?' is passed through unparsed, including any later
        		// '?'.
        		final String applinkparam = strtargetUrl.substring(strtargetUrl.indexOf("?") + 1);
        		Log.i(TAG, "App Param : " + applinkparam);
	        	// Queued so the game-side call runs on the GL renderer thread.
	        	mRODGLView.queueEvent(new Runnable() {
					public void run() {
						mRODGLView.sendCCEvent(Consts.JNIFuncCode.intOf(Consts.JNIFuncCode.E_JNI_FUNC_FACEBOOKAPPLINK), applinkparam, null, null, 0, 0, 0);
					}
				});
	        }
        }
        else {
        	Log.i(TAG, "AppLinkData.fetchDeferredAppLinkData called");
        	// Asynchronous. The handler gets null when there is no deferred link, and in that case
        	// nothing is sent to the game.
        	AppLinkData.fetchDeferredAppLinkData(mRODActivity,
        	        new AppLinkData.CompletionHandler() {
        	            @Override
        	            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
        	            	Log.i(TAG, "AppLinkData onDeferredAppLinkDataFetched");
        	            	if( appLinkData != null ) {
        	            		Bundle arguments = appLinkData.getArgumentBundle();
        	            		if( arguments != null ) {
        	            			Log.i(TAG, "arguments: " + arguments.toString());
        	            			// The deferred link's URL sits under "target_url" in the
        	            			// argument bundle and goes through the same filter as the
        	            			// immediate link.
        	            			String strtargetUrl = arguments.getString("target_url");
        	            			if( strtargetUrl != null && strtargetUrl.contains("?") && strtargetUrl.contains("ucGameType") ) {
							    		Log.i(TAG, "App Link Target URL: " + strtargetUrl);
							    		
							    		final String applinkparam = strtargetUrl.substring(strtargetUrl.indexOf("?") + 1);
							    		Log.i(TAG, "App Param : " + applinkparam);
							    		
							        	mRODGLView.queueEvent(new Runnable() {
											public void run() {
												mRODGLView.sendCCEvent(Consts.JNIFuncCode.intOf(Consts.JNIFuncCode.E_JNI_FUNC_FACEBOOKAPPLINK), applinkparam, null, null, 0, 0, 0);
											}
										});
							        }
        	            		}
        	            	}
        	            }
        	    });
        }
        
        // One CallbackManager serves login, share and invite; onActivityResult feeds it.
        callbackManager = CallbackManager.Factory.create();
        // Only non-null tokens are stored, so a token that goes away does not clear accessToken;
        // only the logout branch does.
        accessTokenTracker = new AccessTokenTracker() {
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
            	if( currentAccessToken != null ) {
            		Log.i(TAG, "Current Token : " + currentAccessToken);
            		accessToken = currentAccessToken;
            	}
            }
        };
        
        // Only logs profile changes; nothing reaches the game from here.
        profileTracker = new ProfileTracker() {
			protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
				if( currentProfile != null ) {
					Log.i(TAG, "Current currentProfile : " + currentProfile.toString());
				}
			}
        };
        
        shareDialog = new ShareDialog(mRODActivity);
        inviteDialog = new AppInviteDialog(mRODActivity);
        mRequestHandler = new Handler() {
            public void handleMessage(Message msg) {
            	responseid = msg.what;
            	// Codes other than the four below match no branch, but responseid has already
            	// changed by then.
            	Consts.JNIFuncCode code = Consts.JNIFuncCode.valueOf(msg.what);
            	if( code.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_FACEBOOKLOGIN) == 0) {
            		// With no current token, the login UI is started. Its result comes back later
            		// through onActivityResult and callbackManager.
            		if( AccessToken.getCurrentAccessToken() == null ) {
	            		Log.i(TAG, "E_JNI_FUNC_FACEBOOKLOGIN try");
	            		LoginManager.getInstance().logInWithReadPermissions(mRODActivity, 
	                    		Arrays.asList("public_profile", "user_friends", "email"));
	                    
	                    // Registering right after starting the login is in time, because the
	                    // result is only delivered once the activity result is forwarded.
	                    LoginManager.getInstance().registerCallback(callbackManager,
	                        new FacebookCallback<LoginResult>() {
	                            @Override
	                            public void onSuccess(LoginResult loginResult) {
	                            	Log.e("onSuccess", "onSuccess");

	                            	// Stored before the Graph request so the answer runnable can
	                            	// read the token.
	                            	accessToken = loginResult.getAccessToken();
	                            	
                                    GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), 
                                    		new GraphRequest.GraphJSONObjectCallback() {
                                        @Override
                                        public void onCompleted(JSONObject object, GraphResponse response) {
                                            // A failed request gives no object and answers like an error.
                                            if (object == null) {
                                            	mRODGLView.queueEvent(new Runnable() {
                                            		public void run() {
                                            			mRODGLView.sendCCEvent(responseid, null, null, null, 0, 0, 0);
                                            		}
                                            	});
                                            	return;
                                            }
                                            // optString yields an empty string when a field is
                                            // missing, so the game can receive empty ids or names
                                            // rather than null.
                                            final String id = object.optString("id");
                                            final String name = object.optString("name"); 	
                                            mRODGLView.queueEvent(new Runnable() {
												public void run() {
													Log.e(TAG, "mRODGLView.queueEvent - " + id + ", " + name);
													mRODGLView.sendCCEvent(responseid, accessToken.getToken(), id, name, 0, 0, 0);
												}
											});
                                         }
                                    });
                                    // Restricts the Graph response to these fields. Email is not
                                    // requested on this path, so no email event is sent after a
                                    // fresh login.
                                    Bundle parameters = new Bundle();
                                    parameters.putString("fields", "id,name,picture");
                                    request.setParameters(parameters);
                                    request.executeAsync();
	                            }

	                            @Override
	                            public void onCancel() {
	                            	// Cancel and error answer exactly like a failed Graph request
	                            	// (nulls and 0), so the game cannot tell them apart.
	                            	Log.e("onCancel", "onCancel");
	                            	mRODGLView.queueEvent(new Runnable() {
										public void run() {
											mRODGLView.sendCCEvent(responseid, null, null, null, 0, 0, 0);
										}
									});
	                            }

								@Override
								public void onError(FacebookException exception) {
									Log.e("onError", "onError " + exception.getLocalizedMessage());
									mRODGLView.queueEvent(new Runnable() {
										public void run() {
											mRODGLView.sendCCEvent(responseid, null, null, null, 0, 0, 0);
										}
									});
								}
	                        });
					}
					else {
						Log.i(TAG, "E_JNI_FUNC_FACEBOOKLOGIN already");
						// An existing token skips the login UI and goes straight to the Graph
						// request, which here also asks for email.
						accessToken = AccessToken.getCurrentAccessToken();
						
						GraphRequest request = GraphRequest.newMeRequest(accessToken, 
                        		new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                if (object == null) {
                                	mRODGLView.queueEvent(new Runnable() {
                                		public void run() {
                                			mRODGLView.sendCCEvent(responseid, null, null, null, 0, 0, 0);
                                		}
                                	});
                                	return;
                                }
                                final String id = object.optString("id");
                                final String name = object.optString("name"); 	
                                final String email = object.optString("email"); 	
                                // Two events in this order: the email with flag 1, then the token,
                                // id and name with flag 0. Both run in one runnable on the GL
                                // thread, so their order holds.
                                mRODGLView.queueEvent(new Runnable() {
									public void run() {
										mRODGLView.sendCCEvent(responseid, email, null, null, 1, 0, 0);
										mRODGLView.sendCCEvent(responseid, accessToken.getToken(), id, name, 0, 0, 0);
									}
								});
                             }
                        });
						Bundle parameters = new Bundle();
						parameters.putString("fields", "id,name,picture,email");
                        request.setParameters(parameters);
                        request.executeAsync();
					}
            	}
            	else if( code.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_FACEBOOKLOGOUT) == 0 ) {
            		// logOut clears the SDK's current token, and the game is always answered with
            		// 0, whether or not a session existed.
            		LoginManager.getInstance().logOut();
            		accessToken = null;
            		mRODGLView.queueEvent(new Runnable() {
						public void run() {
							mRODGLView.sendCCEvent(responseid, null, null, null, 0, 0, 0);
						}
					});
            	}
            	else if( code.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_FACEBOOKSHARELINK) == 0 ) {
            		Log.i(TAG, "E_JNI_FUNC_FACEBOOKSHARELINK");
            		Log.i(TAG, "ShareLinkContent ContentUrl : " + msg.obj);
            		Log.i(TAG, "ShareLinkContent BoastPreviewUrl : " + mBoastPreviewUrl);
            		Log.i(TAG, "ShareLinkContent Message : " + mMessage);
            		// Title comes from the app_name resource, description from mMessage and image
            		// from mBoastPreviewUrl. msg.obj must be a String holding the content URL,
            		// because it is cast.
            		ShareLinkContent content = new ShareLinkContent.Builder()
            			.setContentTitle(mRODActivity.getApplicationContext().getResources().getText(R.string.app_name).toString())
            			.setContentDescription(mMessage)
            			.setImageUrl(Uri.parse(mBoastPreviewUrl))
            			.setContentUrl(Uri.parse((String)msg.obj))
            			.build();
            		
            		// Share results map to the last numeric argument: 0 for success, -1 for
            		// cancel, -2 for error.
            		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
						@Override
						public void onSuccess(Sharer.Result result) {
							mRODGLView.queueEvent(new Runnable() {
								public void run() {
									mRODGLView.sendCCEvent(responseid, null, null, null, 0, 0, 0);
								}
							});
						}
						
						@Override
						public void onCancel() {
							mRODGLView.queueEvent(new Runnable() {
								public void run() {
									mRODGLView.sendCCEvent(responseid, null, null, null, -1, 0, 0);
								}
							});
						}
						
						@Override
						public void onError(FacebookException e) {
							mRODGLView.queueEvent(new Runnable() {
								public void run() {
									mRODGLView.sendCCEvent(responseid, null, null, null, -2, 0, 0);
								}
							});
						}
					});
            		// AUTOMATIC lets the SDK pick how the share dialog is presented.
            		shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
            	}
            	else if( code.compareTo(Consts.JNIFuncCode.E_JNI_FUNC_FACEBOOKINVITE) == 0 ) {
            		Log.i(TAG, "E_JNI_FUNC_FACEBOOKINVITE");
            		// When the invite dialog cannot be shown, no event is sent, so this request
            		// gets no answer.
            		if( AppInviteDialog.canShow() ) {
            			Log.i(TAG, "invititeDialog ApplinkUrl : " + msg.obj);
            			Log.i(TAG, "invititeDialog PreviewImageUrl : " + mInvitePreviewUrl);
	            		AppInviteContent content = new AppInviteContent.Builder()
	            			.setApplinkUrl((String)msg.obj)
	            			.setPreviewImageUrl(mInvitePreviewUrl)
	            			.build();
	            		
	            		// Same result codes as sharing: 0 for success, -1 for cancel, -2 for
	            		// error.
	            		inviteDialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
	            			@Override
							public void onCancel() {
								Log.i(TAG, "invititeDialog onCancel");
								mRODGLView.queueEvent(new Runnable() {
									public void run() {
										mRODGLView.sendCCEvent(responseid, null, null, null, -1, 0, 0);
									}
								});
							}
	            			@Override
	            			public void onError(FacebookException error) {
	            				Log.i(TAG, "invititeDialog onError: " + error.toString());
	            				mRODGLView.queueEvent(new Runnable() {
									public void run() {
										mRODGLView.sendCCEvent(responseid, null, null, null, -2, 0, 0);
									}
								});
	            			}
	            			@Override
	            			public void onSuccess(AppInviteDialog.Result result) {
	            				Log.i(TAG, "invititeDialog onSuccess: " + result.getData().toString());
	            				mRODGLView.queueEvent(new Runnable() {
									public void run() {
										mRODGLView.sendCCEvent(responseid, null, null, null, 0, 0, 0);
									}
								});
	            			}
	            		});
	            		
	            		AppInviteDialog.show(mRODActivity, content);
            		}
            		
            	}
            };
        };
    }
    
    /**
     * Call from the host activity's onDestroy so the trackers stop receiving changes.
     */
    public void onDestroy() {
    	accessTokenTracker.stopTracking();
        profileTracker.stopTracking();
    }
    
    /**
     * Without this forwarding, none of the login, share or invite callbacks fire.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
