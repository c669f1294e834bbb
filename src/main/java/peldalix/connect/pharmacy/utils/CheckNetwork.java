/*
 * Reports whether the device has a connected active network by asking ConnectivityManager, and
 * logs which of the three outcomes applied.
 */
package peldalix.connect.pharmacy.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class CheckNetwork {

    private static final String TAG = CheckNetwork.class.getSimpleName();
    public static long lastNoConnectionTs = -1;
    public static boolean isOnline = true;
    private static NetworkInfo mNetwork;

    public static boolean isInternetAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            mNetwork = cm.getActiveNetworkInfo();
        } catch (NullPointerException e){
            Log.e("CONNECT PHARMACY", " || CHECK NETWORK || ", e);
        }

        // A null active network means there is no network at all. A non-null one may still be
        // connecting, which is why isConnected decides the remaining two branches.
        if (mNetwork == null) {
            Log.e(TAG, "No Internet Connection...");
            return false;
        }
        else if (mNetwork.isConnected()){
            Log.e(TAG, "Internet Connection Available...");
            return true;
        }
        else {
            Log.e(TAG, "Internet Connection Not Available...");
            return false;
        }
    }
}
