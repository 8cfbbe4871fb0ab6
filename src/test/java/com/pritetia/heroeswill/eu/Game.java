package com.pritetia.heroeswill.eu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Plays the native game's side in tests: launches RODActivity, sends events, reads answers. */
public final class Game {
	/** Launches RODActivity through create, start and resume, as Android does. */
	public static ActivityController<RODActivity> launch(Intent intent) {
		ActivityController<RODActivity> c = Robolectric.buildActivity(RODActivity.class, intent).setup();
		idle();
		return c;
	}

	public static RODActivity start() {
		return launch(null).get();
	}

	/** Calls RODActivity's private static sendJavaEvent as the native game does, then idles. */
	public static void send(String s1, String s2, Consts.JNIFuncCode code, int arg1, int arg2) throws Exception {
		Method m = RODActivity.class.getDeclaredMethod("sendJavaEvent", String.class, String.class, int.class, int.class, int.class);
		m.setAccessible(true);
		m.invoke(null, s1, s2, code.ordinal(), arg1, arg2);
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until cond holds, for work done on background threads (at most 5 s). */
	public static void await(java.util.function.BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		org.junit.Assert.assertTrue(cond.getAsBoolean());
	}

	/** The messages logged under tag so far. */
	public static List<String> logs(String tag) {
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag)) out.add(i.msg);
		return out;
	}

	/** The answers that reached sendCCEvent so far, as the engine stand-in logs them. */
	public static List<String> answers() {
		return logs("Cocos2dxGLSurfaceView");
	}

	/** The answers to one code so far. */
	public static List<String> answers(Consts.JNIFuncCode code) {
		List<String> out = new ArrayList<>();
		for (String a : answers()) if (a.startsWith("sendCCEvent(" + code.ordinal() + ", ")) out.add(a);
		return out;
	}

	/** One answer as answers() lists it. */
	public static String answer(Consts.JNIFuncCode code, String s1, String s2, String s3, int i1) {
		return "sendCCEvent(" + code.ordinal() + ", " + s1 + ", " + s2 + ", " + s3 + ", " + i1 + ", 0, 0)";
	}
}
