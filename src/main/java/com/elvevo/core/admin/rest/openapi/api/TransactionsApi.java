package com.elvevo.core.admin.rest.openapi.api;

import com.elvevo.core.admin.rest.openapi.model.TransactionPaginatedResult;

import java.util.Date;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface TransactionsApi {
    /**
     * Searches the transactions of a terminal, newest first. Null criteria are left out.
     *
     * @param terminal           terminal number
     * @param fromDateTime       earliest processing time
     * @param toDateTime         latest processing time
     * @param batchType          OPEN or CLOSED
     * @param status             transaction status
     * @param cardType           card brand
     * @param orderId            merchant's order id
     * @param uniqueReference    reference of the transaction
     * @param approvalCode       approval code
     * @param customerName       cardholder name
     * @param maskedPan          masked card number
     * @param currency           ISO 4217 currency
     * @param entryMethod        how the card was read
     * @param resultsPerPage     page size
     * @param next               cursor of the next page, from the previous result
     * @return Call&lt;TransactionPaginatedResult&gt;
     */
    @GET("transactions")
    Call<TransactionPaginatedResult> searchTransactions(@Query("terminal") String terminal,
                                                        @Query("fromDateTime") Date fromDateTime,
                                                        @Query("toDateTime") Date toDateTime,
                                                        @Query("batchType") String batchType,
                                                        @Query("status") String status,
                                                        @Query("cardType") String cardType,
                                                        @Query("orderId") String orderId,
                                                        @Query("uniqueReference") String uniqueReference,
                                                        @Query("approvalCode") String approvalCode,
                                                        @Query("customerName") String customerName,
                                                        @Query("maskedPan") String maskedPan,
                                                        @Query("currency") String currency,
                                                        @Query("entryMethod") String entryMethod,
                                                        @Query("resultsPerPage") Integer resultsPerPage,
                                                        @Query("next") String next);
}
