package com.elvevo.core.admin.rest.openapi.api;

import com.elvevo.core.admin.rest.openapi.model.Payment;
import com.elvevo.core.admin.rest.openapi.model.PaymentRequest;
import com.elvevo.core.admin.rest.openapi.model.Refund;
import com.elvevo.core.admin.rest.openapi.model.RefundPaymentRequest;
import com.elvevo.core.admin.rest.openapi.model.ReversePaymentRequest;
import com.elvevo.core.admin.rest.openapi.model.UpdatePaymentRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface PaymentsApi {
    /**
     * Processes a payment.
     *
     * @param paymentRequest the payment
     * @return Call&lt;Payment&gt;
     */
    @Headers({"Content-Type:application/json"})
    @POST("payments")
    Call<Payment> payment(@Body PaymentRequest paymentRequest);

    /**
     * @param uniqueReference reference of the payment
     * @return Call&lt;Payment&gt;
     */
    @GET("payments/{uniqueReference}")
    Call<Payment> getPayment(@Path("uniqueReference") String uniqueReference);

    /**
     * Voids a payment of the open batch.
     *
     * @param uniqueReference       reference of the payment
     * @param reversePaymentRequest amount and reason
     * @return Call&lt;Payment&gt;
     */
    @Headers({"Content-Type:application/json"})
    @POST("payments/{uniqueReference}/reverse")
    Call<Payment> reversePayment(@Path("uniqueReference") String uniqueReference, @Body ReversePaymentRequest reversePaymentRequest);

    /**
     * Refunds a settled payment.
     *
     * @param uniqueReference      reference of the payment
     * @param refundPaymentRequest amount and reason
     * @return Call&lt;Refund&gt;
     */
    @Headers({"Content-Type:application/json"})
    @POST("payments/{uniqueReference}/refund")
    Call<Refund> refundPayment(@Path("uniqueReference") String uniqueReference, @Body RefundPaymentRequest refundPaymentRequest);

    /**
     * Adds a signature, receipt contact or tip to a payment.
     *
     * @param uniqueReference      reference of the payment
     * @param updatePaymentRequest the changes
     * @return Call&lt;Payment&gt;
     */
    @Headers({"Content-Type:application/json"})
    @PATCH("payments/{uniqueReference}")
    Call<Payment> updatePayment(@Path("uniqueReference") String uniqueReference, @Body UpdatePaymentRequest updatePaymentRequest);
}
