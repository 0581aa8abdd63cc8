package com.elvevo.core.common.contracts;

import com.elvevo.core.CoreCloseBatchResponse;
import com.elvevo.core.CoreResponse;
import com.elvevo.core.CoreTransactionReports;
import com.elvevo.core.CoreTransactions;

/**
 * This interface defines methods that are called from the CorePay library during reporting requests
 */
public interface CoreAPIReportingListener extends CoreAPIErrorListener {

    /**
     * This callback method is executed in the response for the getTransaction request
     * @param transactionResponse {@link com.elvevo.core.CoreResponse} object that contains information about retrieved transaction
     */
    void onTransactionRetrieved(CoreResponse transactionResponse);

    /**
     * This callback method is executed in the response for the getTransactions request
     * @param transactions {@link CoreTransactions} object that contains the retrieved transactions
     */
    void onTransactionListResponse(CoreTransactions transactions);

    /**
     * This callback method is executed in the response for the getTransactionsReport request
     * @param transactionReports {@link CoreTransactionReports} object that contains information about the retrieved report
     */
    void onTransactionReportRetrieved(CoreTransactionReports transactionReports);

    /**
     * This callback method is executed in the response for the requestCloseBatch request
     *
     * @param coreCloseBatchResponse {@link CoreCloseBatchResponse} object that contains information about batch closing & reporting request
     */
    void onRequestCloseBatchResponse(CoreCloseBatchResponse coreCloseBatchResponse);
}
