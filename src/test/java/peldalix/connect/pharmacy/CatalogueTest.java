/*
 * Drives the catalogue through the real activity under Robolectric: a sync fills the database and
 * the list, a pull replaces what is stored, three taps reach the prescription form, and each
 * failed sync shows its own message.
 */
package peldalix.connect.pharmacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import peldalix.connect.pharmacy.activities.MainActivity;
import peldalix.connect.pharmacy.database.SQLiteDBHelper;
import peldalix.connect.pharmacy.database.models.ManufacturerTable;
import peldalix.connect.pharmacy.database.models.ProductQuantityTable;
import peldalix.connect.pharmacy.fragments.ManufacturerFragment;
import peldalix.connect.pharmacy.fragments.PrescriptionFragment;
import peldalix.connect.pharmacy.utils.Constants;
import peldalix.connect.pharmacy.utils.SharedPreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /**
     * Reads the adapter item, a ManufacturerTable row, so it checks what the list binds rather
     * than what a row view displays.
     */
    private static String description(MainActivity home, int position) {
        ListView list = home.findViewById(R.id.lvManufacturer);
        return ((ManufacturerTable) list.getAdapter().getItem(position)).getDescription();
    }

    /**
     * A sync stores three manufacturers with their products and quantities; a blank row added
     * afterwards must be gone after a pull, proving the pull replaces the table instead of adding
     * to it.
     */
    @Test
    public void aSyncStoresTheCatalogueAndAPullReplacesIt() throws Exception {
        MainActivity home = TestApp.home("Globe");
        SQLiteDBHelper db = new SQLiteDBHelper(home);

        assertEquals("Bluecross Labs - 10% off antibiotics", description(home, 0));
        assertEquals("COMING BACK SOON", description(home, 2));
        assertEquals("Cefalexin 500mg", db.getProduct("BCL").get(0).getName());
        List<ProductQuantityTable> metformin = db.getProductQuantity("MET");
        assertEquals(3, metformin.size());
        assertEquals("60", metformin.get(1).getQuantity());

        db.addManufacturer(new ManufacturerTable());
        // Starts the refresh as a swipe would, marking the layout refreshing and calling the
        // fragment's onRefresh.
        Fragment list = home.getSupportFragmentManager().findFragmentById(R.id.flContainer);
        ((SwipeRefreshLayout) home.findViewById(R.id.srlSwipe)).setRefreshing(true);
        ((ManufacturerFragment) list).onRefresh();
        // Waiting for exactly 3 rows, not at least 3, is what shows the blank fourth row was
        // removed.
        TestApp.waitFor(() -> db.getAllManufacturer().size() == 3);
        assertEquals(2, db.getProduct("NWP").size());
    }

    /**
     * Tapping the third manufacturer, the one described as coming back soon, only shows a dialog
     * and keeps the list; the first then leads through its product and quantity lists, both shown
     * in lvProduct, to the form.
     */
    @Test
    public void browsingSelectsWhatTheSmsCarries() throws Exception {
        MainActivity home = TestApp.home("Globe");
        TestApp.tap(home, R.id.lvManufacturer, 2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.flContainer) instanceof ManufacturerFragment);

        TestApp.tap(home, R.id.lvManufacturer, 0);
        TestApp.tap(home, R.id.lvProduct, 0);
        TestApp.tap(home, R.id.lvProduct, 0);

        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.flContainer) instanceof PrescriptionFragment);
        assertEquals("Cefalexin 500mg", ((TextView) home.findViewById(R.id.tvProduct)).getText().toString());
        assertEquals("20 capsules", ((TextView) home.findViewById(R.id.tvQuantity)).getText().toString());
        // The chosen quantity's code is kept in a static field of Constants, and the SMS tests
        // expect it inside the message text.
        assertEquals("CFX20", Constants.PRODUCT_QUANTITY_CODE);
        // Every cursor opened while loading the three lists must be closed by now.
        assertEquals(0, TestApp.openCursors());
    }

    /**
     * Three failures in turn: no server answering, a request made with an empty pharmacy code, and
     * no network at all; the first two are started by a connectivity broadcast.
     */
    @Test
    public void aFailedSyncSaysWhy() throws Exception {
        Application app = TestApp.login("Globe");
        Constants.API = "http://127.0.0.1:1/api/";
        MainActivity noServer = Robolectric.setupActivity(MainActivity.class);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestApp.waitFor(() -> app.getString(R.string.phrases_server).equals(TestApp.snackbar(noServer)));
        assertEquals(View.GONE, noServer.findViewById(R.id.pbLoading).getVisibility());

        Constants.API = TestApp.server.url();
        SharedPreferenceHelper.setPreference(app, "PharmacyCode", "");
        MainActivity refused = Robolectric.setupActivity(MainActivity.class);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TextView empty = refused.findViewById(R.id.tvEmpty);
        TestApp.waitFor(() -> app.getString(R.string.phrases_manufacturer).equals(empty.getText().toString()));

        // With no active network the activity shows its message while being created, without any
        // broadcast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity offline = Robolectric.setupActivity(MainActivity.class);
        assertEquals(app.getString(R.string.phrases_data_init), TestApp.snackbar(offline));
    }
}
