/*
 * Declares one Retrofit endpoint: balanceInquiry posts the request object as the JSON body to
 * cards/balanceInquiry, relative to the client's base URL, and the returned Call yields a Balance
 * once executed or enqueued.
 */
package com.elvevo.core.admin.rest.openapi.api;

import com.elvevo.core.admin.rest.openapi.model.Balance;
import com.elvevo.core.admin.rest.openapi.model.BalanceInquiryRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface CardsApi {
    /**
     * Balance of an EBT card.
     *
     * @param balanceInquiryRequest the card
     * @return Call&lt;Balance&gt;
     */
    @Headers({"Content-Type:application/json"})
    @POST("cards/balanceInquiry")
    Call<Balance> balanceInquiry(@Body BalanceInquiryRequest balanceInquiryRequest);
}
