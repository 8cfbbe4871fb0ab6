/*
 * Drives RODActivity under Robolectric by sending it JNI function codes through Game.send and
 * checking the effects: window flags, toasts and dialogs, alarms and their notifications, store
 * intents, delayed finishing and the permission flow. Answers to the game are compared with
 * Game.answer values, and the analytics libraries are checked through the messages that Game.logs
 * collects per tag. The activity, alarm and notification managers are Robolectric shadows, so each
 * test sets or reads their state directly.
 */
package com.pritetia.heroeswill.eu;

import static com.pritetia.heroeswill.eu.Consts.JNIFuncCode.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;
import android.widget.TextView;
import com.pritetia.heroeswill.eu.thirdparty.AlarmReceiver;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// RODActivity.mFirstCheckPermission is static and the permission flow sets it; clearing it
		// after each test keeps one test's flow from changing the next one's.
		RODActivity.mFirstCheckPermission = false;
	}

	private static boolean logged(String tag, String prefix) {
		// True when any message collected for the tag begins with the prefix, so the arguments
		// after the method name need not match.
		return Game.logs(tag).stream().anyMatch(m -> m.startsWith(prefix));
	}

	@Test
	public void startKeepsScreenOnAnswersGcmTokenAndOpensAnalyticsSession() throws Exception {
		ActivityController<RODActivity> c = Game.launch(null);
		assertTrue((c.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// The GCM token answer can arrive after launch, so the test waits for it before checking
		// the session logs.
		Game.await(() -> !Game.answers(E_JNI_FUNC_GET_GCM_TOKEN).isEmpty());
		assertTrue(logged("IgawCommon", "startSession(") && logged("GameAnalytics", "traceActivation("));
		// Pausing the activity must close both analytics sessions that were opened at start.
		c.pause();
		assertTrue(logged("IgawCommon", "endSession(") && logged("GameAnalytics", "traceDeactivation("));
	}

	@Test
	public void memoryReadoutOnlyForTwoEmptyStrings() throws Exception {
		RODActivity a = Game.start();
		// The memory readout goes into the TextView with id 999.
		TextView v = a.findViewById(999);
		// A non-empty first string leaves the readout empty; only two empty strings fill it, and
		// while memory is not low no toast follows.
		Game.send("x", "", E_JNI_FUNC_SHOW_TOAST, 0, 0);
		assertEquals("", v.getText().toString());
		Game.send("", "", E_JNI_FUNC_SHOW_TOAST, 0, 0);
		assertTrue(v.getText().toString().matches("App maxMemory:.*MB.*"));
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void lowMemoryShowsToastAndDialogWhoseOkFinishes() throws Exception {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.lowMemory = true;
		// Marks the device as low on memory, so SHOW_TOAST takes the low-memory branch.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
		RODActivity a = Game.start();
		Game.send("", "", E_JNI_FUNC_SHOW_TOAST, 0, 0);
		assertEquals("Low Memory!!!", ShadowToast.getTextOfLatestToast());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper so the click's effect lands before isFinishing is read.
		Game.idle();
		assertTrue(a.isFinishing());
	}

	/**
	 * Sends SET_ALARM with a delay of 600 and the given repeat, then returns the alarm scheduled
	 * last, which is the one this call made.
	 */
	private ScheduledAlarm alarm(String json, int repeat) throws Exception {
		Game.send(json, "", E_JNI_FUNC_SET_ALARM, 600, repeat);
		List<ScheduledAlarm> all = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		return all.get(all.size() - 1);
	}

	@Test
	public void setAlarmUsesIdAsSlotAndCancelRemovesIt() throws Exception {
		Game.start();
		String json = "[{\"id\":3}]";
		ScheduledAlarm once = alarm(json, 0);
		assertEquals(AlarmManager.RTC_WAKEUP, once.type);
		// The 600 is read as seconds: 600 × 1000 = 600,000 ms after now, with 5 s of slack for the
		// test's own run time.
		assertEquals(System.currentTimeMillis() + 600_000, once.triggerAtTime, 5_000);
		assertEquals(0, once.interval);
		// The id of the JSON's first object becomes the PendingIntent request code, which lets the
		// alarm be cancelled by id later.
		assertEquals(3, shadowOf(once.operation).getRequestCode());
		Intent sent = shadowOf(once.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), sent.getComponent().getClassName());
		assertEquals(json, sent.getStringExtra("message"));
		// A repeat of 3600 becomes an interval of 3600 × 1000 = 3,600,000 ms.
		assertEquals(3_600_000, alarm(json, 3600).interval);
		// Text that is not JSON, or JSON without an id, falls back to request code 0.
		assertEquals(0, shadowOf(alarm("not json", 0).operation).getRequestCode());
		assertEquals(0, shadowOf(alarm("[{\"ticker\":\"t\"}]", 0).operation).getRequestCode());
		// CANCEL_ALARM takes the id as its first number; afterwards no scheduled alarm may carry
		// request code 3.
		Game.send(null, null, E_JNI_FUNC_CANCEL_ALARM, 3, 0);
		for (ScheduledAlarm s : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			assertNotEquals(3, shadowOf(s.operation).getRequestCode());
	}

	/**
	 * Fakes the running tasks (one task whose top activity is in topPackage, or none for null),
	 * delivers the intent to AlarmReceiver and returns the notification posted with id 3, or null.
	 */
	private Notification alarmFires(String topPackage, Intent intent) {
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		if (topPackage != null) top.topActivity = new ComponentName(topPackage, "Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(topPackage == null ? Arrays.asList() : Arrays.asList(top));
		new AlarmReceiver().onReceive(app, intent);
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3);
	}

	@Test
	public void alarmNotifiesOnlyWhenAnotherAppIsInFront() {
		Intent i = new Intent(app, AlarmReceiver.class).putExtra("message", "[{\"id\":3,\"ticker\":\"tk\",\"title\":\"Title\",\"message\":\"Text\"}]");
		// With the game itself on top, the receiver posts nothing.
		assertNull(alarmFires(app.getPackageName(), i));
		// An intent without the message extra also posts nothing, even with another app in front.
		assertNull(alarmFires("other.app", new Intent().putExtra("id", 3)));
		Notification n = alarmFires("other.app", i);
		assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Text", n.extras.getString(Notification.EXTRA_TEXT));
		// No task runs, so the game is not in front either.
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		assertNotNull(alarmFires(null, i));
	}

	@Test
	public void goMarketFinishesAndLikeStays() throws Exception {
		RODActivity a = Game.start();
		// LIKE opens the game's store page and leaves the activity running; GO_MARKET opens the
		// same page and then finishes.
		Game.send(null, null, E_JNI_FUNC_LIKE, 0, 0);
		assertEquals("market://details?id=com.pritetia.heroeswill.eu", shadowOf(a).getNextStartedActivity().getDataString());
		assertFalse(a.isFinishing());
		Game.send(null, null, E_JNI_FUNC_GO_MARKET, 0, 0);
		assertEquals("market://details?id=com.pritetia.heroeswill.eu", shadowOf(a).getNextStartedActivity().getDataString());
		assertTrue(a.isFinishing());
	}

	@Test
	public void finishAppEndsSessionThenFinishesHalfASecondLater() throws Exception {
		RODActivity a = Game.start();
		ShadowLog.clear();
		// FINISH_APP ends the analytics session at once but finishes the activity only after 500
		// ms of main-looper time, which idleFor below supplies.
		Game.send(null, null, E_JNI_FUNC_FINISH_APP, 0, 0);
		assertTrue(logged("IgawCommon", "endSession("));
		assertFalse(a.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(a.isFinishing());
	}

	@Test
	public void permissionsExplainedRequestedAndAnsweredOnResume() throws Exception {
		// The answer expected once all permissions are held; it carries no values.
		String perm = Game.answer(E_JNI_FUNC_GOOGLE_PERMISSIONS, null, null, null, 0);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS);
		Game.start();
		// With all three permissions granted, the answer goes out at once without any dialog.
		Game.send(null, null, E_JNI_FUNC_GOOGLE_PERMISSIONS, 0, 0);
		assertTrue(Game.answers().contains(perm));

		shadowOf(app).denyPermissions(Manifest.permission.GET_ACCOUNTS);
		// A fresh activity with GET_ACCOUNTS denied shows an info dialog, then a request dialog,
		// and then asks for only the denied permission, with request code 32.
		ActivityController<RODActivity> c = Game.launch(null);
		ShadowLog.clear();
		Game.send(null, null, E_JNI_FUNC_GOOGLE_PERMISSIONS, 0, 0);
		AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.alert_permission_info), ((TextView) info.findViewById(android.R.id.message)).getText().toString());
		info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Game.idle();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.alert_permission), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Game.idle();
		assertEquals(32, shadowOf(c.get()).getLastRequestedPermission().requestCode);
		assertArrayEquals(new String[] {Manifest.permission.GET_ACCOUNTS}, shadowOf(c.get()).getLastRequestedPermission().requestedPermissions);
		// There is no answer while the permission is still being asked for; it comes only when
		// resume finds the permission granted.
		assertFalse(Game.answers().contains(perm));
		shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
		c.pause().resume();
		Game.idle();
		assertTrue(Game.answers().contains(perm));
	}
}
