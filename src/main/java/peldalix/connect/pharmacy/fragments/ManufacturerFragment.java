/*
 * Shows the manufacturer list in a ListView. The list is read from the local SQLite catalogue, and
 * the catalogue is filled from the server when it is empty, on pull-to-refresh, or when
 * connectivity returns. getManufacturer sends a ListRequest through Retrofit. A status 200 reply
 * goes to the SyncMaster AsyncTask, which rewrites the manufacturer, product and quantity tables
 * off the main thread and then calls populateManufacturer to rebuild the adapter. A connectivity
 * receiver, registered in onCreateView and unregistered in onDestroyView, calls reload and keeps
 * the shared flags on CheckNetwork up to date.
 */
package peldalix.connect.pharmacy.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

import peldalix.connect.pharmacy.R;
import peldalix.connect.pharmacy.adapters.ManufacturerAdapter;
import peldalix.connect.pharmacy.database.SQLiteDBHelper;
import peldalix.connect.pharmacy.database.models.ManufacturerTable;
import peldalix.connect.pharmacy.database.models.ProductQuantityTable;
import peldalix.connect.pharmacy.database.models.ProductTable;
import peldalix.connect.pharmacy.http.RestClient;
import peldalix.connect.pharmacy.http.models.ListRequest;
import peldalix.connect.pharmacy.http.models.ListResponse;
import peldalix.connect.pharmacy.http.services.ConnectService;
import peldalix.connect.pharmacy.utils.CheckNetwork;
import peldalix.connect.pharmacy.utils.Constants;
import peldalix.connect.pharmacy.utils.SharedPreferenceHelper;
import peldalix.connect.pharmacy.utils.SnackbarHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ManufacturerFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private ConnectService connectService;
    private ManufacturerAdapter adapter;
    private SQLiteDBHelper db;
    private ProgressBar pbLoading;
    private ListView lvManufacturer;
    private ViewGroup view;
    /**
     * Starts true and turns false once populateManufacturer has run with an activity attached, or
     * once a sync yields no manufacturers. While it is true, onActivityCreated populates from the
     * database instead of fetching.
     */
    private Boolean isFirstTime = true;
    private SwipeRefreshLayout srlSwipe;
    private TextView tvEmpty;
    private List<ManufacturerTable> listManufacturer;

    // for connectivity
    final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * When offline, this acts at most once per 1000 ms and only after the app was marked online.
     * For example, two offline broadcasts 400 ms apart leave the second ignored. When online,
     * every broadcast calls reload(true), which fetches only if the table is empty.
     */
    private final BroadcastReceiver changeWifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (CONNECTIVITY_CHANGE_ACTION.equals(action)) {
                if(!CheckNetwork.isInternetAvailable(getActivity())){
                    if (context!=null ) {
                        boolean callReload = false;
                        if(CheckNetwork.lastNoConnectionTs==-1){
                            callReload = true;
                            CheckNetwork.lastNoConnectionTs = System.currentTimeMillis();
                        }
                        else if(System.currentTimeMillis() - CheckNetwork.lastNoConnectionTs > 1000 ){
                            callReload = true;
                            CheckNetwork.lastNoConnectionTs = System.currentTimeMillis();
                        }
                        if(callReload) {
                            if (CheckNetwork.isOnline) {
                                // reload(false) does nothing; the effect that matters here is
                                // flipping CheckNetwork.isOnline to false.
                                reload(false);
                                CheckNetwork.isOnline = false;
                            }
                        }
                    }
                }else{
                    reload(true);
                    CheckNetwork.isOnline = true;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_manufacturer, null);

        connectService = RestClient.getConnectService();
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getActivity().getApplicationContext()));
        }
        db = new SQLiteDBHelper(getActivity());

        // The parent container, not the inflated layout, is kept as the anchor view for the retry
        // snackbars.
        view = container;

        IntentFilter filter = new IntentFilter(CONNECTIVITY_CHANGE_ACTION);
        // A new registration happens on each view creation and is paired with the unregister call
        // in onDestroyView.
        getActivity().registerReceiver(changeWifiReceiver, filter);

        pbLoading = (ProgressBar) rootView.findViewById(R.id.pbLoading);
        tvEmpty = (TextView) rootView.findViewById(R.id.tvEmpty);
        lvManufacturer = (ListView) rootView.findViewById(R.id.lvManufacturer);

        srlSwipe = (SwipeRefreshLayout) rootView.findViewById(R.id.srlSwipe);
        srlSwipe.setOnRefreshListener(this);
        srlSwipe.setColorSchemeResources(R.color.ColorGreen, R.color.ColorPrimaryDark, R.color.ColorGoldenrod);


        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Online with an empty table after a first population means fetch; every other online case
        // shows what the database has. Offline with an empty table offers a retry message instead.
        if (CheckNetwork.isInternetAvailable(getActivity())) {
            if (db.getAllManufacturer().isEmpty() && isFirstTime == false) {
                getManufacturer();
            } else {
                populateManufacturer();
            }
        } else {
            if (db.getAllManufacturer().isEmpty()) {
                SnackbarHelper.setRetryMessage(getActivity(), view, R.string.phrases_data_init);
            } else {
                populateManufacturer();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (changeWifiReceiver != null) {
            getActivity().unregisterReceiver(changeWifiReceiver);
        }
    }

    /**
     * Only the connected case does anything, and it fetches only when no manufacturers are stored,
     * so existing data is never refetched here.
     */
    public void reload(boolean isConnected) {
        if (isConnected) {
            if (db.getAllManufacturer().isEmpty()) {
                getManufacturer();
            }
        }
    }

    private void getManufacturer() {
        // Clears the in-memory list first; populateManufacturer replaces it after the sync
        // finishes.
        if (listManufacturer != null)
            listManufacturer.clear();

        pbLoading.setVisibility(View.VISIBLE);

        ListRequest request = new ListRequest();
        request.setSecret_key(Constants.SECRET_KEY);
        request.setQuery(Constants.QUERY_FORMAT);
        // The server identifies the pharmacy by the code saved in shared preferences under
        // "PharmacyCode".
        request.setUnique_id(SharedPreferenceHelper.getPreference(getActivity(), "PharmacyCode"));

        Call<ListResponse> call = connectService.getManufacturer(request);
        call.enqueue(new Callback<ListResponse>() {
            @Override
            public void onResponse(Call<ListResponse> call, Response<ListResponse> response) {
                try {
                    // For a non-success HTTP reply, Retrofit's body() is null, and the resulting
                    // exception lands in the catch block below, which shows the manufacturer
                    // message.
                    if (response.body().getStatus() == 200) {
                        new SyncMaster().execute(response.body());
                    } else {
                        pbLoading.setVisibility(View.GONE);
                        tvEmpty.setText(getResources().getString(R.string.phrases_manufacturer));
                    }
                } catch (Exception e) {
                    pbLoading.setVisibility(View.GONE);
                    SnackbarHelper.setMessage(getActivity(), getView(), R.string.phrases_manufacturer, 0);
                }
            }

            @Override
            public void onFailure(Call<ListResponse> call, Throwable t) {
                pbLoading.setVisibility(View.GONE);
                SnackbarHelper.setMessage(getActivity(), getView(), R.string.phrases_server, 0);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Waits 1500 ms and then acts only if the spinner is still showing: it stops the spinner,
        // then fetches if online or offers a retry if not.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (srlSwipe.isRefreshing()) {
                    srlSwipe.setRefreshing(false);

                    if (CheckNetwork.isInternetAvailable(getActivity())) {
                        getManufacturer();
                    } else {
                        SnackbarHelper.setRetryMessage(getActivity(), view, R.string.phrases_refresh);
                    }
                }
            }
        }, 1500);
    }

    // Async Inserting to Database
    private class SyncMaster extends AsyncTask<ListResponse, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(ListResponse... response) {
            // clear manufacturer, product and quantity tables before refilling them
            db.resyncTables();

            // Walks manufacturers, then their products, then each product's quantities, giving
            // children the parent's code. For example, 2 manufacturers with 3 products each and 2
            // quantities per product insert 2 + 6 + 12 rows.
            for (int i = 0; i < response[0].getResult().length; i++) {

                ManufacturerTable manufacturer = new ManufacturerTable();
                manufacturer.setManufacturerCode(response[0].getResult()[i].getCode());
                manufacturer.setPriority(response[0].getResult()[i].getPriority());
                manufacturer.setName(response[0].getResult()[i].getName());
                manufacturer.setDescription(response[0].getResult()[i].getDescription());
                manufacturer.setImage(response[0].getResult()[i].getImage());

                db.addManufacturer(manufacturer);

                for (int j = 0; j < response[0].getResult()[i].getProduct().length; j++) {

                    ProductTable product = new ProductTable();
                    product.setCode(response[0].getResult()[i].getProduct()[j].getCode());
                    product.setPriority(response[0].getResult()[i].getProduct()[j].getPriority());
                    product.setName(response[0].getResult()[i].getProduct()[j].getName());
                    product.setManufacturerCode(response[0].getResult()[i].getCode());

                    db.addProduct(product);

                    for (int k = 0; k < response[0].getResult()[i].getProduct()[j].getQuantity().length; k++) {
                        ProductQuantityTable quantity = new ProductQuantityTable();
                        quantity.setDescription(response[0].getResult()[i].getProduct()[j].getQuantity()[k].getDescription());
                        quantity.setQuantity(response[0].getResult()[i].getProduct()[j].getQuantity()[k].getQuantity());
                        quantity.setProductCode(response[0].getResult()[i].getProduct()[j].getCode());

                        db.addProductQuantity(quantity);
                    }
                }
            }
            // The fixed "n" is the signal that onPostExecute checks before refreshing the list.
            return "n";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after every insert, so the list read back reflects the
            // freshly synced tables.
            if (result.equals("n")) {
                populateManufacturer();
                pbLoading.setVisibility(View.GONE);
                if (listManufacturer.isEmpty()) {
                    tvEmpty.setVisibility(View.VISIBLE);
                    isFirstTime = false;
                }
            }
        }
    }

    /**
     * Reloads all manufacturers by priority and builds a new adapter each time. If the fragment is
     * detached, the list field is still refreshed but the adapter and isFirstTime are left alone.
     */
    public void populateManufacturer() {
        listManufacturer = db.getAllManufacturer();

        if (getActivity() != null) {
            adapter = new ManufacturerAdapter(getActivity(), R.layout.item_manufacturer, listManufacturer);
            lvManufacturer.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            isFirstTime = false;
        }
    }
}
