/*
 * Drives RODActivity's Google features as the native game would, through Game, while Robolectric
 * shadows set up memory, shared preferences, accounts and background tasks. Tests compare the
 * sendCCEvent answers for each event code with strings built by Game.answer. GCM, advertising id
 * and sign-in answers come from background work, so tests either run async tasks inline or wait
 * with Game.await.
 */
package com.pritetia.heroeswill.eu;

import static com.pritetia.heroeswill.eu.Consts.JNIFuncCode.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.SharedPreferences;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.plus.model.people.Person;
import com.pritetia.heroeswill.eu.thirdparty.AdvertisingId;
import com.pritetia.heroeswill.eu.thirdparty.RODNAnalitics;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** GCM token, advertising id and Google sign-in through the Play services stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GoogleTest {
	/** The registration id in the n-th GCM answer, whose other values are checked. */
	static String gcm(int n) {
		// n counts from 1. Splitting on ", " puts the code in piece 0 and the id in piece 1:
		// "sendCCEvent(k, ID, , utm_source=test, 500, 0, 0)" gives ID. The answer is then rebuilt
		// with that id, an empty s2, the stored referrer and 500, and compared whole.
		String a = Game.answers(E_JNI_FUNC_GET_GCM_TOKEN).get(n - 1);
		String id = a.split(", ")[1];
		assertEquals(Game.answer(E_JNI_FUNC_GET_GCM_TOKEN, id, "", "utm_source=test", 500), a);
		return id;
	}

	@Test
	public void gcmToken() throws Exception {
		// AsyncTasks run at once on the calling thread, so each GCM answer is logged by the time
		// send returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityManager.MemoryInfo m = new ActivityManager.MemoryInfo();
		// 500 << 20 bytes is 500 MiB, which the answers carry as 500.
		m.availMem = 500L << 20;
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(m);
		// The install referrer kept under this preferences name comes back as the answer's third
		// string.
		RuntimeEnvironment.getApplication().getSharedPreferences("RODInstallReferrerReceiver", 0).edit().putString("referrer", "utm_source=test").commit();
		RODActivity a = Game.start();
		// Starting the activity alone gives the first GCM answer.
		String first = gcm(1);
		// No app version is kept with the first id: the next request registers afresh and keeps it.
		Game.send(null, null, E_JNI_FUNC_GET_GCM_TOKEN, 0, 0);
		String kept = gcm(2);
		assertNotEquals(first, kept);
		// With both the id and the version kept, a third request answers the same id.
		Game.send(null, null, E_JNI_FUNC_GET_GCM_TOKEN, 0, 0);
		assertEquals(kept, gcm(3));
		SharedPreferences p = a.getSharedPreferences(RODActivity.class.getSimpleName(), 0);
		// A kept appVersion of 0 makes the next request register again, and the new id replaces
		// registration_id in the same preferences.
		p.edit().putInt("appVersion", 0).commit();
		Game.send(null, null, E_JNI_FUNC_GET_GCM_TOKEN, 0, 0);
		assertNotEquals(kept, gcm(4));
		assertEquals(gcm(4), p.getString("registration_id", null));
	}

	@Test
	public void advertisingId() throws Exception {
		// The id lives in a static field, so it is cleared before start and the test waits for the
		// background lookup to set it.
		RODNAnalitics.mAdvertisingId = null;
		RODActivity a = Game.start();
		Game.await(() -> RODNAnalitics.mAdvertisingId != null);
		AdvertisingId found = RODNAnalitics.mAdvertisingId;
		// As when the game asks before the lookup ends.
		RODNAnalitics.mAdvertisingId = null;
		// Asked while the field is null, the game gets a null id with 0; once the field is
		// restored, the next request gets the id.
		Game.send(null, null, E_JNI_FUNC_GET_ADID, 0, 0);
		RODNAnalitics.mAdvertisingId = found;
		Game.send(null, null, E_JNI_FUNC_GET_ADID, 0, 0);
		String id = AdvertisingIdClient.getAdvertisingIdInfo(a).getId();
		assertEquals(Arrays.asList(Game.answer(E_JNI_FUNC_GET_ADID, null, null, null, 0), Game.answer(E_JNI_FUNC_GET_ADID, id, null, null, 0)), Game.answers(E_JNI_FUNC_GET_ADID));
		// The lookup also keeps the id in these preferences; a new AdvertisingId reads the stored
		// value back, as the overwritten "kept" shows.
		SharedPreferences p = a.getSharedPreferences("advertising_id.xml", 0);
		assertEquals(id, p.getString("advertising_id", null));
		p.edit().putString("advertising_id", "kept").commit();
		assertEquals("kept", new AdvertisingId(a).getAdvertisingid());
	}

	@Test
	public void googleSignIn() throws Exception {
		RODActivity a = Game.start();
		// The first login starts an intent sender under request code 2 and answers nothing until
		// its result is played.
		Game.send(null, null, E_JNI_FUNC_GOOGLELOGIN, 0, 0);
		assertEquals(2, shadowOf(a).getLastIntentSenderRequest().requestCode);
		assertEquals(0, Game.answers(E_JNI_FUNC_GOOGLELOGIN).size());
		String mail = "ann@example.com";
		// The account is added before the result is played, and the answers carry its email.
		shadowOf(AccountManager.get(a)).addAccount(new Account(mail, "com.google"));
		shadowOf(a).callOnActivityResult(2, Activity.RESULT_OK, null);
		Person p = new Person(mail);
		String token = GoogleAuthUtil.getToken(a, mail, "oauth2:https://www.googleapis.com/auth/plus.login");
		// A login gives two answers: the account's email with 1, then the OAuth token, person id
		// and display name with 0.
		List<String> login = Arrays.asList(Game.answer(E_JNI_FUNC_GOOGLELOGIN, mail, null, null, 1), Game.answer(E_JNI_FUNC_GOOGLELOGIN, token, p.getId(), p.getDisplayName(), 0));
		// These answers come from background work, so the test idles until both are logged.
		Game.await(() -> Game.answers(E_JNI_FUNC_GOOGLELOGIN).size() >= 2);
		assertEquals(login, Game.answers(E_JNI_FUNC_GOOGLELOGIN));
		// The account is on the device now: a new login answers the same.
		Game.send(null, null, E_JNI_FUNC_GOOGLELOGIN, 0, 0);
		// Items 2 and 3 must repeat the first pair, with no chooser result played this time.
		Game.await(() -> Game.answers(E_JNI_FUNC_GOOGLELOGIN).size() >= 4);
		assertEquals(login, Game.answers(E_JNI_FUNC_GOOGLELOGIN).subList(2, 4));
		// Logout answers nulls with 0.
		Game.send(null, null, E_JNI_FUNC_GOOGLELOGOUT, 0, 0);
		assertEquals(Arrays.asList(Game.answer(E_JNI_FUNC_GOOGLELOGOUT, null, null, null, 0)), Game.answers(E_JNI_FUNC_GOOGLELOGOUT));
	}

	@Test
	public void googleSignInThatCannotGoOnAnswersNull() throws Exception {
		RODActivity a = Game.start();
		Game.send(null, null, E_JNI_FUNC_GOOGLELOGIN, 0, 0);
		// A second login while the account chooser shows, then the user cancels the chooser.
		Game.send(null, null, E_JNI_FUNC_GOOGLELOGIN, 0, 0);
		shadowOf(a).callOnActivityResult(2, Activity.RESULT_CANCELED, null);
		Game.idle();
		// Each of the two logins answers nulls with 0 after the chooser is cancelled.
		String none = Game.answer(E_JNI_FUNC_GOOGLELOGIN, null, null, null, 0);
		assertEquals(Arrays.asList(none, none), Game.answers(E_JNI_FUNC_GOOGLELOGIN));
	}
}
