package com.dorvarex.android.sdk.transactions;

import com.dorvarex.android.sdk.Endpoint;
import com.dorvarex.android.sdk.MeaningfulMessage;
import com.dorvarex.android.sdk.MeaningfulMessageListener;
import com.dorvarex.android.sdk.models.CustomLineItem;
import com.dorvarex.android.sdk.models.FeeLineItem;
import com.dorvarex.android.sdk.models.GatewayResponse;
import com.dorvarex.android.sdk.models.TaxLineItem;
import com.dorvarex.android.sdk.models.TipLineItem;
import com.dorvarex.android.sdk.models.TransactionStatus;
import com.dorvarex.android.sdk.models.TransactionType;
import com.dorvarex.android.sdk.models.TransmissionStatus;
import com.dorvarex.android.sdk.transactions.listener.TransactionListener;
import com.dorvarex.android.sdk.util.Amount;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

/**
 * A payment transaction: its amounts and line items, its state, the endpoint that processes it
 * and the gateway's response.
 */
public interface Transaction {

    void execute(TransactionListener listener);

    void cancel();

    void suspend();

    void persist();

    boolean isExecuting();

    boolean isCancelled();

    boolean isSuspended();

    Boolean isApproved();

    Boolean isPartiallyApproved();

    //region identity and state
    String getInternalId();

    String getExternalId();

    String getOrderId();

    void setOrderId(String orderId);

    String getOperator();

    String getKeywords();

    void setKeywords(String keywords);

    Date getTransactionTime();

    TransactionType getTransactionType();

    TransactionStatus getCurrentStatus();

    TransactionStatus getPendingStatus();

    TransmissionStatus getTransmissionStatus();

    void setTransmissionStatus(TransmissionStatus transmissionStatus);

    String getResponseText();

    void setResponseText(String responseText);

    String getApprovalCode();

    String getCurrency();
    //endregion

    //region endpoint and gateway
    Endpoint getEndpoint();

    GatewayResponse getGatewayResponse();

    void applyGatewayResponse(GatewayResponse response);

    Transaction createReversal();

    Transaction createCapture();
    //endregion

    //region amounts
    Amount getTotalAmount();

    Amount getSubtotal();

    void calculateAmounts();

    void addTax(TaxLineItem tax);

    void removeTax(TaxLineItem tax);

    TaxLineItem getTax(String taxName);

    Collection<TaxLineItem> getTaxes();

    void addFee(FeeLineItem fee);

    void removeFee(FeeLineItem fee);

    FeeLineItem getFee(String feeName);

    Collection<FeeLineItem> getFees();

    void setTip(TipLineItem tip);

    TipLineItem getTip();

    void removeTip();

    void addCustomLineItem(CustomLineItem lineItem);

    void removeCustomLineItem(CustomLineItem lineItem);

    CustomLineItem getCustomLineItem(String lineItemName);

    Collection<CustomLineItem> getCustomLineItems();
    //endregion

    //region custom fields and warnings
    void addCustomField(String name, Object value);

    Object getCustomField(String name);

    HashMap<String, Object> getCustomFields();

    ArrayList<MeaningfulMessage> getWarnings();

    void setOnWarningListener(MeaningfulMessageListener listener);

    /**
     * Records the warning and tells the warning listener.
     */
    void raiseWarning(MeaningfulMessage warning);

    /**
     * Records the warning without telling the listener.
     */
    void addWarning(MeaningfulMessage warning);
    //endregion

    Object clone();

    /**
     * A form of the transaction that is safe to log, with card data masked.
     */
    JsonElement toSecureObject();
}
