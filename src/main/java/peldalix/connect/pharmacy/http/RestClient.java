/*
 * Builds a new Retrofit client on every call, with Gson for bodies, and reads Constants.API at
 * that moment, so a changed base URL takes effect on the next call.
 */
package peldalix.connect.pharmacy.http;

import peldalix.connect.pharmacy.http.services.ConnectService;
import peldalix.connect.pharmacy.utils.Constants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestClient {

    public static ConnectService getConnectService() {
        return new Retrofit.Builder()
                .baseUrl(Constants.API)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ConnectService.class);
    }
}
