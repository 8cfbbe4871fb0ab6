/*
 * Checks RODActivity's Facebook bridge under Robolectric, with Game playing the native game's
 * side. Each test sends an event with Game.send and answers any screen the activity started for a
 * result through its shadow. It then compares the sendCCEvent answers logged for that code with
 * strings built by Game.answer. The helpers play, logIn and answersResults share the shadow
 * activity's queue of started screens, so each play must take the screen that the preceding send
 * started, in order.
 */
package com.pritetia.heroeswill.eu;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static com.pritetia.heroeswill.eu.Consts.JNIFuncCode.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.pritetia.heroeswill.eu.thirdparty.RODFacebook;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	@Before
	public void logOut() {
		LoginManager.getInstance().logOut();
	}

	/** Plays the result of the screen that the game started last, which must be under requestCode. */
	private static Intent play(RODActivity a, int requestCode, int resultCode, Intent data) {
		// getNextStartedActivityForResult takes the screen off the shadow's queue, so each play
		// needs its own send; the request code check catches a screen of the wrong kind.
		IntentForResult shown = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(requestCode, shown.requestCode);
		shadowOf(a).receiveResult(shown.intent, resultCode, data);
		Game.idle();
		return shown.intent;
	}

	private static void logIn(RODActivity a) throws Exception {
		Game.send(null, null, E_JNI_FUNC_FACEBOOKLOGIN, 0, 0);
		// Success carries token "tok", user id "7", name "Ann" and an email;
		// loginAnswersTokenThenReusesItWithEmail traces the answers these give.
		play(a, LoginManager.REQUEST_CODE, RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_TOKEN, "tok")
				.putExtra(LoginManager.EXTRA_USER_ID, "7").putExtra(LoginManager.EXTRA_NAME, "Ann")
				.putExtra(LoginManager.EXTRA_EMAIL, "ann@mail.test"));
	}

	/** Asks code three times, plays success, cancel and error, and checks 0, -1, -2; gives the last screen. */
	private static Intent answersResults(RODActivity a, Consts.JNIFuncCode code, int requestCode, String s1, String s2) throws Exception {
		// Round by round: success with no data, a cancel, and RESULT_OK whose data carries an
		// error message, so the error extra, not the result code, makes the third round a failure.
		Intent[] data = {null, null, new Intent().putExtra(ShareDialog.EXTRA_ERROR, "down")};
		int[] resultCodes = {RESULT_OK, RESULT_CANCELED, RESULT_OK};
		Intent shown = null;
		for (int i = 0; i < 3; i++) {
			Game.send(s1, s2, code, 0, 0);
			shown = play(a, requestCode, resultCodes[i], data[i]);
		}
		// 0, -1 and -2 follow the rounds in order: success, cancel, error.
		assertEquals(Arrays.asList(Game.answer(code, null, null, null, 0), Game.answer(code, null, null, null, -1),
				Game.answer(code, null, null, null, -2)), Game.answers(code));
		return shown;
	}

	@Test
	public void loginAnswersTokenThenReusesItWithEmail() throws Exception {
		RODActivity a = Game.start();
		logIn(a);
		// With a current token left by logIn, a second login starts no screen.
		Game.send(null, null, E_JNI_FUNC_FACEBOOKLOGIN, 0, 0);
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		String token = Game.answer(E_JNI_FUNC_FACEBOOKLOGIN, "tok", "7", "Ann", 0);
		// The first login gives the token answer with 0 and then the email with 1; the second
		// gives only the token answer again, three answers in all.
		assertEquals(Arrays.asList(token, Game.answer(E_JNI_FUNC_FACEBOOKLOGIN, "ann@mail.test", null, null, 1), token), Game.answers(E_JNI_FUNC_FACEBOOKLOGIN));
	}

	@Test
	public void loginCancelAndErrorAnswerNulls() throws Exception {
		RODActivity a = Game.start();
		Game.send(null, null, E_JNI_FUNC_FACEBOOKLOGIN, 0, 0);
		// A cancelled screen answers nulls with 0.
		play(a, LoginManager.REQUEST_CODE, RESULT_CANCELED, null);
		Game.send(null, null, E_JNI_FUNC_FACEBOOKLOGIN, 0, 0);
		// RESULT_OK with an empty intent carries no token and also answers nulls.
		play(a, LoginManager.REQUEST_CODE, RESULT_OK, new Intent());
		String none = Game.answer(E_JNI_FUNC_FACEBOOKLOGIN, null, null, null, 0);
		assertEquals(Arrays.asList(none, none), Game.answers(E_JNI_FUNC_FACEBOOKLOGIN));
	}

	@Test
	public void profileThatCannotBeFetchedAnswersNulls() throws Exception {
		RODActivity a = Game.start();
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		logIn(a);
		// The second login fails the same way: both answers are nulls with 0.
		Game.send(null, null, E_JNI_FUNC_FACEBOOKLOGIN, 0, 0);
		String none = Game.answer(E_JNI_FUNC_FACEBOOKLOGIN, null, null, null, 0);
		assertEquals(Arrays.asList(none, none), Game.answers(E_JNI_FUNC_FACEBOOKLOGIN));
	}

	@Test
	public void logoutAnswersNullAndNextLoginStartsTheScreen() throws Exception {
		RODActivity a = Game.start();
		logIn(a);
		// Logging out answers nulls with 0 at once, and the next login needs the login screen
		// again, unlike the reuse in the first test.
		Game.send(null, null, E_JNI_FUNC_FACEBOOKLOGOUT, 0, 0);
		assertEquals(Arrays.asList(Game.answer(E_JNI_FUNC_FACEBOOKLOGOUT, null, null, null, 0)), Game.answers(E_JNI_FUNC_FACEBOOKLOGOUT));
		Game.send(null, null, E_JNI_FUNC_FACEBOOKLOGIN, 0, 0);
		assertEquals(LoginManager.REQUEST_CODE, shadowOf(a).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void shareLinkStoresPreviewThenShares() throws Exception {
		RODActivity a = Game.start();
		// With arg1 set to 1, the image URL and description are only kept for the next share: no
		// screen starts and nothing is answered.
		Game.send("https://img.test/boast.png", "Beat me", E_JNI_FUNC_FACEBOOKSHARELINK, 1, 0);
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertTrue(Game.answers(E_JNI_FUNC_FACEBOOKSHARELINK).isEmpty());
		Intent shown = answersResults(a, E_JNI_FUNC_FACEBOOKSHARELINK, ShareDialog.REQUEST_CODE, "https://game.test/link", null);
		// The title comes from the app_name resource, the link from the later sends, and the image
		// and description from the first send.
		assertEquals(a.getString(R.string.app_name), shown.getStringExtra(ShareDialog.EXTRA_TITLE));
		assertEquals("https://game.test/link", shown.getStringExtra(ShareDialog.EXTRA_CONTENT_URL));
		assertEquals("https://img.test/boast.png", shown.getStringExtra(ShareDialog.EXTRA_IMAGE_URL));
		assertEquals("Beat me", shown.getStringExtra(ShareDialog.EXTRA_DESCRIPTION));
	}

	@Test
	public void inviteSendsLinkAndPreview() throws Exception {
		RODActivity a = Game.start();
		// Here s1 is the app link and s2 the preview image.
		Intent shown = answersResults(a, E_JNI_FUNC_FACEBOOKINVITE, AppInviteDialog.REQUEST_CODE, "https://game.test/app", "https://img.test/invite.png");
		assertEquals("https://game.test/app", shown.getStringExtra(AppInviteDialog.EXTRA_APPLINK_URL));
		assertEquals("https://img.test/invite.png", shown.getStringExtra(AppInviteDialog.EXTRA_PREVIEW_IMAGE_URL));
		// The answer waits for the GL thread, as every other answer does.
		Game.send("https://game.test/app", null, E_JNI_FUNC_FACEBOOKINVITE, 0, 0);
		// The result is delivered without Game.idle, so the answer is still queued on the main
		// looper: three answers before idling, four after.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, RESULT_OK, null);
		assertEquals(3, Game.answers(E_JNI_FUNC_FACEBOOKINVITE).size());
		Game.idle();
		assertEquals(4, Game.answers(E_JNI_FUNC_FACEBOOKINVITE).size());
	}

	/**
	 * Builds the intent an app link opens with: a view action whose al_applink_data bundle holds
	 * the target_url.
	 */
	private static Intent appLink(String targetUrl) {
		Bundle data = new Bundle();
		data.putString("target_url", targetUrl);
		return new Intent(Intent.ACTION_VIEW).putExtra("al_applink_data", data);
	}

	@Test
	public void appLinkWithGameTypeAnswersItsQuery() {
		// A target URL without a query answers nothing.
		Game.launch(appLink("https://game.test/open"));
		// Each launch builds a new RODActivity; the answer carries the exact text after '?', here
		// ucGameType=2&room=5.
		Game.launch(appLink("https://game.test/open?ucGameType=2&room=5"));
		assertEquals(Arrays.asList(Game.answer(E_JNI_FUNC_FACEBOOKAPPLINK, "ucGameType=2&room=5", null, null, 0)), Game.answers(E_JNI_FUNC_FACEBOOKAPPLINK));
	}

	@Test
	public void facebookAppIsDetectedOnlyWhenItsProcessRuns() {
		// Detection reads the processes ActivityManager lists: the game's own process alone gives
		// false, and adding one under the Facebook app's package name gives true.
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		RunningAppProcessInfo game = new RunningAppProcessInfo("com.pritetia.heroeswill.eu", 1, null);
		shadowOf(am).setProcesses(Arrays.asList(game));
		assertFalse(RODFacebook.bIsDetectedFacebookApp(am));
		shadowOf(am).setProcesses(Arrays.asList(game, new RunningAppProcessInfo("com.facebook.katana", 2, null)));
		assertTrue(RODFacebook.bIsDetectedFacebookApp(am));
	}
}
