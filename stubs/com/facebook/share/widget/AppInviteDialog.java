// Stand-in for the Facebook SDK's app invite dialog (Facebook sharing cannot run here): it can
// always show; show starts the invite screen for a result under REQUEST_CODE, with the invite's
// values as extras. The result, handed back through the CallbackManager, answers the registered
// callback: a cancel unless RESULT_OK, an error when the result carries ShareDialog.EXTRA_ERROR,
// else a success with the result's extras.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
	public static final int REQUEST_CODE = 102;
	public static final String EXTRA_APPLINK_URL = "applink_url";
	public static final String EXTRA_PREVIEW_IMAGE_URL = "preview_image_url";

	public static final class Result {
		private final Bundle data;

		Result(Bundle data) {
			this.data = data;
		}

		public Bundle getData() {
			return data;
		}
	}

	public AppInviteDialog(Activity activity) {
	}

	public static boolean canShow() {
		return true;
	}

	public static void show(Activity activity, AppInviteContent content) {
		Intent intent = new Intent("com.facebook.share.INVITE")
			.putExtra(EXTRA_APPLINK_URL, content.getApplinkUrl())
			.putExtra(EXTRA_PREVIEW_IMAGE_URL, content.getPreviewImageUrl());
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
		callbackManager.register(REQUEST_CODE, new CallbackManager.Receiver() {
			public void onActivityResult(int resultCode, Intent data) {
				Bundle extras = data == null || data.getExtras() == null ? new Bundle() : data.getExtras();
				if (resultCode != Activity.RESULT_OK) {
					callback.onCancel();
				} else if (extras.containsKey(ShareDialog.EXTRA_ERROR)) {
					callback.onError(new FacebookException(extras.getString(ShareDialog.EXTRA_ERROR)));
				} else {
					callback.onSuccess(new Result(extras));
				}
			}
		});
	}
}
