/*
 * Builds the alert and shows it at once, returning it already showing, so callers need not call
 * show; the button's click goes unchanged to the service.
 */
package peldalix.connect.pharmacy.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * A notice with a single button that closes it, handed to the caller's service.
 */
public class DismissDialog {

    public interface AlertDialogService {
        void PositiveMethod(DialogInterface dialog, int id);
    }

    public static AlertDialog getDismissDialog(Context context, String title, String message,
                                               String positive, boolean cancelable,
                                               final AlertDialogService service) {
        // service is only used when the button is clicked, so a null service fails then rather
        // than here; the dialog closes itself after the click whatever the service does.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        service.PositiveMethod(dialog, id);
                    }
                })
                .show();
    }
}
