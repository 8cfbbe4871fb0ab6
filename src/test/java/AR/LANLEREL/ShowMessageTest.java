/*
 * Checks that ShowMessage shows its dialog and toast only once a host Activity is set, which
 * title, message, neutral button and toast text they carry, and that the dialog can be shown again
 * after it is dismissed.
 */
package AR.LANLEREL;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowMessageTest {
	@Test
	public void showsDialogAndToastOnlyForAHostActivity() {
		// With a null host neither call may show anything, so no dialog or toast exists yet.
		ShowMessage.setActivity(null);
		ShowMessage.showDialog();
		ShowMessage.showToast();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(ShadowToast.getLatestToast());

		ShowMessage.setActivity(Robolectric.setupActivity(Activity.class));
		ShowMessage.showDialog();
		ShowMessage.showToast();
		// Runs whatever ShowMessage posted to the main looper before the dialog is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("Modded By ModAuthor", ((TextView) shadowOf(d).getCustomTitleView()).getText().toString());
		assertEquals("For More Exclusive Mods Visit Us  At modsite.example ", ((TextView) shadowOf(d).getView()).getText().toString());
		assertEquals("Continue", d.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		assertEquals("Modded By ModAuthor modsite.example", ShadowToast.getTextOfLatestToast());
		// After dismiss, a second showDialog must bring up a showing dialog again.
		d.dismiss();
		ShowMessage.showDialog();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
