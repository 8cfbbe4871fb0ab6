/*
 * Shows ShowMessage in use under Robolectric: a bare Activity is set as host, then the dialog and
 * toast are shown, and the dialog's custom title, its message view and the latest toast text are
 * printed rather than asserted.
 */
package AR.LANLEREL;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The ShowMessage example (README): a plain Activity hosts the library's dialog and toast. */
@RunWith(RobolectricTestRunner.class)
public class ShowMessageExample {
	@Test
	public void example() {
		Activity host = Robolectric.setupActivity(Activity.class);
		// ShowMessage shows nothing without a host (see ShowMessageTest), so the host is set
		// before either call.
		ShowMessage.setActivity(host);
		ShowMessage.showDialog();
		ShowMessage.showToast();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog s = org.robolectric.Shadows.shadowOf(d);
		System.out.println("dialog title: " + ((TextView) s.getCustomTitleView()).getText());
		System.out.println("dialog message: " + ((TextView) s.getView()).getText());
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
	}
}
