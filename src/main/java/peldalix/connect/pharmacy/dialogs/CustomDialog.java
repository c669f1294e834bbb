/*
 * Keeps at most one progress dialog in a static field shared by every caller, so any caller's
 * hideProgress closes whichever dialog is open.
 */
package peldalix.connect.pharmacy.dialogs;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one progress dialog shown while an SMS is being sent.
 */
public class CustomDialog {

    private static ProgressDialog progressDialog;

    public static void showProgress(Context context, String message) {
        hideProgress();
        // Indeterminate and not cancelable, so Back does not close it.
        progressDialog = ProgressDialog.show(context, null, message, true, false);
    }

    public static void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
