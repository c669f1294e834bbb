/*
 * Hosts the app's main screen: a toolbar, a navigation drawer listing items from a string array,
 * and a fragment container that starts on ManufacturerFragment. Drawer taps open About,
 * Transaction Logs or Settings, or ask to log out. Logging out clears database data and resets the
 * shared "IsLoggedIn" flag that LoginActivity checks. Back closes the drawer, pops extra
 * fragments, or asks before exiting. onCreate also schedules a repeating daily broadcast to
 * AlarmReceiver.
 */
package peldalix.connect.pharmacy.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.util.Calendar;

import peldalix.connect.pharmacy.R;
import peldalix.connect.pharmacy.adapters.NavigationAdapter;
import peldalix.connect.pharmacy.database.SQLiteDBHelper;
import peldalix.connect.pharmacy.dialogs.YesNoDialog;
import peldalix.connect.pharmacy.fragments.ManufacturerFragment;
import peldalix.connect.pharmacy.utils.AlarmReceiver;
import peldalix.connect.pharmacy.utils.Constants;
import peldalix.connect.pharmacy.utils.SharedPreferenceHelper;

public class MainActivity extends AppCompatActivity {
    private Toolbar toolbar;
    NavigationAdapter mAdapter;
    RecyclerView mRecyclerView;
    RecyclerView.LayoutManager mLayoutManager;
    ActionBarDrawerToggle mDrawerToggle;
    DrawerLayout Drawer;
    
    private SQLiteDBHelper db;
    
    /**
     * Filled from the "PharmacyCode" preference saved at login and handed to the drawer adapter.
     */
    private String mPharmacyCode = "";
    
    private String[] mNavigationItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        
        db = new SQLiteDBHelper(this);
        
        mRecyclerView = (RecyclerView) findViewById(R.id.rvNavigationDrawer);
        mRecyclerView.setHasFixedSize(true);

        mPharmacyCode = SharedPreferenceHelper.getPreference(MainActivity.this, "PharmacyCode");
        mNavigationItems = getResources().getStringArray(R.array.navigation_items);
        mAdapter =  new NavigationAdapter(mNavigationItems,mPharmacyCode);
        mRecyclerView.setAdapter(mAdapter);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        Drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);

        // The first fragment goes onto the back stack, so the stack count is 1 from the start.
        // onBackPressed relies on that to never pop this fragment.
        Fragment fragment = new ManufacturerFragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.flContainer, fragment)
		.addToBackStack(Constants.FRAGMENT_BACKSTACK).commit();

		mAdapter
		.setOnItemClickListener(new NavigationAdapter.MyOnclickListener() {
			@Override
			public void onItemClick(View view, int position) {
				Drawer.closeDrawers();
				// Only positions 1 to 4 act. Position 0 and any other position just close the
				// drawer.
				switch (position) {
				case 1:
					Intent a = new Intent(MainActivity.this,AboutActivity.class);
					startActivity(a);
					break;
				case 2:
					Intent b = new Intent(MainActivity.this,TransactionLogsActivity.class);
					startActivity(b);
					break;
				case 3:
					Intent c = new Intent(MainActivity.this,SettingsActivity.class);
					startActivity(c);
					break;
				case 4:
					logout();
					break;
				default:
					break;
				}
			}
		});

        // Both overrides only call super, so the toggle behaves as the standard drawer toggle.
        mDrawerToggle = new ActionBarDrawerToggle(this, Drawer, toolbar, R.string.app_name, R.string.app_name){

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };

        Drawer.setDrawerListener(mDrawerToggle);
        // Syncs the toolbar's drawer icon with the drawer's current open or closed state.
        mDrawerToggle.syncState();

        // The reminder alarm goes off daily at 9:00; AlarmReceiver posts only on Wednesdays and Fridays.
        Calendar reminder = Calendar.getInstance();
        reminder.set(Calendar.HOUR_OF_DAY, 9);
        reminder.set(Calendar.MINUTE, 0);
        // If 9:00 has already passed today, the first trigger moves to tomorrow. For example, at
        // 14:30 the alarm first fires at 9:00 the next day instead of firing at once for a past
        // time.
        if (reminder.before(Calendar.getInstance())) reminder.add(Calendar.DATE, 1);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP, reminder.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 0));
    }
    
    @Override
	public void onBackPressed() {
		if (Drawer.isDrawerOpen(GravityCompat.START)) {
			Drawer.closeDrawers();
		} else {
			// A count above 1 means a fragment was pushed over the starting one. At exactly 1,
			// back asks to exit instead of leaving an empty container.
			if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
				getSupportFragmentManager().popBackStack();
			} else {
				exit();
			}
		}
	}
    
    private void logout() {
		YesNoDialog.getConfirmDialog(MainActivity.this,
				getResources().getString(R.string.app_name), 
				getResources().getString(R.string.phrases_logout),
				getResources().getString(R.string.yes), 
				getResources().getString(R.string.no),
				true,
				new YesNoDialog.AlertDialogService() {
					@Override
					public void PositiveMethod(DialogInterface dialog, int id) {
						// Data is cleared before the flag is reset and LoginActivity is started.
						// Without the "0" flag, LoginActivity would jump straight back here.
						db.logoutClearData();
						SharedPreferenceHelper.setPreference(MainActivity.this, "IsLoggedIn","0");
						
						Intent d = new Intent(MainActivity.this,LoginActivity.class);
						startActivity(d);
						MainActivity.this.finish();
					}
					@Override
					public void NegativeMethod(DialogInterface dialog, int id) {
					}
				});
	}
    
    /**
     * Confirming only finishes this activity. Saved preferences are kept, so the next launch skips
     * the login form.
     */
    private void exit() {
		YesNoDialog.getConfirmDialog(MainActivity.this,
				getResources().getString(R.string.app_name),
				getResources().getString(R.string.phrases_exit),
				getResources().getString(R.string.yes),
				getResources().getString(R.string.no),
				true,
				new YesNoDialog.AlertDialogService() {
					@Override
					public void PositiveMethod(DialogInterface dialog, int id) {
						MainActivity.this.finish();
					}
					@Override
					public void NegativeMethod(DialogInterface dialog, int id) {
					}
				});
	}

}
