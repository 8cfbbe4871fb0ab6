/*
 * Shows a fixed message either as an alert dialog that is built once and cached, or as a toast,
 * using static state that all callers share. setActivity must be called first; until it is,
 * showDialog and showToast return without showing anything. showDialog builds the dialog lazily
 * through createDialog, while showToast makes a new toast on every call and posts it to the
 * activity's UI thread.
 */
package AR.LANLEREL;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class ShowMessage {
    private static Activity activity = null;
    private static AlertDialog dialog = null;
    private static String dialogMessage = "For More Exclusive Mods Visit Us  At modsite.example ";
    private static String dialogTitle = "Modded By ModAuthor";
    private static String dialogButton = "Continue";
    /**
     * Gravity given to both the message view and the custom title view.
     */
    private static int dialogAlignment = Gravity.CENTER;
    // Theme passed to AlertDialog.Builder; zero or less uses the default theme
    private static int dialogTheme = AlertDialog.THEME_HOLO_DARK;

    private static String toastMessage = "Modded By ModAuthor modsite.example";
    private static int toastDuration = Toast.LENGTH_LONG;
    /**
     * Zero leaves the toast at its default position; any other value is passed to setGravity with
     * zero offsets.
     */
    private static int toastAlignment = 0;

    private static void createDialog() {
        Log.d("ShowMessage", "Starting createDialog()");

        // Reading the static into a local means the null check and the builder use the same
        // reference.
        final Activity activity = ShowMessage.activity;
        if (activity == null) return;

        AlertDialog.Builder builder;
        if (dialogTheme > 0) {
            builder = new AlertDialog.Builder(activity, dialogTheme);
        } else {
            builder = new AlertDialog.Builder(activity);
        }

        TextView contentView = new TextView(activity);
        contentView.setText(dialogMessage);
        // Web addresses in the message become clickable links.
        Linkify.addLinks(contentView, Linkify.WEB_URLS);
        contentView.setGravity(dialogAlignment);
        contentView.setPadding(20, 20, 20, 10);
        builder.setView(contentView);

        final String dialogTitle = ShowMessage.dialogTitle;
        // A null or empty title means no custom title is set, so the dialog has no title.
        if (!TextUtils.isEmpty(dialogTitle)) {
            TextView titleView = new TextView(activity);
            titleView.setText(dialogTitle);
            titleView.setTextSize(20f);
            titleView.setGravity(dialogAlignment);
            titleView.setPadding(20, 20, 20, 0);
            builder.setCustomTitle(titleView);
        }

        // With a null listener, pressing the button only dismisses the dialog.
        builder.setNeutralButton(dialogButton, null);

        ShowMessage.dialog = builder.create();
        Log.d("ShowMessage", "Dialog has been created");
    }

    public static void setActivity(Activity ctx) {
        activity = ctx;
        Log.d("ShowMessage", "setActivity() called");
    }

    public static void showDialog() {
        Log.d("ShowMessage", "Starting showDialog()");

        // The dialog is built once and shown again on later calls. A later setActivity does not
        // rebuild it, so it keeps the first activity.
        if (dialog == null) {
            createDialog();
            // createDialog leaves dialog null when no activity is set, so nothing is shown and a
            // later call tries to build it again.
            if (dialog == null) return;
        }

        // Runs on the calling thread, unlike showToast, which posts its work to the UI thread.
        dialog.show();

        Log.d("ShowMessage", "Done showing the dialog");
    }

    public static void showToast() {
        Log.d("ShowMessage", "Starting showToast()");

        final Activity ctx = activity;
        if (ctx == null) return;

        // The values are copied into final locals so the Runnable keeps them as they were at call
        // time, even if the statics change before it runs.
        final String message = toastMessage;
        if (TextUtils.isEmpty(message)) return;

        final int timeout = toastDuration;
        final int gravity = toastAlignment;

        ctx.runOnUiThread(new Runnable() {
            @SuppressLint("ShowToast")
            @Override
            public void run() {
                Toast toast = Toast.makeText(ctx, message, timeout);
                if (gravity != 0) {
                    toast.setGravity(gravity, 0, 0);
                }
                toast.show();
            }
        });

        // Logged once the Runnable is handed to runOnUiThread, which may queue it, so the toast
        // may not be showing yet.
        Log.d("ShowMessage", "Done showing the toast");
    }
}
