package com.elvevo.core.admin.rest.openapi.api;

import com.elvevo.core.admin.rest.openapi.model.SecureCredentials;
import com.elvevo.core.admin.rest.openapi.model.StoreCredentialsRequest;
import com.elvevo.core.admin.rest.openapi.model.UpdateCredentialsRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CredentialsApi {
    /**
     * @param merchantReference merchant's reference of the credentials
     * @param terminal          terminal number
     * @return Call&lt;SecureCredentials&gt;
     */
    @GET("credentials/{merchantReference}")
    Call<SecureCredentials> getCredentials(@Path("merchantReference") String merchantReference, @Query("terminal") String terminal);

    /**
     * Stores a card as secure credentials.
     *
     * @param storeCredentialsRequest the card and its reference
     * @return Call&lt;SecureCredentials&gt;
     */
    @Headers({"Content-Type:application/json"})
    @POST("credentials")
    Call<SecureCredentials> storeCredentials(@Body StoreCredentialsRequest storeCredentialsRequest);

    /**
     * @param merchantReference        merchant's reference of the credentials
     * @param updateCredentialsRequest the changes
     * @return Call&lt;SecureCredentials&gt;
     */
    @Headers({"Content-Type:application/json"})
    @PUT("credentials/{merchantReference}")
    Call<SecureCredentials> updateCredentials(@Path("merchantReference") String merchantReference, @Body UpdateCredentialsRequest updateCredentialsRequest);

    /**
     * @param merchantReference merchant's reference of the credentials
     * @param terminal          terminal number
     * @return Call&lt;Void&gt;
     */
    @DELETE("credentials/{merchantReference}")
    Call<Void> deleteCredentials(@Path("merchantReference") String merchantReference, @Query("terminal") String terminal);
}
