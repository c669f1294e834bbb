/*
 * Inflates the about layout, makes its toolbar the action bar, then fills a title view from
 * resources and a version line formatted from what Constants.APP_VERSION returns for this context.
 */
package peldalix.connect.pharmacy.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import peldalix.connect.pharmacy.R;
import peldalix.connect.pharmacy.utils.Constants;

/**
 * Shows the terms and conditions and the app's version.
 */
public class AboutActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// The action bar's built-in title is hidden so the toolbar's own TextView, set just below,
		// is the only title on screen.
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		TextView tvToolbarName = (TextView) findViewById(R.id.tvToolbarName);
		tvToolbarName.setText(getResources().getString(R.string.about));

		TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
		tvVersion.setText(getResources().getString(R.string.version, Constants.APP_VERSION(this)));
	}
}
