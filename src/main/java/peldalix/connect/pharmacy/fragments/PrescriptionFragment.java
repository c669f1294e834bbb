/*
 * Lets the user confirm a product and quantity, enter a mobile number and accept the terms, then
 * sends a request SMS built from stored codes and that number. The submit handler checks the input
 * and shows a progress dialog. It then registers a sent receiver and a delivery receiver, and only
 * after that calls SmsManager, so the broadcasts for this send are caught. The sent receiver
 * stores a TransactionTable row through SQLiteDBHelper, and on success resets the back stack to a
 * ManufacturerFragment. Both receivers set transactionStatus and hide the progress dialog.
 */
package peldalix.connect.pharmacy.fragments;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import peldalix.connect.pharmacy.R;
import peldalix.connect.pharmacy.activities.AboutActivity;
import peldalix.connect.pharmacy.database.SQLiteDBHelper;
import peldalix.connect.pharmacy.database.models.TransactionTable;
import peldalix.connect.pharmacy.dialogs.CustomDialog;
import peldalix.connect.pharmacy.utils.Constants;
import peldalix.connect.pharmacy.utils.SharedPreferenceHelper;
import peldalix.connect.pharmacy.utils.SnackbarHelper;

public class PrescriptionFragment extends Fragment {

    private SQLiteDBHelper db;
    private TextView tvProduct, tvQuantity;
    private Button btnSubmit, btnAbout;
    private EditText etMobileNumber;
    private CheckBox cbTermsAndConditions;
    /**
     * Set to "success" or "fail" by both receivers, and the sent receiver copies it into the
     * stored row.
     */
    private String transactionStatus;
    /**
     * Makes the sent receiver's failure branch store a row and show a message only once; it is set
     * back to true on every accepted tap.
     */
    private boolean isTransaction = true;
    /**
     * Holds the elapsedRealtime value of the last accepted submit tap, used to drop taps that come
     * within 1500 ms of it.
     */
    private long mLastClickTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_prescription, null);

        // A new helper is made each time the view is created, and the receivers below write rows
        // through it.
        db = new SQLiteDBHelper(getActivity());

        tvProduct = (TextView) v.findViewById(R.id.tvProduct);
        tvQuantity = (TextView) v.findViewById(R.id.tvQuantity);
        etMobileNumber = (EditText) v.findViewById(R.id.etMobileNumber);
        cbTermsAndConditions = (CheckBox) v.findViewById(R.id.cbTermsAndConditions);

        // Shows whatever the static Constants fields hold at view creation; nothing here reads
        // fragment arguments.
        tvProduct.setText(Constants.SELECTED_PRODUCT);
        tvQuantity.setText(Constants.SELECTED_PRODUCT_QUANTITY);

        btnAbout = (Button) v.findViewById(R.id.btnViewTermsAndConditions);
        btnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), AboutActivity.class);
                startActivity(i);
            }
        });

        btnSubmit = (Button) v.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops a tap that comes too soon after the last accepted one. For example, taps
                // at 10000 and 11200 ms keep only the first (1200 < 1500), and a tap at 11600
                // passes because 1600 ≥ 1500.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1500)
                    return;
                mLastClickTime = SystemClock.elapsedRealtime();
                isTransaction = true;
                // The checks run in order and stop at the first failure: empty, shorter than 11
                // characters, not matching the pattern, terms unchecked. Only the last branch
                // sends anything.
                if (etMobileNumber.getText().toString().equals("")) {
                    SnackbarHelper.setMessage(getActivity(), container, R.string.required_mobile, 0);
                } else if (etMobileNumber.getText().toString().length() < 11) {
                    SnackbarHelper.setMessage(getActivity(), container, R.string.error_mobile_length, 0);
                } else if (!isValidMobile(etMobileNumber.getText().toString())) {
                    SnackbarHelper.setMessage(getActivity(), container, R.string.error_mobile_format, 0);
                } else if (!cbTermsAndConditions.isChecked()) {
                    SnackbarHelper.setMessage(getActivity(), container, R.string.error_terms_conditions, 0);
                } else {
                    CustomDialog.showProgress(getActivity(), getResources().getString(R.string.loading));

                    // The text is the PharmacyCode preference, then the product-quantity code with
                    // no separator, then a space and the entered number.
                    String sms_message = SharedPreferenceHelper.getPreference(getActivity(), "PharmacyCode") + Constants.PRODUCT_QUANTITY_CODE + " " + etMobileNumber.getText().toString();
                    try {
                        String SMS_SENT = "SMS_SENT";
                        String SMS_DELIVERED = "SMS_DELIVERED";
                        // Both PendingIntents use request code 0 and flags 0 but different
                        // actions, so they stay distinct and each receiver matches its own action
                        // string.
                        PendingIntent sentPendingIntent = PendingIntent.getBroadcast(getActivity(), 0, new Intent(SMS_SENT), 0);
                        PendingIntent deliveredPendingIntent = PendingIntent.getBroadcast(getActivity(), 0, new Intent(SMS_DELIVERED), 0);

                        // Delivery reports only change the snackbar and transactionStatus. No row
                        // is written here. RESULT_OK and RESULT_CANCELED unregister this receiver,
                        // and so does a failed send.
                        final BroadcastReceiver deliveredReceiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                switch (getResultCode()) {
                                    case Activity.RESULT_OK:
                                        SnackbarHelper.setMessage(context, container, R.string.success_send_sms, 1);
                                        transactionStatus = "success";
                                        context.unregisterReceiver(this);
                                        break;
                                    case Activity.RESULT_CANCELED:
                                        SnackbarHelper.setMessage(context, container, R.string.error_sms_delivered, 0);
                                        transactionStatus = "fail";
                                        context.unregisterReceiver(this);
                                        break;
                                }
                                CustomDialog.hideProgress();
                            }
                        };

                        // Handles the sent result. RESULT_OK stores a success row and moves to
                        // ManufacturerFragment. Any other code stores a failed row once, shows an
                        // error and also removes the delivery receiver.
                        getActivity().registerReceiver(new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                TransactionTable m = new TransactionTable();
                                Date dateNow = new Date();
                                // The timestamp is stored as a string with month/day/year and a
                                // 12-hour clock with an AM/PM marker.
                                SimpleDateFormat sdfFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
                                switch (getResultCode()) {
                                    case Activity.RESULT_OK:
                                        try {
                                            transactionStatus = "success";
                                            m.setProduct(Constants.SELECTED_PRODUCT);
                                            m.setQuantity(Constants.SELECTED_PRODUCT_QUANTITY);
                                            m.setMobileNumber(etMobileNumber.getText().toString());
                                            m.setDateTime(sdfFormat.format(dateNow));
                                            m.setStatus(transactionStatus);
                                            m.setSms(sms_message);
                                            db.addTransaction(m);
                                            Fragment fragment = new ManufacturerFragment();
                                            // Pops back to and including the named entry before
                                            // adding a new one under the same name, so repeated
                                            // orders leave one entry instead of piling up.
                                            getFragmentManager().popBackStack(Constants.FRAGMENT_BACKSTACK, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                            getFragmentManager().beginTransaction().replace(R.id.flContainer, fragment).addToBackStack(Constants.FRAGMENT_BACKSTACK).commit();
                                            SnackbarHelper.setMessage(getActivity(), container, R.string.success_send_sms, 1);
                                        } catch (NullPointerException e){}
                                        // Placed after the catch so this receiver is removed even
                                        // when a NullPointerException cuts the try block short.
                                        context.unregisterReceiver(this);
                                        break;
                                    default:
                                        if (isTransaction) {
                                            SnackbarHelper.setMessage(context, container, R.string.error_sms, 0);
                                            transactionStatus = "fail";
                                            m.setProduct(Constants.SELECTED_PRODUCT);
                                            m.setQuantity(Constants.SELECTED_PRODUCT_QUANTITY);
                                            m.setMobileNumber(etMobileNumber.getText().toString());
                                            m.setDateTime(sdfFormat.format(dateNow));
                                            m.setStatus(transactionStatus);
                                            m.setSms(sms_message);
                                            db.addTransaction(m);
                                            isTransaction = false;
                                        }
                                        // A failed send gets no delivery report.
                                        context.unregisterReceiver(deliveredReceiver);
                                        context.unregisterReceiver(this);
                                        break;
                                }
                                CustomDialog.hideProgress();
                            }
                        }, new IntentFilter(SMS_SENT));

                        // Registered before the send so a delivery report has a listener.
                        getActivity().registerReceiver(deliveredReceiver, new IntentFilter(SMS_DELIVERED));

                        SmsManager smsManager = SmsManager.getDefault();
                        // Picks the destination. A non-empty CustomCode preference wins. Otherwise
                        // the MobileOperatorName preference chooses SHORTCODE2 for one specific
                        // operator value and SHORTCODE1 for any other.
                        if (!SharedPreferenceHelper.getPreference(getActivity(), "CustomCode").equals("") && SharedPreferenceHelper.getPreference(getActivity(), "CustomCode") != null) {
                            smsManager.sendTextMessage(SharedPreferenceHelper.getPreference(getActivity(), "CustomCode"), null, sms_message, sentPendingIntent, deliveredPendingIntent);

                        } else {
                            if (SharedPreferenceHelper.getPreference(getActivity(), "MobileOperatorName").equals("Globe")) {
                                smsManager.sendTextMessage(Constants.SHORTCODE2, null, sms_message, sentPendingIntent, deliveredPendingIntent);

                            } else {
                                smsManager.sendTextMessage(Constants.SHORTCODE1, null, sms_message, sentPendingIntent, deliveredPendingIntent);

                            }
                        }
                    } catch (Exception e) {
                        CustomDialog.hideProgress();
                        SnackbarHelper.setMessage(getActivity(), container, R.string.error_sms_failed, 0);
                        Log.e("CONNECT PHARMACY", " || PRESCRIPTION || ", e);
                    }
                }
            }
        });

        return v;
    }

    /**
     * Accepts exactly 11 digits that start with 09, because matches() must cover the whole string.
     * For example, 09123456789 passes, while 0912345678 (10 digits) and 08123456789 fail.
     */
    private boolean isValidMobile(String mobile) {
        String strMobilePattern = "^(09)\\d{9}";
        Pattern pattern = Pattern.compile(strMobilePattern);
        Matcher matcher = pattern.matcher(mobile);
        return matcher.matches();
    }
}
