/*
 * Shows transaction log rows with product, quantity, mobile number, date and time on two lines,
 * and an icon for the status. A long press on a "success" row asks for confirmation. It then sends
 * the row's stored SMS with Constants.VOID appended to a destination picked from shared
 * preferences. Two broadcast receivers registered on the activity track the send and delivery
 * results. A successful send marks the row "void" in the database with the current time, starts
 * TransactionLogsActivity again and finishes this one.
 */
package peldalix.connect.pharmacy.adapters;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import peldalix.connect.pharmacy.R;
import peldalix.connect.pharmacy.activities.TransactionLogsActivity;
import peldalix.connect.pharmacy.database.SQLiteDBHelper;
import peldalix.connect.pharmacy.database.models.TransactionTable;
import peldalix.connect.pharmacy.dialogs.CustomDialog;
import peldalix.connect.pharmacy.dialogs.YesNoDialog;
import peldalix.connect.pharmacy.utils.Constants;
import peldalix.connect.pharmacy.utils.SharedPreferenceHelper;
import peldalix.connect.pharmacy.utils.SnackbarHelper;

public class TransactionAdapter extends ArrayAdapter<TransactionTable> {

    private LayoutInflater inflater;
    private FragmentActivity activity;
    /**
     * Shared by every row and both receivers; the value last assigned is the one the sent receiver
     * writes to the database.
     */
    private String transactionStatus;
    /**
     * Replaced on every getView, so a receiver uses whichever helper the field holds when its
     * broadcast arrives.
     */
    private SQLiteDBHelper db;

    private int resource;
    private List<TransactionTable> items;

    public static class ViewHolder {
        RelativeLayout rlTransactions;
        TextView tvProduct;
        TextView tvQuantity;
        TextView tvMobileNumber;
        TextView tvDateTime;
        ImageView ivIcon;
    }

    public TransactionAdapter(FragmentActivity activity, int resource, List<TransactionTable> items) {
        super(activity, resource, items);
        this.resource = resource;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount(){
        return items.size();
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        db = new SQLiteDBHelper(activity);
        ViewHolder holder;

        if (convertView != null && convertView.getTag() != null) {

            holder = (ViewHolder) convertView.getTag();

        } else {

            inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resource, parent, false);
            holder = new ViewHolder();

            holder.tvProduct = (TextView) convertView.findViewById(R.id.tvProduct);
            holder.tvQuantity = (TextView) convertView.findViewById(R.id.tvQuantity);
            holder.tvMobileNumber = (TextView) convertView.findViewById(R.id.tvMobileNumber);
            holder.tvDateTime = (TextView) convertView.findViewById(R.id.tvDateTime);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);

            holder.rlTransactions = (RelativeLayout) convertView.findViewById(R.id.rlTransactions);

            convertView.setTag(holder);
        }

        // A position outside items throws IndexOutOfBoundsException.
        final TransactionTable m = items.get(position);

        holder.tvProduct.setText(m.getProduct());
        holder.tvQuantity.setText(m.getQuantity());
        holder.tvMobileNumber.setText(m.getMobileNumber());

        // This expects at least 19 characters shaped like MM/dd/yyyy hh:mm a. The date part and
        // time part are split onto two lines. A shorter string throws
        // StringIndexOutOfBoundsException.
        String mDate = m.getDateTime().substring(0, 10) + "\n" + m.getDateTime().substring(11, 19);
        holder.tvDateTime.setText(mDate);

        // Exact, case-sensitive checks; any other status, "void" included, gets the void icon.
        if (m.getStatus().equals("success")) {
            holder.ivIcon.setImageResource(R.mipmap.ic_check);
        } else if (m.getStatus().equals("fail")) {
            holder.ivIcon.setImageResource(R.mipmap.ic_fail);
        } else {
            holder.ivIcon.setImageResource(R.mipmap.ic_void);
        }

        holder.rlTransactions.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only successful rows offer the void dialog; every other row still consumes the
                // long press.
                if (m.getStatus().equals("success")) {

                    YesNoDialog.getConfirmDialog(activity, activity.getResources().getString(R.string.app_name), activity.getResources().getString(R.string.phrases_void), activity.getResources().getString(R.string.yes), activity.getResources().getString(R.string.no), true, new YesNoDialog.AlertDialogService() {
                        @Override
                        public void PositiveMethod(DialogInterface dialog, int id) {

                            // The progress dialog stays up until the sent receiver, the delivered
                            // receiver or the catch below hides it.
                            CustomDialog.showProgress(activity, getContext().getResources().getString(R.string.loading));
                            // The stored message is resent with a space and Constants.VOID
                            // appended.
                            final String sms = m.getSms() + " " + Constants.VOID;

                            try {
                                // These actions tie each PendingIntent to its receiver; they must
                                // match the IntentFilters used at registration.
                                String SMS_SENT = "SMS_VOID_SENT";
                                String SMS_DELIVERED = "SMS_VOID_DELIVERED";

                                // The two intents differ only by action, so they form two distinct
                                // PendingIntents even with the same request code.
                                PendingIntent sentPendingIntent = PendingIntent.getBroadcast(activity, 0, new Intent(SMS_SENT), 0);
                                PendingIntent deliveredPendingIntent = PendingIntent.getBroadcast(activity, 0, new Intent(SMS_DELIVERED), 0);

                                //---when the SMS has been delivered---
                                final BroadcastReceiver deliveredReceiver = new BroadcastReceiver(){
                                    @Override
                                    public void onReceive(Context context, Intent intent) {
                                        // Result codes other than RESULT_OK and RESULT_CANCELED
                                        // leave transactionStatus unchanged but still hide
                                        // progress.
                                        switch (getResultCode())
                                        {
                                            case Activity.RESULT_OK:
                                                SnackbarHelper.setMessage(activity, parent, R.string.success_send_sms, 1);

                                                // Only sets the field; the database write happens in
                                                // the sent receiver.
                                                transactionStatus = "void";
                                                break;
                                            case Activity.RESULT_CANCELED:
                                                SnackbarHelper.setMessage(activity, parent, R.string.error_sms_delivered, 0);

                                                transactionStatus = "fail";
                                                break;
                                        }

                                        CustomDialog.hideProgress();
                                    }
                                };

                                //---when the SMS has been sent---
                                activity.registerReceiver(new BroadcastReceiver(){
                                    @Override
                                    public void onReceive(Context context, Intent intent) {
                                        // The void time is taken when the send result arrives, not
                                        // when the dialog was confirmed.
                                        Date dateNow = new Date();
                                        SimpleDateFormat sdfFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a");

                                        switch (getResultCode()) {
                                            case Activity.RESULT_OK:
                                                try {
                                                    SnackbarHelper.setMessage(activity, parent, R.string.success_send_sms, 1);

                                                    transactionStatus = "void";

                                                    // The void time is stored in the same 12-hour
                                                    // form with AM/PM as the request time.
                                                    db.updateTransaction(transactionStatus, sdfFormat.format(dateNow), m);

                                                    // Starting the log screen again and finishing this
                                                    // one reloads the list with the updated status.
                                                    Intent b = new Intent(activity, TransactionLogsActivity.class);
                                                    activity.startActivity(b);
                                                    activity.finish();
                                                } catch (NullPointerException e) {
                                                    //DO NOTHING
                                                }

                                                break;
                                            // Any failed send shows an error and leaves both the
                                            // database and transactionStatus untouched.
                                            default:
                                                SnackbarHelper.setMessage(activity, parent, R.string.error_sms, 0);
                                                break;
                                        }

                                        // No delivery report follows a failed send, and after a
                                        // void the activity finishes.
                                        activity.unregisterReceiver(this);
                                        activity.unregisterReceiver(deliveredReceiver);
                                        CustomDialog.hideProgress();
                                    }
                                }, new IntentFilter(SMS_SENT));

                                // Both receivers are registered before sendTextMessage, so neither
                                // broadcast can arrive unheard.
                                activity.registerReceiver(deliveredReceiver, new IntentFilter(SMS_DELIVERED));

                                SmsManager smsManager = SmsManager.getDefault();

                                // A non-empty CustomCode preference takes over as the destination
                                // number, ahead of the operator choice.
                                if (SharedPreferenceHelper.getPreference(activity, "CustomCode") != null && !SharedPreferenceHelper.getPreference(activity, "CustomCode").equals("")) {
                                    smsManager.sendTextMessage(SharedPreferenceHelper.getPreference(activity, "CustomCode"), null, sms, sentPendingIntent, deliveredPendingIntent);
                                } else {
                                    // Exact match on one operator name chooses SHORTCODE2; every
                                    // other name goes to SHORTCODE1. A null preference here would
                                    // throw, and the catch below handles it.
                                    if (SharedPreferenceHelper.getPreference(activity, "MobileOperatorName").equals("Globe")) {
                                        smsManager.sendTextMessage(Constants.SHORTCODE2, null, sms, sentPendingIntent, deliveredPendingIntent);
                                    } else {
                                        smsManager.sendTextMessage(Constants.SHORTCODE1, null, sms, sentPendingIntent, deliveredPendingIntent);
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception from registering or sending ends the progress and
                                // shows the send-failed message.
                                CustomDialog.hideProgress();
                                SnackbarHelper.setMessage(activity, parent, R.string.error_sms_failed, 0);
                                Log.e("CONNECT PHARMACY", " || TRANSACTION ADAPTER || ", e);
                            }
                        }

                        @Override
                        public void NegativeMethod(DialogInterface dialog, int id) {
                            //DO NOTHING
                        }
                    });
                }
                // Returning true consumes the long press for every row, whatever its status.
                return true;
            }
        });

        return convertView;
    }
}
