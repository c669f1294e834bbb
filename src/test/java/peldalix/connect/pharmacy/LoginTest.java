/*
 * Drives LoginActivity's form under Robolectric, checking what a valid or invalid login stores and
 * shows, that a stored login skips the form, and that the terms button opens the about screen.
 */
package peldalix.connect.pharmacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import peldalix.connect.pharmacy.activities.AboutActivity;
import peldalix.connect.pharmacy.activities.LoginActivity;
import peldalix.connect.pharmacy.activities.MainActivity;
import peldalix.connect.pharmacy.utils.SharedPreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Fills all four inputs, presses Login and returns the snackbar text, so each call tries one
     * combination on the same activity.
     */
    private String loginSays(Activity a, String code, String secret, int operator, boolean terms) {
        ((EditText) a.findViewById(R.id.etPharmacyCode)).setText(code);
        ((EditText) a.findViewById(R.id.etSecretCode)).setText(secret);
        ((Spinner) a.findViewById(R.id.spinnerMobileOperator)).setSelection(operator);
        ((CheckBox) a.findViewById(R.id.cbTermsAndConditions)).setChecked(terms);
        a.findViewById(R.id.btnLogin).performClick();
        return TestApp.snackbar(a);
    }

    @Test
    public void goodLoginStoresTheChoicesAndOpensHome() {
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        // The code is typed in lower case and stored upper case, and operator position 1 is stored
        // both as the index 1 and as that operator's name.
        loginSays(a, "ph01", "Kalusugan", 1, true);

        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals("PH01", SharedPreferenceHelper.getPreference(a, "PharmacyCode"));
        assertEquals("1", SharedPreferenceHelper.getPreference(a, "MobileOperator"));
        assertEquals("Globe", SharedPreferenceHelper.getPreference(a, "MobileOperatorName"));
        assertEquals("1", SharedPreferenceHelper.getPreference(a, "IsLoggedIn"));
    }

    /**
     * The checks run in a fixed order and only the first failure shows: empty code, empty secret,
     * placeholder operator at position 0, unchecked terms, and last a wrong secret; each case gets
     * past every check before its own.
     */
    @Test
    public void theFirstFailingCheckIsShownAndNothingIsStored() {
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(a.getString(R.string.required_pharmacy_name), loginSays(a, "", "kalusugan", 1, true));
        assertEquals(a.getString(R.string.required_secret_code), loginSays(a, "PH01", "", 1, true));
        assertEquals(a.getString(R.string.required_mobile_operator), loginSays(a, "PH01", "wrong", 0, true));
        assertEquals(a.getString(R.string.error_terms_conditions), loginSays(a, "PH01", "wrong", 1, false));
        assertEquals(a.getString(R.string.error_secret_code), loginSays(a, "PH01", "wrong", 1, true));

        assertEquals(null, shadowOf(a).getNextStartedActivity());
        // A preference never written reads back as an empty string.
        assertEquals("", SharedPreferenceHelper.getPreference(a, "IsLoggedIn"));
    }

    @Test
    public void aStoredLoginSkipsTheForm() {
        // Only the flag is set, with no code or operator stored, and that alone makes the form
        // hand over to home.
        SharedPreferenceHelper.setPreference(RuntimeEnvironment.getApplication(), "IsLoggedIn", "1");
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);

        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void theTermsButtonOpensAboutWithTheVersion() {
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        a.findViewById(R.id.btnViewTermsAndConditions).performClick();
        Intent about = shadowOf(a).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());

        AboutActivity shown = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The line is the version string resource filled with Constants.APP_VERSION, as
        // AboutActivity builds it.
        assertEquals("Version 1.0", ((TextView) shown.findViewById(R.id.tvVersion)).getText().toString());
    }
}
