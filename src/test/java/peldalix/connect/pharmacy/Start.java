package peldalix.connect.pharmacy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app in its host, Robolectric, which plays the phone: it launches the manifest's
 * launcher activity, starts and finishes the activities the app asks for, and prints what each
 * screen shows. A user's steps come from -Dsteps, separated by ';':
 * type ID TEXT, tap ID-OR-TEXT, hold TEXT (long press), pick ID POSITION (spinner), back.
 * Run it with the README's start command; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> stack = new ArrayList<>();

    @Test
    public void start() throws Exception {
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        show("start");
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                act(step.trim().split(" ", 3));
                show(step.trim());
            }
        }
    }

    private void act(String[] step) throws Exception {
        View root = window();
        switch (step[0]) {
            case "type": ((EditText) find(root, step[1])).setText(step[2]); break;
            case "tap": clickable(find(root, step[1] + (step.length > 2 ? " " + step[2] : ""))).performClick(); break;
            case "hold": clickable(find(root, step[1] + (step.length > 2 ? " " + step[2] : ""))).performLongClick(); break;
            case "pick": ((Spinner) find(root, step[1])).setSelection(Integer.parseInt(step[2])); break;
            case "back": top().onBackPressed(); break;
            default: throw new IllegalArgumentException("unknown step " + step[0]);
        }
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private void open(Intent intent) throws Exception {
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        stack.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup());
    }

    /** Lets the phone run: the main looper, started and finished activities, background answers. */
    private void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) open(next);
            while (!stack.isEmpty() && top().isFinishing()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
                if (!stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
            }
            Thread.sleep(50);
        }
    }

    private View window() throws Exception {
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        if (stack.isEmpty()) throw new IllegalStateException("the app has closed");
        return top().getWindow().getDecorView();
    }

    private View find(View root, String key) {
        int id = app.getResources().getIdentifier(key, "id", app.getPackageName());
        View found = id == 0 ? null : root.findViewById(id);
        return found != null ? found : findText(root, key);
    }

    private View findText(View v, String text) {
        if (v instanceof TextView && visible(v) && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        if (v.getParent() == null) throw new IllegalArgumentException("nothing shows " + text);
        return null;
    }

    private static View clickable(View v) {
        while (!v.isClickable() && !v.isLongClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        return v;
    }

    private static boolean visible(View v) {
        return v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    private void show(String step) throws Exception {
        View root = window();
        System.out.println("== " + step + (stack.isEmpty() ? "" : " -> " + top().getClass().getSimpleName()));
        print(root);
    }

    private void print(View v) {
        if (!visible(v)) return;
        String id = v.getId() > 0 ? app.getResources().getResourceEntryName(v.getId()) : "";
        if (v instanceof Spinner) {
            System.out.println("  [" + id + "] " + ((Spinner) v).getSelectedItem());
        } else if (v instanceof TextView && (((TextView) v).length() > 0 || v instanceof EditText)) {
            TextView t = (TextView) v;
            String text = t.length() > 0 ? t.getText().toString() : "(" + t.getHint() + ")";
            System.out.println("  " + (id.isEmpty() ? "" : "[" + id + "] ")
                    + (v instanceof CheckBox ? (((CheckBox) v).isChecked() ? "[x] " : "[ ] ") : "") + text);
        } else if (v instanceof ViewGroup && !(v instanceof Spinner)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
