/*
 * Replays a user's steps against the app and prints every screen after each one. start() points
 * the app at a local catalogue server, launches the launcher activity and runs each step through
 * act(), then show(). window() calls settle() before act() or show() reads the screen, so each
 * step sees the state left by the one before. settle() runs the main looper and keeps the stack of
 * activity controllers current: it opens activities the app started and drops ones that finished.
 * It also delivers the connectivity broadcast once to each new receiver, and draws a frame. The
 * last controller on the stack is the activity in front, as top() reads it.
 */
package peldalix.connect.pharmacy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import api.CatalogueServer;
import peldalix.connect.pharmacy.utils.Constants;

/**
 * Starts the app in its host, Robolectric, which plays the phone: it launches the manifest's
 * launcher activity, starts and finishes the activities the app asks for, hands the sticky
 * connectivity broadcast to each new registration, and prints what each screen shows. Constants.API
 * points at the catalogue API stand-in from stubs/, started here. A user's steps come from -Dsteps,
 * separated by ';': type ID TEXT, tap ID-OR-TEXT[@N], hold TEXT[@N] (long press), pick ID POSITION
 * (spinner), back, drawer (a swipe that opens the drawer), pull (pull-to-refresh), offline, online, menu ID,
 * radio OK|FAIL (the radio's answer to the last SMS: its sent result and, after OK, its delivery
 * report), alarm (the app's next alarm goes off), notification (a tap on the first notification).
 * Run it with the README's start command; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers in launch order, with the last one in front; top() fails on an empty stack,
     * which only happens once every activity has finished.
     */
    private final List<ActivityController<?>> stack = new ArrayList<>();
    /**
     * Receivers that have already had the connectivity broadcast, so settle() delivers it to each
     * receiver object only once, even if that object unregisters and registers again.
     */
    private final Set<BroadcastReceiver> told = new HashSet<>();
    /**
     * Captured when the test object is built, before any offline step can set it to null, so the
     * online step can restore this exact network info.
     */
    private final NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port. The base is set before the launcher activity is
        // created, so that activity already sees it.
        Constants.API = new CatalogueServer(new File("stubs"), 0).url();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        show("start");
        // With no property the split gives one empty string, which the check below skips; "tap
        // Save;;back" likewise runs two steps.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                // The limit of 3 keeps spaces in the last part: "type etName John Smith" gives
                // ["type", "etName", "John Smith"].
                act(step.trim().split(" ", 3));
                show(step.trim());
            }
        }
    }

    /**
     * The root comes from window(), so the step acts on the showing dialog if there is one, after
     * everything from the last step has run.
     */
    private void act(String[] step) throws Exception {
        View root = window();
        // Rejoins everything after the verb for lookups by text: "tap Add to cart" gives "Add to
        // cart"; a bare verb such as back gives "".
        String rest = step.length > 2 ? step[1] + " " + step[2] : step.length > 1 ? step[1] : "";
        switch (step[0]) {
            case "type": ((EditText) find(root, step[1])).setText(step[2]); break;
            // A matched label is often not clickable itself, so the click goes to its nearest
            // clickable ancestor, such as a list row.
            case "tap": clickable(find(root, rest)).performClick(); break;
            case "hold": clickable(find(root, rest)).performLongClick(); break;
            case "pick": ((Spinner) find(root, step[1])).setSelection(Integer.parseInt(step[2])); break;
            // This only marks the activity finishing. It leaves the stack when the next settle()
            // sees isFinishing().
            case "back": top().onBackPressed(); break;
            case "pull": pull(root); break;
            case "drawer": ((DrawerLayout) top().findViewById(R.id.DrawerLayout)).openDrawer(GravityCompat.START, false); break;
            // A null active network is what the app sees as offline; the broadcast then tells the
            // receivers registered now.
            case "offline": network(null); break;
            case "online": network(online); break;
            case "menu": shadowOf(top()).clickMenuItem(app.getResources().getIdentifier(step[1], "id", app.getPackageName())); break;
            case "alarm": alarm(); break;
            case "notification": notifications().get(0).contentIntent.send(); break;
            // Case matters: only "OK" counts as success, so "ok" or "FAIL" both report a generic
            // failure.
            case "radio": radio(step[1].equals("OK") ? Activity.RESULT_OK : SmsManager.RESULT_ERROR_GENERIC_FAILURE); break;
            // An unknown verb stops the whole run instead of being skipped.
            default: throw new IllegalArgumentException("unknown step " + step[0]);
        }
    }

    /** The radio's answer to the last SMS sent: its sent result, and on success its delivery report. */
    private void radio(int result) throws Exception {
        // This is null if the app has sent no SMS, and the calls below then throw.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        System.out.println("  (SMS to " + sms.getDestinationAddress() + ": " + sms.getText() + ")");
        sms.getSentIntent().send(app, result, null);
        if (result == Activity.RESULT_OK) {
            // Running the looper between the two intents lets the app handle the sent result
            // before the delivery report arrives.
            settle();
            sms.getDeliveryIntent().send(app, result, null);
        }
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The next alarm the app set goes off; the notifications it leaves are printed. */
    private void alarm() throws Exception {
        // Peeking leaves the alarm scheduled, so a second alarm step fires the same one again
        // unless the app has replaced it. settle() then lets the triggered work run before the
        // notifications are read.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation.send();
        settle();
        // Every notification still posted is printed, including ones from earlier steps.
        for (Notification n : notifications()) {
            System.out.println("  (notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " - "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT) + ")");
        }
    }

    private void network(NetworkInfo info) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** A pull on the list: the swipe layout shows its spinner and tells its listener. */
    private void pull(View v) {
        // Calling setRefreshing(true) only shows the spinner and does not call the listener. The
        // matching fragments are therefore called directly.
        if (v instanceof SwipeRefreshLayout) {
            ((SwipeRefreshLayout) v).setRefreshing(true);
            // A fragment counts as the listener only if it implements the interface and its own
            // view holds this exact layout, checked by identity. A listener set on the layout by
            // other means is never called. top() must be a FragmentActivity, or the cast throws.
            for (Fragment f : ((FragmentActivity) top()).getSupportFragmentManager().getFragments()) {
                if (f instanceof SwipeRefreshLayout.OnRefreshListener && f.getView() != null
                        && f.getView().findViewById(v.getId()) == v) ((SwipeRefreshLayout.OnRefreshListener) f).onRefresh();
            }
        }
        // The walk goes on into children after a match, so nested refresh layouts are pulled too.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) pull(((ViewGroup) v).getChildAt(i));
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private void open(Intent intent) throws Exception {
        // The activity beneath is paused and stopped first, as it would be when a new screen
        // covers it.
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        // The class comes from the intent's component, so an intent that only names an action
        // throws here. setup() takes the new activity to resumed and visible.
        stack.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup());
    }

    /** Lets the phone run: the main looper, started and finished activities, background answers. */
    private void settle() throws Exception {
        // 20 rounds of 100 ms of looper time plus a real 50 ms sleep give 2 s of simulated time
        // and at least 1 s of wall time. This lets other threads, such as HTTP calls, post their
        // answers for a later round to run.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Activities the app started are opened in the order they were started, each covering
            // the one before.
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) open(next);
            // The phone hands its sticky connectivity broadcast to each new registration for it.
            for (ShadowApplication.Wrapper r : shadowOf(app).getRegisteredReceivers()) {
                // The set's add() returns false for a receiver it already holds, which makes
                // delivery one-time; receivers are matched on the action alone.
                if (r.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION) && told.add(r.broadcastReceiver)) {
                    r.broadcastReceiver.onReceive(r.context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                }
            }
            // Only the front activity is checked. A finishing activity lower down stays on the
            // stack until everything above it has gone.
            while (!stack.isEmpty() && top().isFinishing()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
                // The uncovered activity is brought back with restart and resume, mirroring its
                // earlier pause and stop.
                if (!stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
            }
            // A phone draws a frame now and then; drawing moves the drawer's slide along.
            if (!stack.isEmpty()) top().getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
            Thread.sleep(50);
        }
    }

    private View window() throws Exception {
        // Settling first means a dialog or activity the last step opened is already showing.
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the most recent dialog is checked: if it was dismissed, an older dialog that is
        // still showing is skipped and the activity is used.
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        return stack.isEmpty() ? null : top().getWindow().getDecorView();
    }

    /** The view with this id, else the visible text TEXT, or its N-th showing with TEXT@N. */
    private View find(View root, String key) {
        // An unknown id name gives 0, so keys such as "Save" or "OK@2" fall through to the text
        // search.
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        // A view found by id is returned even if it is hidden.
        View found = id == 0 ? null : root.findViewById(id);
        if (found != null) return found;
        List<View> shown = new ArrayList<>();
        String[] text = key.split("@");
        findText(root, text[0], shown);
        // N counts from 1 in depth-first layout order: "OK@2" is the second visible "OK".
        int n = text.length > 1 ? Integer.parseInt(text[1]) : 1;
        if (shown.size() < n) throw new IllegalArgumentException("nothing shows " + key);
        return shown.get(n - 1);
    }

    private void findText(View v, String text, List<View> shown) {
        // The text must match in full, and views hidden or scrolled out of view are skipped.
        if (v instanceof TextView && visible(v) && ((TextView) v).getText().toString().equals(text)) shown.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            findText(((ViewGroup) v).getChildAt(i), text, shown);
        }
    }

    private static View clickable(View v) {
        while (!v.isClickable() && !v.isLongClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        return v;
    }

    private static boolean visible(View v) {
        // isShown() checks this view and its ancestors; the rectangle test also drops views
        // clipped entirely, such as list rows scrolled off screen.
        return v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    private void show(String step) throws Exception {
        View root = window();
        System.out.println("== " + step + " -> " + (stack.isEmpty() ? "the app has closed" : top().getClass().getSimpleName()));
        // root is null once the last activity has finished, so only the header line is printed.
        if (root != null) print(root);
    }

    private void print(View v) {
        // An invisible view's whole subtree is skipped.
        if (!visible(v)) return;
        String id = v.getId() > 0 ? app.getResources().getResourceEntryName(v.getId()) : "";
        if (v instanceof Spinner) {
            System.out.println("  [" + id + "] " + ((Spinner) v).getSelectedItem());
        } else if (v instanceof TextView && (((TextView) v).length() > 0 || v instanceof EditText)) {
            TextView t = (TextView) v;
            String text = t.length() > 0 ? t.getText().toString() : "(" + t.getHint() + ")";
            System.out.println("  " + (id.isEmpty() ? "" : "[" + id + "] ")
                    + (v instanceof CheckBox ? (((CheckBox) v).isChecked() ? "[x] " : "[ ] ") : "") + text);
        } else if (v instanceof ImageView && !id.isEmpty() && ((ImageView) v).getDrawable() != null) {
            int picture = shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
            System.out.println("  [" + id + "] (" + (picture > 0 ? app.getResources().getResourceEntryName(picture) : "image") + ")");
        } else if (v instanceof ViewGroup && !(v instanceof Spinner)) {
            // Only containers recurse, so a list contributes only the rows it has built.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
