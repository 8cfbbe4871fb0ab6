package com.pritetia.heroeswill.eu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import com.android.vending.billing.PlayStoreBillingService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (README): launches RODActivity under Robolectric, its host, through create, start and
 * resume, with the billing stand-in bound as the host would, and prints what the app logs, the
 * answers that reach sendCCEvent among them. Its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(PlayStoreBillingService.bindIntent(), PlayStoreBillingService.NAME, new PlayStoreBillingService(app));
		Game.start();
		Game.await(() -> !Game.answers().isEmpty());
	}
}
