package com.elvevo.core.admin.rest.openapi.api;

import com.elvevo.core.admin.rest.openapi.model.AccessToken;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface TokensApi {
    /**
     * Issues an access token for the API key.
     *
     * @param authorization "Basic " followed by the API key
     * @return Call&lt;AccessToken&gt;
     */
    @POST("tokens")
    Call<AccessToken> authenticate(@Header("Authorization") String authorization);
}
