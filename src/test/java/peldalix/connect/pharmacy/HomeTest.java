/*
 * Checks the home screen's drawer, logout, Back handling and daily reminder by driving the real
 * MainActivity under Robolectric and reading the outcome from shadows, the app's preferences and
 * its SQLite tables.
 */
package peldalix.connect.pharmacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import peldalix.connect.pharmacy.activities.AboutActivity;
import peldalix.connect.pharmacy.activities.LoginActivity;
import peldalix.connect.pharmacy.activities.MainActivity;
import peldalix.connect.pharmacy.activities.SettingsActivity;
import peldalix.connect.pharmacy.activities.TransactionLogsActivity;
import peldalix.connect.pharmacy.database.SQLiteDBHelper;
import peldalix.connect.pharmacy.database.models.NotificationTable;
import peldalix.connect.pharmacy.database.models.TransactionTable;
import peldalix.connect.pharmacy.fragments.ManufacturerFragment;
import peldalix.connect.pharmacy.fragments.ProductFragment;
import peldalix.connect.pharmacy.utils.SharedPreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Returns the drawer row at position; the RecyclerView must be laid out first, since otherwise
     * there is no view holder and reading itemView throws.
     */
    private static View row(MainActivity home, int position) {
        RecyclerView drawer = home.findViewById(R.id.rvNavigationDrawer);
        return drawer.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Row 0 is a header showing the stored pharmacy code, rows 1 to 3 start About, the logs and
     * Settings in that order, and row 4 asks to log out.
     */
    @Test
    public void theDrawerShowsTheCodeAndItsRowsOpenTheirScreens() throws Exception {
        TestApp.login("Globe");
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("PH01", ((TextView) row(home, 0).findViewById(R.id.tvPharmacyCode)).getText().toString());
        Class<?>[] screens = {AboutActivity.class, TransactionLogsActivity.class, SettingsActivity.class};
        // screens[position - 1] maps rows 1 to 3 onto the three classes, so reordering the drawer
        // means reordering this array.
        for (int position = 1; position <= 3; position++) {
            row(home, position).performClick();
            assertEquals(screens[position - 1].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        row(home, 4).performClick();
        assertEquals(home.getString(R.string.phrases_logout), dialogMessage());
    }

    /**
     * Answering No keeps the login flag at 1 and every row; answering Yes sets it to 0, empties
     * all five tables and replaces home with a login form that stays open.
     */
    @Test
    public void loggingOutEmptiesEveryTableAndShowsTheForm() throws Exception {
        MainActivity home = TestApp.home("Globe");
        SQLiteDBHelper db = new SQLiteDBHelper(home);
        // A transaction and a reminder are added so logout has rows to delete beyond the synced
        // catalogue.
        db.addTransaction(new TransactionTable());
        NotificationTable notification = new NotificationTable();
        notification.setDatetime("12/16/2026");
        db.addNotification(notification);

        row(home, 4).performClick();
        TestApp.answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("1", SharedPreferenceHelper.getPreference(home, "IsLoggedIn"));
        assertEquals(1, db.getAllTransaction().size());

        row(home, 4).performClick();
        TestApp.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", SharedPreferenceHelper.getPreference(home, "IsLoggedIn"));
        assertTrue(db.getAllManufacturer().isEmpty() && db.getProduct("BCL").isEmpty() && db.getProductQuantity("MET").isEmpty()
                && db.getAllTransaction().isEmpty() && db.getNotification("").isEmpty());
        assertTrue(home.isFinishing());
        Intent login = shadowOf(home).getNextStartedActivity();
        // Building the form from the intent home started shows that, with the flag at 0, it does
        // not hand straight back to home.
        LoginActivity form = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertFalse(form.isFinishing());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    /**
     * Back works in three layers: an open drawer is closed first, then a pushed fragment is
     * popped, and only at the root list does the exit dialog appear.
     */
    @Test
    public void backClosesTheDrawerThenPopsAFragmentThenAsksToExit() throws Exception {
        MainActivity home = TestApp.home("Globe");
        DrawerLayout drawer = home.findViewById(R.id.DrawerLayout);
        drawer.openDrawer(GravityCompat.START, false);
        home.onBackPressed();
        // The drawer slides shut as the phone draws frames.
        TestApp.waitFor(() -> {
            // A 1x1 bitmap is enough to run a full draw pass on each poll; its pixels are never
            // read.
            home.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        assertNull(ShadowDialog.getLatestDialog());

        TestApp.tap(home, R.id.lvManufacturer, 0);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.flContainer) instanceof ProductFragment);
        // Back on the product list pops it off the back stack instead of leaving the activity.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.flContainer) instanceof ManufacturerFragment);
        assertFalse(home.isFinishing());

        home.onBackPressed();
        assertEquals(home.getString(R.string.phrases_exit), dialogMessage());
        TestApp.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }

    /**
     * The alarm must wake the device, repeat daily and first fire within the next day; firing it
     * posts one reminder and stores one row for today only on a Wednesday or a Friday.
     */
    @Test
    public void theHomeScreenSetsADailyReminderThatPostsOnWednesdaysAndFridays() throws Exception {
        TestApp.login("Globe");
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // now is read after the activity set the alarm, so a trigger later than now means the
        // first run is still ahead.
        long now = new Date().getTime();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + AlarmManager.INTERVAL_DAY);

        // Fires the alarm's PendingIntent directly instead of waiting for its time.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // The expected count follows the real day of the run: 1 when it is a Wednesday, 0 when it
        // is, for example, a Monday.
        int expected = day == Calendar.WEDNESDAY || day == Calendar.FRIDAY ? 1 : 0;
        List<Notification> posted = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(expected, posted.size());
        // The stored row is found under today's date in MM/dd/yyyy, so this format must match the
        // one used when the row is stored.
        assertEquals(expected, new SQLiteDBHelper(home).getNotification(new SimpleDateFormat("MM/dd/yyyy").format(new Date())).size());
        for (Notification reminder : posted) {
            assertNotNull(reminder.getLargeIcon());
            assertEquals(MainActivity.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }
}
