package com.elvevo.core.admin.rest.openapi.api;

import com.elvevo.core.admin.rest.openapi.model.Refund;
import com.elvevo.core.admin.rest.openapi.model.RefundRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface RefundsApi {
    /**
     * Refunds to a card with no payment to refer to.
     *
     * @param refundRequest the refund
     * @return Call&lt;Refund&gt;
     */
    @Headers({"Content-Type:application/json"})
    @POST("refunds")
    Call<Refund> unreferencedRefund(@Body RefundRequest refundRequest);

    /**
     * @param uniqueReference reference of the refund
     * @return Call&lt;Refund&gt;
     */
    @GET("refunds/{uniqueReference}")
    Call<Refund> getRefund(@Path("uniqueReference") String uniqueReference);

    /**
     * Voids a refund of the open batch.
     *
     * @param uniqueReference reference of the refund
     * @return Call&lt;Refund&gt;
     */
    @POST("refunds/{uniqueReference}/reverse")
    Call<Refund> reverseRefund(@Path("uniqueReference") String uniqueReference);
}
