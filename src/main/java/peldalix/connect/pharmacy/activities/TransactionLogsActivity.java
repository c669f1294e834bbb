/*
 * Lists the transactions stored in SQLiteDBHelper and offers a menu action that deletes them all
 * after a yes/no confirmation. The list is reloaded in onResume each time the screen returns to
 * the foreground. When there are no rows, no adapter is set and the ListView shows tvEmpty as its
 * empty view. The clear action empties the in-memory list shown by the adapter and then deletes
 * the rows in the database.
 */
package peldalix.connect.pharmacy.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import peldalix.connect.pharmacy.R;
import peldalix.connect.pharmacy.adapters.TransactionAdapter;
import peldalix.connect.pharmacy.database.SQLiteDBHelper;
import peldalix.connect.pharmacy.database.models.TransactionTable;
import peldalix.connect.pharmacy.dialogs.YesNoDialog;

public class TransactionLogsActivity extends AppCompatActivity {
	private ListView lvTransaction;
	private SQLiteDBHelper db;

	private TextView tvEmpty;
	/**
	 * Stays null until onResume finds at least one transaction; the clear handler checks for that.
	 */
	private List<TransactionTable> listTransaction;

	private TransactionAdapter adapter;

	private Toolbar toolbar;
	private TextView tvToolbarName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transaction_logs);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        tvToolbarName = (TextView) findViewById(R.id.tvToolbarName);
        tvToolbarName.setText(getResources().getString(R.string.transaction_logs));
        
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);

        db = new SQLiteDBHelper(this);

		lvTransaction = (ListView) findViewById(R.id.lvTransaction);
		// While the adapter is unset or empty, the ListView shows tvEmpty in its place.
		lvTransaction.setEmptyView(tvEmpty);
	}

	@Override 
	public void onResume(){
		super.onResume();
		// getAllTransaction runs twice: once to test for rows and once to keep the list. With no
		// rows, the previous adapter, if any, stays attached.
		if(!db.getAllTransaction().isEmpty()){
			listTransaction = db.getAllTransaction();
			adapter = new TransactionAdapter(TransactionLogsActivity.this, R.layout.item_transaction_logs, listTransaction);
			lvTransaction.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_clear, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menuClear:
	        YesNoDialog.getConfirmDialog(TransactionLogsActivity.this,
	    				getResources().getString(R.string.app_name),
	    				getResources().getString(R.string.phrases_transaction),
	    				getResources().getString(R.string.yes),
	    				getResources().getString(R.string.no),
	    				true,
	    				new YesNoDialog.AlertDialogService() {
	    					@Override
	    					public void PositiveMethod(DialogInterface dialog, int id) {
	    						// When no rows were ever loaded, both the list and the adapter are
	    						// null, so only the database delete runs. Clearing the same list
	    						// the adapter holds and notifying it empties the screen at once.
	    						if(listTransaction!= null){
	    							listTransaction.clear();
	        						adapter.notifyDataSetChanged();
	    						}
	    						
	    						db.deleteTransaction();
	    					}
	    					@Override
	    					public void NegativeMethod(DialogInterface dialog, int id) {
	    					}
	    				});
	        }
		// Returns true for every menu item, not just menuClear, so no selection is passed on to
		// the superclass.
		return true;
    }

}
