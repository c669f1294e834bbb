/*
 * Handles an alarm broadcast by posting a fixed reminder notification, but only on Wednesdays and
 * Fridays, and then recording that posting in the local database. Each run creates a fresh
 * SQLiteDBHelper and reads the current weekday. On a matching day it builds a NotificationCompat
 * notification that opens MainActivity, then stores a NotificationTable row holding today's date
 * as month/day/year with a flag of 1. On any other day the broadcast is ignored with no side
 * effect.
 */
package peldalix.connect.pharmacy.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import peldalix.connect.pharmacy.R;
import peldalix.connect.pharmacy.activities.MainActivity;
import peldalix.connect.pharmacy.database.SQLiteDBHelper;
import peldalix.connect.pharmacy.database.models.NotificationTable;

public class AlarmReceiver extends BroadcastReceiver {

    private SQLiteDBHelper db;

    @Override
    public void onReceive(Context context, Intent intent) {

        db = new SQLiteDBHelper(context);

        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK);

        // The weekday comes from Calendar.getInstance(), which uses the device's default time
        // zone, so a broadcast near midnight is judged by local time.
        if(day == Calendar.WEDNESDAY  ||  day == Calendar.FRIDAY){

            long when = System.currentTimeMillis();

            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);

            Intent notificationIntent = new Intent(context, MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses the same pending intent on every run.
            // FLAG_ACTIVITY_CLEAR_TOP means an existing MainActivity is brought forward and the
            // activities above it are cleared, instead of a new copy being stacked.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);


            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            final String messageBody = "Hi All, Good Day. Ipinapalala po namin na patuloy po " +
                    "nating gamitin ang MedAlly program para makapagbigay ng discount sa mga " +
                    "patients. Para sa mga katanungan maaari po tayong magtext sa 09170000000. " +
                    "Tnx po. - MedAlly";

            NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            R.mipmap.ic_launcher))
                    .setContentTitle("Connect Pharmacy")
                    .setContentText("Patuloy gamitin ang MedAlly program")
                    .setSound(sound)
                    .setAutoCancel(false)
                    .setWhen(when)
                    .setContentIntent(pendingIntent)
                    .setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000});


            Notification notification = new NotificationCompat.BigTextStyle(mNotifyBuilder)
                    .bigText(messageBody)
                    .build();

            // The notification id is always 0, so a new reminder replaces one still on screen
            // rather than adding a second entry.
            notificationManager.notify(0, notification);

            Date dateNow = new Date();
            SimpleDateFormat sdfFormat = new SimpleDateFormat("MM/dd/yyyy");

            NotificationTable m = new NotificationTable();
            m.setDatetime(sdfFormat.format(dateNow));
            m.setHasNotif(1);

            // The row is written only after notify, so a stored row marks a reminder that was
            // actually posted.
            db.addNotification(m);

        }
    }
}
