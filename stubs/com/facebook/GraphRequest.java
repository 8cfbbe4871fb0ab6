// Stand-in for the Facebook SDK's Graph API request (its servers are out of reach here): a "me"
// request answers on the main thread with a JSON object of the fields named in its "fields"
// parameter that it holds: id from the token, name and email from the current Profile. With no
// network connection the request fails, and the callback gets a null object.
package com.facebook;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				NetworkInfo network = ((ConnectivityManager) FacebookSdk.getApplicationContext()
						.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				if (network == null || !network.isConnected()) {
					callback.onCompleted(null, new GraphResponse());
					return;
				}
				Profile profile = Profile.getCurrentProfile();
				JSONObject object = new JSONObject();
				try {
					for (String field : parameters.getString("fields", "").split(",")) {
						if (field.equals("id")) {
							object.put(field, accessToken.getUserId());
						} else if (profile != null && field.equals("name")) {
							object.put(field, profile.getName());
						} else if (profile != null && field.equals("email")) {
							object.put(field, profile.getEmail());
						}
					}
				} catch (JSONException e) {
					throw new FacebookException(e.getMessage());
				}
				callback.onCompleted(object, new GraphResponse());
			}
		});
	}
}
