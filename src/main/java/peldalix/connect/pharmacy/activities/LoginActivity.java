/*
 * Shows the login form, or skips it by opening MainActivity when the saved "IsLoggedIn" flag is
 * "1". Tapping login runs a chain of checks in which the first failure shows its message in a
 * snackbar and stops. When every check passes, it saves the pharmacy code and operator choice to
 * shared preferences, sets "IsLoggedIn" to "1" and replaces itself with MainActivity.
 * MainActivity's logout sets the flag back to "0", which brings this form back.
 */
package peldalix.connect.pharmacy.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import peldalix.connect.pharmacy.R;
import peldalix.connect.pharmacy.utils.SharedPreferenceHelper;
import peldalix.connect.pharmacy.utils.SnackbarHelper;

public class LoginActivity extends Activity {
	private LinearLayout llLogin;
	
	private EditText etPharmacyCode, etSecretCode;
	private Spinner spinnerMobileOperator;
	private CheckBox cbTermsAndConditions;
	private Button btnAbout,btnLogin;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        
        // "1" is written only by the successful login branch below. Finishing here still lets the
        // rest of onCreate run before the activity goes away.
        if (SharedPreferenceHelper.getPreference(LoginActivity.this, "IsLoggedIn").equals("1")) {
        	Intent i = new Intent(LoginActivity.this,MainActivity.class);
        	startActivity(i);
			LoginActivity.this.finish(); 
        }
        
        llLogin = (LinearLayout) findViewById(R.id.llLogin);

        etPharmacyCode = (EditText) findViewById(R.id.etPharmacyCode);
        etSecretCode = (EditText) findViewById(R.id.etSecretCode);
        spinnerMobileOperator = (Spinner) findViewById(R.id.spinnerMobileOperator);
        cbTermsAndConditions = (CheckBox) findViewById(R.id.cbTermsAndConditions);
        
        btnAbout = (Button) findViewById(R.id.btnViewTermsAndConditions);
    	btnAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(LoginActivity.this,AboutActivity.class);
				startActivity(i);
			}
		});
    	
    	btnLogin = (Button) findViewById(R.id.btnLogin);
    	btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				// Read up front for the comparison against the fixed word in the last check.
				String secretCode = etSecretCode.getText().toString();
				
				// The order of checks decides which single message is shown. For example, an empty
				// pharmacy code with an unchecked box reports only the missing pharmacy code.
				if (etPharmacyCode.getText().toString().equals("")) {
		    		SnackbarHelper.setMessage(LoginActivity.this, llLogin,
								R.string.required_pharmacy_name, 0);
		    	} else if (etSecretCode.getText().toString().equals("")) {
		    		SnackbarHelper.setMessage(LoginActivity.this, llLogin,
								R.string.required_secret_code, 0);
		    	} else if (spinnerMobileOperator.getSelectedItem().toString().equals("Select Mobile Operator")) {
		    		SnackbarHelper.setMessage(LoginActivity.this, llLogin,
								R.string.required_mobile_operator, 0);
		    	} else if (!cbTermsAndConditions.isChecked()) {
		    		SnackbarHelper.setMessage(LoginActivity.this, llLogin,
								R.string.error_terms_conditions, 0);
		    	} else if (!secretCode.toLowerCase().equals("kalusugan")) {
		    		SnackbarHelper.setMessage(LoginActivity.this, llLogin,
								R.string.error_secret_code, 0);
		    	} else {
		    		// The code is stored uppercased, so "abc12" is saved as "ABC12".
		    		SharedPreferenceHelper.setPreference(LoginActivity.this, "PharmacyCode",
        					etPharmacyCode.getText().toString().toUpperCase());
		    		// The position is saved as a string because SettingsActivity parses it back
		    		// with Integer.parseInt to restore the spinner.
		    		SharedPreferenceHelper.setPreference(LoginActivity.this, "MobileOperator",
        					String.valueOf(spinnerMobileOperator.getSelectedItemPosition()));
		    		SharedPreferenceHelper.setPreference(LoginActivity.this, "MobileOperatorName",
        					spinnerMobileOperator.getSelectedItem().toString() );
		    		
		    		SharedPreferenceHelper.setPreference(LoginActivity.this, "IsLoggedIn","1");
		    		
		    		Intent i = new Intent(LoginActivity.this,MainActivity.class);
		    		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        	startActivity(i);
					LoginActivity.this.finish(); 
		    	}
			}
		});
    	 
    }

	
}
