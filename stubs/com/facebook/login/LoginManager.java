// Stand-in for the Facebook SDK's LoginManager (Facebook sign-in cannot run here): a login starts
// the login screen for a result under REQUEST_CODE, and the result, handed back through the
// CallbackManager, answers the registered callback. RESULT_OK with EXTRA_TOKEN makes the current
// AccessToken and Profile from the result's extras and succeeds, RESULT_OK without a token is an
// error, any other result a cancel. logOut clears the current token and profile.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
	public static final int REQUEST_CODE = 100;
	public static final String EXTRA_TOKEN = "token";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_NAME = "name";
	public static final String EXTRA_EMAIL = "email";

	private static final LoginManager INSTANCE = new LoginManager();

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Intent intent = new Intent("com.facebook.login.LOGIN");
		intent.putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		callbackManager.register(REQUEST_CODE, new CallbackManager.Receiver() {
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode != Activity.RESULT_OK) {
					callback.onCancel();
				} else if (data == null || data.getStringExtra(EXTRA_TOKEN) == null) {
					callback.onError(new FacebookException("login gave no token"));
				} else {
					AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_USER_ID));
					AccessToken.setCurrentAccessToken(token);
					Profile.setCurrentProfile(new Profile(data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_EMAIL)));
					callback.onSuccess(new LoginResult(token));
				}
			}
		});
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
	}
}
