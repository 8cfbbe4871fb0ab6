/*
 * Checks that game calls sent through Game.send reach the analytics and attribution libraries with
 * the expected arguments, read from the messages Game.logs collects per tag. Also checks that the
 * install referrer broadcast is decoded, stored in shared preferences and passed on to Adjust.
 */
package com.pritetia.heroeswill.eu;

import static com.pritetia.heroeswill.eu.Consts.JNIFuncCode.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import com.adjust.sdk.Adjust;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	static SharedPreferences referrerPrefs() {
		// The preferences file that the install referrer receiver writes; mode 0 is private.
		return RuntimeEnvironment.getApplication().getSharedPreferences("RODInstallReferrerReceiver", 0);
	}

	@Test
	public void userIdReachesAdbrixAndGameAnalyticsAndClearsRid() throws Exception {
		Game.start();
		// A stored RID lets the test see that setting the user id clears it to an empty string.
		referrerPrefs().edit().putString("RID", "r1").commit();
		Game.send("u7", null, E_JNI_FUNC_GAMEANALYTICS_USERID, 0, 0);
		// Adbrix must get exactly these two calls, the user id first and then the login retention.
		assertEquals(Arrays.asList("setUserId(u7)", "retention(userlogin)"), Game.logs("IgawAdbrix"));
		assertTrue(Game.logs("GameAnalytics").contains("setUserId(u7, true)"));
		assertEquals("", referrerPrefs().getString("RID", null));
	}

	@Test
	public void purchaseBuysItsLogCodeAndTracesPricePerCrystal() throws Exception {
		Game.start();
		// The crystal amount of 10 is set first, because tracePurchase divides the price by it.
		Game.send(null, null, E_JNI_FUNC_GAMEANALYTICS_PURCHASECRYSTALAMOUNT, 10, 0);
		// Adbrix gets the text after the first dot of each code, or the whole code when it has no
		// dot. The price 499 is in cents, which gives 4.99 USD, and 3 is passed on as the last
		// tracePurchase argument.
		for (String code : new String[] {"item.cash100", "x.package_4.99_1", "gem7"})
			Game.send(code, null, E_JNI_FUNC_GAMEANALYTICS_PURCHASE, 3, 499);
		assertEquals(Arrays.asList("buy(cash100)", "buy(package_4.99_1)", "buy(gem7)"), Game.logs("IgawAdbrix"));
		assertTrue(Game.logs("AppEventsLogger").contains("logPurchase(4.99, USD)"));
		assertTrue(Game.logs("GameAnalytics").contains("tracePurchase(x.package_4.99_1, 4.99, " + 4.99f / 10 + ", USD, 3)"));
	}

	@Test
	public void traceEventsReachGameAnalytics() throws Exception {
		Game.start();
		Game.send(null, null, E_JNI_FUNC_GAMEANALYTICS_LEVELUP, 12, 0);
		Game.send(null, null, E_JNI_FUNC_GAMEANALYTICS_FRIENDCOUNT, 5, 0);
		Game.send("gold", "quest", E_JNI_FUNC_GAMEANALYTICS_MONEYACQUISITION, 12, 300);
		Game.send("gold", "shop", E_JNI_FUNC_GAMEANALYTICS_MONEYCONSUMPTION, 12, 200);
		// The custom event's name carries the day of the month, read both before and after the
		// call so the test still passes if the date changes during it.
		int before = Calendar.getInstance().get(Calendar.DATE);
		Game.send("p1", "p2", E_JNI_FUNC_GAMEANALYTICS_CUSTUMEVENT, 7, 8);
		int after = Calendar.getInstance().get(Calendar.DATE);
		List<String> got = Game.logs("GameAnalytics");
		assertTrue(got.containsAll(Arrays.asList("traceLevelUp(12)", "traceFriendCount(5)",
				"traceMoneyAcquisition(gold, quest, 300, 12)", "traceMoneyConsumption(gold, shop, 200, 12)")));
		String event = got.get(got.size() - 1);
		assertTrue(event, event.equals("traceEvent(MAP, EVENT_DAY_" + before + ", p1, p2, 7, 8)")
				|| event.equals("traceEvent(MAP, EVENT_DAY_" + after + ", p1, p2, 7, 8)"));
	}

	@Test
	public void adjustEventsReachAdjustWithTheirToken() throws Exception {
		Game.start();
		Game.send("buyToken", null, E_JNI_FUNC_ADJUST_PURCHASE, 499, 0);
		Game.send("customTok", null, E_JNI_FUNC_ADJUST_CUSTOMEVENT, 0, 0);
		// The placeholder app token keeps Adjust from starting: it checks each event's token, then declines.
		List<String> got = Game.logs("Adjust");
		assertEquals(Arrays.asList("Malformed Event Token 'buyToken'", "Adjust not initialized correctly",
				"Malformed Event Token 'customTok'", "Adjust not initialized correctly"), got.subList(got.size() - 4, got.size()));
	}

	@Test
	public void installReferrerIsStoredDecodedAndForwardedToAdjust() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Adjust, not started, keeps the referrer it receives for its start.
		Field kept = Adjust.getDefaultInstance().getClass().getDeclaredField("referrer");
		kept.setAccessible(true);
		kept.set(Adjust.getDefaultInstance(), null);
		Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "a%3D1%26b%3D2");
		app.sendBroadcast(intent);
		Game.idle();
		// The percent-encoded referrer is stored decoded: a%3D1%26b%3D2 becomes a=1&b=2.
		assertEquals("a=1&b=2", referrerPrefs().getString("referrer", null));
		assertEquals("a=1&b=2", kept.get(Adjust.getDefaultInstance()));
		// An empty referrer must not overwrite the one already stored.
		app.sendBroadcast(intent.putExtra("referrer", ""));
		Game.idle();
		assertEquals("a=1&b=2", referrerPrefs().getString("referrer", null));
	}
}
