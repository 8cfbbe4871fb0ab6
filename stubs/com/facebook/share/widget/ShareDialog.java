// Stand-in for the Facebook SDK's share dialog (Facebook sharing cannot run here): show starts the
// share screen for a result under REQUEST_CODE, with the link's values as extras, whatever the
// mode. The result, handed back through the CallbackManager, answers the registered callback:
// a cancel unless RESULT_OK, an error when the result carries EXTRA_ERROR, else a success.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
	public static final int REQUEST_CODE = 101;
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_DESCRIPTION = "description";
	public static final String EXTRA_IMAGE_URL = "image_url";
	public static final String EXTRA_CONTENT_URL = "content_url";
	/** Result extra of a share or invite screen that failed: its error message. */
	public static final String EXTRA_ERROR = "error";

	public enum Mode {
		AUTOMATIC
	}

	private final Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
		callbackManager.register(REQUEST_CODE, new CallbackManager.Receiver() {
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode != Activity.RESULT_OK) {
					callback.onCancel();
				} else if (data != null && data.hasExtra(EXTRA_ERROR)) {
					callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
				} else {
					callback.onSuccess(new Sharer.Result());
				}
			}
		});
	}

	public void show(ShareLinkContent content, Mode mode) {
		Intent intent = new Intent("com.facebook.share.SHARE")
			.putExtra(EXTRA_TITLE, content.getContentTitle())
			.putExtra(EXTRA_DESCRIPTION, content.getContentDescription())
			.putExtra(EXTRA_IMAGE_URL, String.valueOf(content.getImageUrl()))
			.putExtra(EXTRA_CONTENT_URL, String.valueOf(content.getContentUrl()));
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
