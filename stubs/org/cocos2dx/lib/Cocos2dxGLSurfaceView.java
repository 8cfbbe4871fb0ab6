// Stand-in for the Cocos2d-x engine's GL view (the engine and its renderer are not rebuilt here).
// With no GL thread, queueEvent runs each event in order on the main looper, and sendCCEvent,
// which hands an answer to the native game, logs one line with all seven values.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private static final String TAG = "Cocos2dxGLSurfaceView";
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	@Override
	public void queueEvent(Runnable r) {
		mMainHandler.post(r);
	}

	public void sendCCEvent(int what, String s1, String s2, String s3, int i1, int i2, int i3) {
		Log.i(TAG, "sendCCEvent(" + what + ", " + s1 + ", " + s2 + ", " + s3 + ", " + i1 + ", " + i2 + ", " + i3 + ")");
	}
}
