/*
 * Shows styled Snackbar messages on a given view. setMessage shows a long-duration message whose
 * background depends on a status code. setRetryMessage shows an indefinite message with a dismiss
 * action on a goldenrod background. Each method has two overloads, one taking a literal string and
 * one taking a string resource id, and both apply the same styling. In every case the message text
 * is set to white through the snackbar's text view.
 */
package peldalix.connect.pharmacy.utils;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import peldalix.connect.pharmacy.R;

public class SnackbarHelper {

    public static void setMessage(Context context, View v, String message, int status){

        Snackbar snackbar = Snackbar.make(v, message, Snackbar.LENGTH_LONG);

        View snackbarView = snackbar.getView();
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(context, R.color.ColorWhite));

        // Status 0 gives the dark primary color and 1 gives green; any other value, such as 2,
        // leaves the snackbar's default background.
        if (status == 0) {
            snackbarView.setBackgroundColor(ContextCompat.getColor(context, R.color.ColorPrimaryDark));
        } else if (status == 1) {
            snackbarView.setBackgroundColor(ContextCompat.getColor(context, R.color.ColorGreen));
        }

        snackbar.show();
    }

    public static void setMessage(Context context, View v, @StringRes int messageId, int status){

        // messageId must be a string resource, because Snackbar.make resolves it through the
        // view's resources.
        Snackbar snackbar = Snackbar.make(v, messageId, Snackbar.LENGTH_LONG);

        View snackbarView = snackbar.getView();
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(context, R.color.ColorWhite));

        // Uses the same status mapping as the string overload: 0 is dark primary, 1 is green, and
        // any other value keeps the default.
        if (status == 0) {
            snackbarView.setBackgroundColor(ContextCompat.getColor(context, R.color.ColorPrimaryDark));
        } else if (status == 1) {
            snackbarView.setBackgroundColor(ContextCompat.getColor(context, R.color.ColorGreen));
        }

        snackbar.show();
    }

    public static void setRetryMessage(Context context, View v, String message){

        // LENGTH_INDEFINITE keeps the message on screen until the user acts. Tapping the action
        // still hides it, because Snackbar dismisses itself after running the listener, even an
        // empty one.
        final Snackbar snackbar = Snackbar.make(v, message, Snackbar.LENGTH_INDEFINITE)
                .setAction(context.getResources().getString(R.string.dismiss), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The action only dismisses the snackbar.
                    }
                });

        // The action text is white so it reads against the goldenrod background set below.
        snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.ColorWhite));

        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(context, R.color.ColorGoldenrod));
        TextView tview = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        tview.setTextColor(ContextCompat.getColor(context, R.color.ColorWhite));

        snackbar.show();
    }

    public static void setRetryMessage(Context context, View v, @StringRes int messageId){

        // Behaves like the string overload, except the message text comes from the given resource
        // id.
        final Snackbar snackbar = Snackbar.make(v, messageId, Snackbar.LENGTH_INDEFINITE)
                .setAction(context.getResources().getString(R.string.dismiss), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The action only dismisses the snackbar.
                    }
                });

        snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.ColorWhite));

        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(context, R.color.ColorGoldenrod));
        TextView tview = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        tview.setTextColor(ContextCompat.getColor(context, R.color.ColorWhite));

        snackbar.show();
    }
}
