/*
 * Runs the in-app billing flows of RODActivity against a fake billing service that Robolectric
 * binds for the store's bind intent: price queries, purchase, restore, consume and price
 * formatting. Each test lists or owns items in the fake store, sends a JNI code through Game.send
 * and compares the answers sent back with Game.answer values. A null answer marks a failure or the
 * end of a query.
 */
package com.pritetia.heroeswill.eu;

import static com.pritetia.heroeswill.eu.Consts.JNIFuncCode.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.android.vending.billing.PlayStoreBillingService;
import com.pritetia.heroeswill.eu.thirdparty.RODGiap;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	static final String SKU = "com.pritetia.cash_001";
	PlayStoreBillingService store;
	ActivityController<RODActivity> controller;
	RODActivity activity;

	@Before
	public void setUp() {
		store = new PlayStoreBillingService(RuntimeEnvironment.getApplication());
		// Binding the store's intent now returns the fake service, so IabHelper's setup talks to
		// it.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(PlayStoreBillingService.bindIntent(), PlayStoreBillingService.NAME, store);
		// Disposes any billing helper left from an earlier test, so that setup runs afresh against
		// this test's fake store.
		RODGiap.disposeHelper();
		controller = Game.launch(null);
		activity = controller.get();
		ShadowLog.clear();
	}

	static String none(Consts.JNIFuncCode code) {
		// The answer for a code with no values, which ends a query or reports a failed flow.
		return Game.answer(code, null, null, null, 0);
	}

	@Test
	public void priceQueryAnswersPricedItemsInBatchesThenEnd() throws Exception {
		StringBuilder json = new StringBuilder("[");
		for (int i = 1; i <= 12; i++)
			json.append(i > 1 ? "," : "").append("{\"itemcode\":\"c").append(i).append("\"}");
		// Of twelve item codes only c2 and c11 have a price, so the answers hold just those two
		// and then the end answer. The ₩1,000 listing is expected back as ₩1,100, while $0.99
		// comes back unchanged.
		store.list("c2", "₩1,000");
		store.list("c11", "$0.99");
		Game.send(json + "]", null, E_JNI_FUNC_DETAILSINAPP, 0, 0);
		assertEquals(Arrays.asList(Game.answer(E_JNI_FUNC_DETAILSINAPP, "c2", "₩1,100", null, 0),
				Game.answer(E_JNI_FUNC_DETAILSINAPP, "c11", "$0.99", null, 0), none(E_JNI_FUNC_DETAILSINAPP)), Game.answers(E_JNI_FUNC_DETAILSINAPP));
	}

	@Test
	public void priceQueryEndsAtOnceOnBadJsonOrUnboundStore() throws Exception {
		// A JSON object instead of an array ends the query with one null answer, and so does a
		// store whose bind action cannot be bound.
		Game.send("{\"itemcode\":\"c1\"}", null, E_JNI_FUNC_DETAILSINAPP, 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(PlayStoreBillingService.bindIntent().getAction());
		Game.send("[{\"itemcode\":\"c1\"}]", null, E_JNI_FUNC_DETAILSINAPP, 0, 0);
		assertEquals(Collections.nCopies(2, none(E_JNI_FUNC_DETAILSINAPP)), Game.answers(E_JNI_FUNC_DETAILSINAPP));
	}

	/** Starts a purchase with nothing owned; the buy intent goes out with request code 1. */
	void buy() throws Exception {
		Game.send(SKU, "p1", E_JNI_FUNC_STARTINAPP, 0, 0);
		assertEquals(1, shadowOf(activity).getLastIntentSenderRequest().requestCode);
	}

	@Test
	public void purchaseStartsBuyIntentAndCancelAnswersNull() throws Exception {
		buy();
		// A non-OK result code makes handleActivityResult report USER_CANCELLED, which reaches the
		// game as a null answer.
		activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
		Game.idle();
		assertEquals(Arrays.asList(none(E_JNI_FUNC_STARTINAPP)), Game.answers(E_JNI_FUNC_STARTINAPP));
	}

	@Test
	public void destroyDisposesTheBillingHelper() throws Exception {
		buy();
		controller.pause().stop().destroy();
		// Destroying the activity must unbind the single billing service connection, which
		// IabHelper.dispose does.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}

	@Test
	public void purchaseResultFailingSignatureCheckAnswersNull() throws Exception {
		buy();
		// The response code is 0 and the purchase JSON is valid, but the signature does not verify
		// against the app's key, so the result is VERIFICATION_FAILED and the answer is null.
		Intent data = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_DATA_SIGNATURE", "c2ln")
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + SKU + "\",\"developerPayload\":\"p1\",\"purchaseToken\":\"t\"}");
		activity.onActivityResult(1, Activity.RESULT_OK, data);
		Game.idle();
		assertEquals(Arrays.asList(none(E_JNI_FUNC_STARTINAPP)), Game.answers(E_JNI_FUNC_STARTINAPP));
	}

	@Test
	public void restoreAnswersNullWhenNothingOwnedOrSignatureFails() throws Exception {
		// First nothing is owned; then an owned item is added whose signature fails the check.
		// Both restores answer null.
		Game.send("p1", null, E_JNI_FUNC_CHECKERRORITEMINAPP, 0, 0);
		store.own(SKU, "p1");
		Game.send("p1", null, E_JNI_FUNC_CHECKERRORITEMINAPP, 0, 0);
		assertEquals(Collections.nCopies(2, none(E_JNI_FUNC_CHECKERRORITEMINAPP)), Game.answers(E_JNI_FUNC_CHECKERRORITEMINAPP));
	}

	@Test
	public void consumeWithoutVerifiedPurchaseSendsNothingAndLeavesNextRequestFree() throws Exception {
		// With no verified purchase for "current", nothing is answered. The restore that follows
		// still answers, so no async operation was left flagged, which would have made IabHelper
		// throw IllegalStateException.
		Game.send("current", null, E_JNI_FUNC_CONSUMINGITINAPP, 0, 0);
		assertEquals(Collections.emptyList(), Game.answers(E_JNI_FUNC_CONSUMINGITINAPP));
		Game.send("p1", null, E_JNI_FUNC_CHECKERRORITEMINAPP, 0, 0);
		assertEquals(Arrays.asList(none(E_JNI_FUNC_CHECKERRORITEMINAPP)), Game.answers(E_JNI_FUNC_CHECKERRORITEMINAPP));
	}

	@Test
	public void setCommaGroupsThousandsAndZeroesNonNumbers() {
		RODGiap giap = RODActivity.mGIAP;
		// Null, empty and already grouped text all give "0"; whole numbers are grouped by
		// thousands, and a decimal part is kept ungrouped.
		assertEquals("0", giap.setComma(null));
		assertEquals("0", giap.setComma(""));
		assertEquals("0", giap.setComma("1,000"));
		assertEquals("1,234,567", giap.setComma("1234567"));
		assertEquals("1,234.5678", giap.setComma("1234.5678"));
	}
}
