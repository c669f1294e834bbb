/*
 * Builds and shows a two-button confirmation in one call and returns it already showing; each
 * button forwards its click and button id to its own service method.
 */
package peldalix.connect.pharmacy.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * A confirm dialog with a positive and a negative button, each handed to the caller's service.
 */
public class YesNoDialog {

    public interface AlertDialogService {
        void PositiveMethod(DialogInterface dialog, int id);

        void NegativeMethod(DialogInterface dialog, int id);
    }

    public static AlertDialog getConfirmDialog(Context context, String title, String message,
                                               String positive, String negative, boolean cancelable,
                                               final AlertDialogService service) {
        // With cancelable true, Back or a touch outside closes the dialog without calling either
        // service method, so neither method is sure to run.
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
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // id is DialogInterface.BUTTON_NEGATIVE here and BUTTON_POSITIVE in the
                        // other listener.
                        service.NegativeMethod(dialog, id);
                    }
                })
                .show();
    }
}
