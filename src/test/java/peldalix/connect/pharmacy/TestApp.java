/*
 * Shared helpers that set up a logged-in home screen for the tests and then read or drive it.
 * login() writes the stored login values and points Constants.API at one catalogue server, which
 * is started on the first call. home() builds on login() and waits for the synced list. The other
 * helpers drive the looper, read the last snackbar, count leftover receivers and open cursors, and
 * click dialog buttons and list rows. Each click helper idles the main looper afterwards so that
 * its effects are visible at once.
 */
package peldalix.connect.pharmacy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import api.CatalogueServer;
import peldalix.connect.pharmacy.activities.MainActivity;
import peldalix.connect.pharmacy.utils.Constants;
import peldalix.connect.pharmacy.utils.SharedPreferenceHelper;

/** What the tests share: the main looper run until a condition holds, the snackbar shown last, the
 * catalogue API stand-in, and a logged-in home screen. */
final class TestApp {
    /**
     * Created on the first login() and reused by later calls.
     */
    static CatalogueServer server;

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 400 rounds of 10 ms of looper time plus a 50 ms sleep give other threads at least 20 s
        // before the test fails. The condition is checked after each round.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }

    static String snackbar(Activity activity) {
        // Idling first lets a pending show() put the snackbar into the view tree.
        shadowOf(Looper.getMainLooper()).idle();
        return lastSnackbar(activity.getWindow().getDecorView());
    }

    private static String lastSnackbar(View v) {
        // Walked depth-first, where a later match replaces an earlier one, so the last snackbar in
        // layout order wins; the result is null if there is none.
        String text = v.getId() == R.id.snackbar_text ? ((TextView) v).getText().toString() : null;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String child = lastSnackbar(((ViewGroup) v).getChildAt(i));
            if (child != null) text = child;
        }
        return text;
    }

    /** Logs in as PH01 with the given operator (stored as LoginActivity stores it), on a phone
     * that has sent no SMS yet (its SmsManager outlives a test). */
    static Application login(String operator) throws IOException {
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        // Port 0 lets the system pick a free port.
        if (server == null) server = new CatalogueServer(new File("stubs"), 0);
        Constants.API = server.url();
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferenceHelper.setPreference(app, "PharmacyCode", "PH01");
        // "Globe" is stored as "1" and any other operator name as "2".
        SharedPreferenceHelper.setPreference(app, "MobileOperator", operator.equals("Globe") ? "1" : "2");
        SharedPreferenceHelper.setPreference(app, "MobileOperatorName", operator);
        SharedPreferenceHelper.setPreference(app, "IsLoggedIn", "1");
        return app;
    }

    /** The home screen once the phone's connectivity broadcast has let it sync the catalogue. */
    static MainActivity home(String operator) throws Exception {
        Application app = login(operator);
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // Sent after setup, so the receiver that the activity registered while starting gets it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        final ListView list = home.findViewById(R.id.lvManufacturer);
        // The wait ends only when the list has exactly 3 rows; any other count times out.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        return home;
    }

    /** The receivers still registered for this action. */
    static long receivers(String action) {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction(action)).count();
    }

    /** The database cursors that were opened and never closed. */
    static long openCursors() {
        // String.valueOf turns a null message into "null", so errors with no message are counted
        // as not matching rather than throwing.
        return ShadowCloseGuard.getErrors().stream().filter(e -> String.valueOf(e.getMessage()).contains("Cursor")).count();
    }

    /** Answers the dialog shown last with its button `which`. */
    static void answer(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps row `position` of the list `listId` as the list shows it. */
    static void tap(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // A null convertView makes the adapter build a new row, so only a click listener that the
        // adapter set on that row runs. The list's own item-click listener is not called.
        list.getAdapter().getView(position, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
