/*
 * Declares the Retrofit endpoint that POSTs a ListRequest as the request body to the relative path
 * query and returns a deferred ListResponse call.
 */
package peldalix.connect.pharmacy.http.services;

import peldalix.connect.pharmacy.http.models.ListRequest;
import peldalix.connect.pharmacy.http.models.ListResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ConnectService {

    @POST("query")
    Call<ListResponse> getManufacturer(@Body ListRequest body);

}
