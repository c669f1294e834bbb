/*
 * Covers the prescription form's SMS send, the logs screen and Settings under Robolectric.
 * ShadowSmsManager captures each send instead of transmitting it, and radio() plays the network's
 * part by firing the captured sent PendingIntent with a chosen result code, so each test decides
 * when and how a send ends. Outcomes are read from the transaction table, the snackbar and the
 * last captured message.
 */
package peldalix.connect.pharmacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.time.Duration;
import java.util.List;

import peldalix.connect.pharmacy.activities.MainActivity;
import peldalix.connect.pharmacy.activities.SettingsActivity;
import peldalix.connect.pharmacy.activities.TransactionLogsActivity;
import peldalix.connect.pharmacy.database.SQLiteDBHelper;
import peldalix.connect.pharmacy.database.models.TransactionTable;
import peldalix.connect.pharmacy.fragments.ManufacturerFragment;
import peldalix.connect.pharmacy.fragments.PrescriptionFragment;
import peldalix.connect.pharmacy.utils.Constants;
import peldalix.connect.pharmacy.utils.SharedPreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class SmsTest {

    /**
     * The operator named here decides which shortcode the SMS goes to.
     */
    private static MainActivity prescription(String operator) throws Exception {
        return browse(TestApp.home(operator));
    }

    /** Browses from the manufacturer list to Cefalexin 500mg, 20 capsules. */
    private static MainActivity browse(MainActivity home) {
        TestApp.tap(home, R.id.lvManufacturer, 0);
        TestApp.tap(home, R.id.lvProduct, 0);
        // The quantity list uses the same lvProduct view id, so the third tap picks a quantity.
        TestApp.tap(home, R.id.lvProduct, 0);
        return home;
    }

    private static String submit(Activity a, String number, boolean terms) {
        // Advances the main looper's clock two seconds so delayed work left from the previous step
        // runs before the form is filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((EditText) a.findViewById(R.id.etMobileNumber)).setText(number);
        ((CheckBox) a.findViewById(R.id.cbTermsAndConditions)).setChecked(terms);
        a.findViewById(R.id.btnSubmit).performClick();
        return TestApp.snackbar(a);
    }

    /** The radio's answer to the last SMS sent. */
    private static ShadowSmsManager.TextSmsParams radio(Activity a, int sent) throws Exception {
        // Throws NullPointerException when nothing has been sent yet, as
        // getLastSentTextMessageParams then returns null.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // RESULT_OK and RESULT_ERROR_GENERIC_FAILURE are the two outcomes the tests play; idling
        // then delivers the result to the app's receiver before the caller asserts.
        sms.getSentIntent().send(a, sent, null);
        shadowOf(Looper.getMainLooper()).idle();
        return sms;
    }

    /** The logs screen over requests stored as PrescriptionFragment stores them, one per status. */
    private static TransactionLogsActivity logs(String... statuses) throws Exception {
        // Each row differs only in status, so anything that changes between rows on screen follows
        // from the status alone.
        SQLiteDBHelper db = new SQLiteDBHelper(TestApp.login("Smart"));
        for (String status : statuses) {
            TransactionTable m = new TransactionTable();
            m.setProduct("Cefalexin 500mg");
            m.setQuantity("20 capsules");
            m.setMobileNumber("09171234567");
            m.setDateTime("01/01/2026 10:00 AM");
            m.setStatus(status);
            m.setSms("PH01CFX20 09171234567");
            db.addTransaction(m);
        }
        return Robolectric.setupActivity(TransactionLogsActivity.class);
    }

    /**
     * Each bad input stops the send with its own message, in order: empty number, ten digits,
     * twelve digits, then a valid eleven-digit number with terms unchecked; no SMS may leave in
     * any case.
     */
    @Test
    public void theNumberChecksRunInOrderAndSendNothing() throws Exception {
        MainActivity a = prescription("Smart");
        assertEquals(a.getString(R.string.required_mobile), submit(a, "", true));
        assertEquals(a.getString(R.string.error_mobile_length), submit(a, "0917123456", true));
        assertEquals(a.getString(R.string.error_mobile_format), submit(a, "091712345678", true));
        assertEquals(a.getString(R.string.error_terms_conditions), submit(a, "09171234567", false));
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    /**
     * Sent and delivered both report OK: one success row is stored with the form's values, and the
     * screen returns to the manufacturer list with one entry on the back stack.
     */
    @Test
    public void aSentRequestIsLoggedAsSuccessAndReturnsToTheList() throws Exception {
        MainActivity a = prescription("Smart");
        submit(a, "09171234567", true);
        ShadowSmsManager.TextSmsParams sms = radio(a, Activity.RESULT_OK);
        sms.getDeliveryIntent().send(a, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Constants.SHORTCODE1, sms.getDestinationAddress());
        // The text is the pharmacy code joined to the quantity code, then a space and the
        // customer's number.
        assertEquals("PH01CFX20 09171234567", sms.getText());
        List<TransactionTable> rows = new SQLiteDBHelper(a).getAllTransaction();
        assertEquals(1, rows.size());
        assertEquals("success Cefalexin 500mg 20 capsules 09171234567 PH01CFX20 09171234567", rows.get(0).getStatus() + " "
                + rows.get(0).getProduct() + " " + rows.get(0).getQuantity() + " " + rows.get(0).getMobileNumber() + " " + rows.get(0).getSms());
        // The stored time has two-digit month, day, hour and minute, a four-digit year and AM or
        // PM.
        assertTrue(rows.get(0).getDateTime().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d [AP]M"));
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.flContainer) instanceof ManufacturerFragment);
        assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
    }

    /**
     * A failed send stores exactly one fail row, shows the SMS error and leaves the form open.
     */
    @Test
    public void aFailedSendIsLoggedOnceAsFail() throws Exception {
        MainActivity a = prescription("Globe");
        submit(a, "09171234567", true);
        ShadowSmsManager.TextSmsParams sms = radio(a, SmsManager.RESULT_ERROR_GENERIC_FAILURE);

        // This operator, at spinner position 1, sends to SHORTCODE2, while the other one used in
        // these tests sends to SHORTCODE1.
        assertEquals(Constants.SHORTCODE2, sms.getDestinationAddress());
        assertEquals(a.getString(R.string.error_sms), TestApp.snackbar(a));
        List<TransactionTable> rows = new SQLiteDBHelper(a).getAllTransaction();
        assertEquals(1, rows.size());
        assertEquals("fail", rows.get(0).getStatus());
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.flContainer) instanceof PrescriptionFragment);
    }

    /**
     * The second request's sent result arrives after the user has backed out of its form, and it
     * must still be handled without leaving a receiver behind.
     */
    @Test
    public void aSentResultAfterTheUserLeftTheFormIsHandled() throws Exception {
        MainActivity a = prescription("Smart");
        submit(a, "09171234567", true);
        ShadowSmsManager.TextSmsParams first = radio(a, Activity.RESULT_OK);
        browse(a);
        submit(a, "09181234567", true);
        // The first request's delivery report closes the progress dialog, so Back leaves the form.
        first.getDeliveryIntent().send(a, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // CustomDialog holds one static dialog, so hiding it for the first request also hides the
        // one shown for the second.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        a.onBackPressed();
        radio(a, Activity.RESULT_OK);

        assertEquals(0, TestApp.receivers("SMS_SENT"));
    }

    /**
     * One success and one fail row are shown with date above time and an icon chosen by status;
     * Clear, confirmed with Yes, deletes every row, shows the empty view and leaves no cursor
     * open.
     */
    @Test
    public void theLogsShowEachRowAndClearDeletesThemAll() throws Exception {
        TransactionLogsActivity logs = logs("success", "fail");
        SQLiteDBHelper db = new SQLiteDBHelper(logs);
        ListView list = logs.findViewById(R.id.lvTransaction);
        View first = list.getAdapter().getView(0, null, list);

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("01/01/2026\n10:00 AM", ((TextView) first.findViewById(R.id.tvDateTime)).getText().toString());
        assertEquals("09171234567", ((TextView) first.findViewById(R.id.tvMobileNumber)).getText().toString());
        assertEquals(R.mipmap.ic_check, shadowOf(((ImageView) first.findViewById(R.id.ivIcon)).getDrawable()).getCreatedFromResId());
        ImageView failIcon = list.getAdapter().getView(1, null, list).findViewById(R.id.ivIcon);
        assertEquals(R.mipmap.ic_fail, shadowOf(failIcon.getDrawable()).getCreatedFromResId());

        shadowOf(logs).clickMenuItem(R.id.menuClear);
        TestApp.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(db.getAllTransaction().isEmpty());
        assertEquals(View.VISIBLE, logs.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(0, TestApp.openCursors());
    }

    /**
     * Only success rows can be voided: a fail row offers no dialog, a void whose send fails leaves
     * its row as success, and a sent void changes only its own row and restarts the logs screen.
     */
    @Test
    public void aLongPressVoidsOnlyASuccessfulRequest() throws Exception {
        TransactionLogsActivity logs = logs("fail", "success", "success");
        SQLiteDBHelper db = new SQLiteDBHelper(logs);
        ListView list = logs.findViewById(R.id.lvTransaction);

        // The long press is made on a view from getView, not through the ListView, so it reaches
        // only a listener the adapter sets on the row view itself.
        list.getAdapter().getView(0, null, list).performLongClick();
        assertNull(ShadowDialog.getLatestDialog());
        list.getAdapter().getView(1, null, list).performLongClick();
        TestApp.answer(DialogInterface.BUTTON_POSITIVE);
        radio(logs, SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        list.getAdapter().getView(2, null, list).performLongClick();
        TestApp.answer(DialogInterface.BUTTON_POSITIVE);
        ShadowSmsManager.TextSmsParams sms = radio(logs, Activity.RESULT_OK);

        assertEquals(Constants.SHORTCODE1, sms.getDestinationAddress());
        // The void text is the row's stored sms followed by a space and VOID, and the row's stored
        // time is replaced.
        assertEquals("PH01CFX20 09171234567 VOID", sms.getText());
        TransactionTable voided = db.getAllTransaction().get(2);
        assertEquals("void", voided.getStatus());
        assertFalse(voided.getDateTime().startsWith("01/01/2026"));
        assertEquals("fail success", db.getAllTransaction().get(0).getStatus() + " " + db.getAllTransaction().get(1).getStatus());
        // No void receiver may stay registered, the delivery one included, though no delivery
        // report was fired for either void.
        assertEquals(0, TestApp.receivers("SMS_VOID_SENT") + TestApp.receivers("SMS_VOID_DELIVERED"));
        assertTrue(logs.isFinishing());
        assertEquals(TransactionLogsActivity.class.getName(), shadowOf(logs).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Settings opens on the stored operator and custom shortcode, refuses the placeholder at
     * position 0 without changing the stored operator name, and saves a valid choice; the next SMS
     * then goes to the saved shortcode.
     */
    @Test
    public void settingsRefuseThePlaceholderAndSaveTheShortcodeThatTheNextSmsUses() throws Exception {
        MainActivity a = prescription("Smart");
        SharedPreferenceHelper.setPreference(a, "CustomCode", "777");
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        Spinner operator = settings.findViewById(R.id.spinnerMobileOperator);
        EditText shortcode = settings.findViewById(R.id.etCustomShortcode);
        assertEquals(2, operator.getSelectedItemPosition());
        assertEquals("777", shortcode.getText().toString());

        operator.setSelection(0);
        settings.findViewById(R.id.btnSave).performClick();
        assertEquals(settings.getString(R.string.required_mobile_operator), TestApp.snackbar(settings));
        assertEquals("Smart", SharedPreferenceHelper.getPreference(settings, "MobileOperatorName"));

        operator.setSelection(1);
        shortcode.setText("5555");
        settings.findViewById(R.id.btnSave).performClick();
        assertEquals(settings.getString(R.string.success_settings), TestApp.snackbar(settings));
        assertEquals("1 Globe", SharedPreferenceHelper.getPreference(settings, "MobileOperator") + " "
                + SharedPreferenceHelper.getPreference(settings, "MobileOperatorName"));

        submit(a, "09171234567", true);
        // The form was opened before the save, so the saved shortcode must be read when sending,
        // not when the form is created.
        assertEquals("5555", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
    }
}
