/*
 * Lets the user change the mobile operator and an optional custom shortcode. Both are stored in
 * the same shared preferences that LoginActivity writes. On opening, the fields are filled from
 * the saved "CustomCode" and the "MobileOperator" position. Save rejects the placeholder operator
 * entry and otherwise writes all three preferences, then confirms with a snackbar.
 */
package peldalix.connect.pharmacy.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import peldalix.connect.pharmacy.R;
import peldalix.connect.pharmacy.utils.SharedPreferenceHelper;
import peldalix.connect.pharmacy.utils.SnackbarHelper;

public class SettingsActivity extends AppCompatActivity {
	private LinearLayout llSettings;
	
	private EditText etCustomShortcode;
	private Spinner spinnerMobileOperator;
	private Button btnSave;

	private Toolbar toolbar;
	private TextView tvToolbarName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        
        tvToolbarName = (TextView) findViewById(R.id.tvToolbarName);
        tvToolbarName.setText(getResources().getString(R.string.settings));
        
        llSettings = (LinearLayout) findViewById(R.id.llSettings);
        
        etCustomShortcode = (EditText) findViewById(R.id.etCustomShortcode);
        // The field is filled only when a non-null, non-empty code is saved; otherwise the
        // layout's default stays.
        if (SharedPreferenceHelper.getPreference(SettingsActivity.this, "CustomCode") != null){
        	if(!SharedPreferenceHelper.getPreference(SettingsActivity.this, "CustomCode").equals("")) {
        		etCustomShortcode.setText(
                		SharedPreferenceHelper.getPreference(SettingsActivity.this, "CustomCode")
                		);
        	}
        }
        spinnerMobileOperator = (Spinner) findViewById(R.id.spinnerMobileOperator);
        // This expects "MobileOperator" to hold a numeric position, as written by LoginActivity or
        // the save below. A non-numeric value makes parseInt throw.
        spinnerMobileOperator.setSelection(
        		Integer.parseInt(SharedPreferenceHelper.getPreference(SettingsActivity.this, 
	        			"MobileOperator")));
        
        btnSave = (Button) findViewById(R.id.btnSave);
    	btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (spinnerMobileOperator.getSelectedItem().toString().equals("Select Mobile Operator")) {
		    		SnackbarHelper.setMessage(SettingsActivity.this, llSettings, R.string.required_mobile_operator, 0);
		    	} else {

		    		// The shortcode is saved even when empty, which clears any earlier code. The
		    		// empty value then leaves the field unfilled on the next visit.
		    		SharedPreferenceHelper.setPreference(SettingsActivity.this, "CustomCode",
		    				etCustomShortcode.getText().toString());
		    		SharedPreferenceHelper.setPreference(SettingsActivity.this, "MobileOperator", 
		    				String.valueOf(spinnerMobileOperator.getSelectedItemPosition()));
		    		SharedPreferenceHelper.setPreference(SettingsActivity.this, "MobileOperatorName", 
		    				spinnerMobileOperator.getSelectedItem().toString());
		    		
		    		SnackbarHelper.setMessage(SettingsActivity.this, llSettings, R.string.success_settings, 1);
		    		
		    	}
			}
		});
	}

}
