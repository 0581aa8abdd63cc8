/*
 * Holds the state shared by every payment transaction in the SDK: identifiers, amounts, line
 * items, status fields, warnings and custom fields, with JSON serialization and database
 * persistence. A gateway reply enters through applyGatewayResponse, which copies its id, text and
 * result into the status fields. isApproved, isCancelled and isFinalized then read those fields
 * together with pendingStatus. calculateAmounts builds totalAmount from subtotal in a fixed order:
 * taxes, then subtotal-based fees, then the tip, then total-based and flat fees. cancel, suspend
 * and delete record a pending status and write the object through Database, logging rather than
 * throwing on failure.
 */
package com.dorvarex.android.sdk.endpoints;

import android.text.TextUtils;

import com.dorvarex.android.sdk.CloudPosEntity;
import com.dorvarex.android.sdk.CommonWarnings;
import com.dorvarex.android.sdk.Endpoint;
import com.dorvarex.android.sdk.LogStream;
import com.dorvarex.android.sdk.MeaningfulMessage;
import com.dorvarex.android.sdk.MeaningfulMessageListener;
import com.dorvarex.android.sdk.NotImplementedException;
import com.dorvarex.android.sdk.RequestListener;
import com.dorvarex.android.sdk.Terminal;
import com.dorvarex.android.sdk.configuration.Configuration;
import com.dorvarex.android.sdk.devices.CardReader;
import com.dorvarex.android.sdk.devices.TransactionWorkflow;
import com.dorvarex.android.sdk.geolocation.GeolocationController;
import com.dorvarex.android.sdk.models.CustomLineItem;
import com.dorvarex.android.sdk.models.CustomerDetails;
import com.dorvarex.android.sdk.models.FeeLineItem;
import com.dorvarex.android.sdk.models.GatewayResponse;
import com.dorvarex.android.sdk.models.GeolocationData;
import com.dorvarex.android.sdk.models.PaymentMethod;
import com.dorvarex.android.sdk.models.PaymentStatus;
import com.dorvarex.android.sdk.models.SplitFundingFeeLineItem;
import com.dorvarex.android.sdk.models.SurchargeCalculationMethod;
import com.dorvarex.android.sdk.models.TaxLineItem;
import com.dorvarex.android.sdk.models.TipLineItem;
import com.dorvarex.android.sdk.models.TransactionStatus;
import com.dorvarex.android.sdk.models.TransactionType;
import com.dorvarex.android.sdk.models.TransmissionStatus;
import com.dorvarex.android.sdk.persistence.Database;
import com.dorvarex.android.sdk.transactions.Transaction;
import com.dorvarex.android.sdk.util.AbstractClassTypeAdapter;
import com.dorvarex.android.sdk.util.Amount;
import com.dorvarex.android.sdk.util.CardReaderClassTypeAdapter;
import com.dorvarex.android.sdk.util.TransactionUtility;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.JsonAdapter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;

public abstract class AnyPayTransactionBase extends CloudPosEntity implements Transaction, Serializable {

    /**
     * Static, so one logger is shared by all instances and is never written into the JSON produced
     * by serialize.
     */
    protected static transient LogStream log = LogStream.withContext(AnyPayTransactionBase.class.getSimpleName()).withType("default");

    public Configuration getConfiguration() {
        // The inherited configuration is handed back through withDescriptor when present; a null
        // configuration is returned as null rather than raising.
        return configuration != null ? configuration.withDescriptor("transConfig") : configuration;
    }

    public String getTerminalId() {
        return this.terminalID;
    }

    public TransactionStatus getStatus() {
        return status;
    }

    public void setStatus(TransactionStatus status) {
        this.status = status;
    }

    /**
     * status is overwritten together with currentStatus in applyGatewayResponse and is what
     * isDeferred reads. pendingStatus holds a requested CANCELLED, SUSPENDED or DELETED state that
     * isCancelled and isSuspended check alongside currentStatus.
     */
    protected TransactionStatus status;
    protected TransactionStatus pendingStatus;
    /**
     * indicates stable or final result of transaction
     */
    protected TransactionStatus currentStatus = TransactionStatus.UNKNOWN;
    /**
     * Kept free of equal duplicates by raiseWarning and addWarning, which check contains before
     * adding.
     */
    protected ArrayList<MeaningfulMessage> warnings = new ArrayList<>();
    protected TransactionType transactionType;
    /**
     * Every new transaction starts UNSENT; only setTransmissionStatus changes it in this class.
     */
    protected TransmissionStatus transmissionStatus = TransmissionStatus.UNSENT;
    protected String operator;
    protected String externalId;
    protected String paymentId;
    protected String responseText;
    protected String orderID;
    protected String reference;
    protected String merchantId;
    protected String keywords;
    protected String notes;
    protected String terminalID;
    protected String internalId;
    protected Date transactionTime;
    protected GeolocationData geolocationData;
    protected PaymentMethod paymentMethod;
    protected Amount totalAmount;
    protected Amount subtotal;
    /**
     * The line-item lists and the custom field map start empty rather than null, so the loops in
     * calculateAmounts and the name lookups can iterate them without null checks.
     */
    protected ArrayList<TaxLineItem> taxes = new ArrayList<>();
    protected ArrayList<FeeLineItem> fees = new ArrayList<>();
    protected ArrayList<CustomLineItem> customLineItems = new ArrayList<>();
    protected TipLineItem tip;
    protected Currency currency;
    protected HashMap<String, Object> customFields = new HashMap<>();
    protected boolean allowOffline;

    /**
     * Endpoint and GatewayResponse are abstract types, so these fields carry a type adapter that
     * lets Gson serialize and rebuild the concrete subclass.
     */
    protected @JsonAdapter(AbstractClassTypeAdapter.class)
    Endpoint endpoint;
    protected @JsonAdapter(AbstractClassTypeAdapter.class)
    GatewayResponse gatewayResponse;
    protected CustomerDetails customerDetails;
    protected MeaningfulMessageListener warningListener;


    /**
     * Transient fields are skipped by Gson, so after deserialize the workflow and payment status
     * are null and proceed does nothing.
     */
    protected transient TransactionWorkflow transactionWorkflow;

    protected transient PaymentStatus paymentStatus;

    /**
     * Not transient, so the executing flag is written into the serialized JSON along with the rest
     * of the state.
     */
    protected boolean isExecuting;

    public AnyPayTransactionBase() {
        // Each new instance gets a fresh internal id, takes the current time as both its
        // transaction time and creation date, and snapshots the last known position as its
        // geolocation.
        internalId = TransactionUtility.getNewTransactionID();
        transactionTime = new Date();
        dateCreated = new Date();
        geolocationData = GeolocationController.getLastKnownPosition();
    }

    public void setExecuting(boolean isExecuting) {
        this.isExecuting = isExecuting;
    }

    public String getInternalId() {
        return internalId;
    }

    public void setInternalId(String internalId) {
        this.internalId = internalId;
    }


    public String getExternalId() {
        return this.externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }


    public String getPaymentId() {
        return this.paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    /**
     * Gets the time when the Transaction was initiated.
     *
     * @return
     */
    public Date getTransactionTime() {
        return transactionTime;
    }

    public void setTransactionTime(Date transactionTime) {
        this.transactionTime = transactionTime;
    }

    public TransactionType getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(TransactionType transactionType) {
        this.transactionType = transactionType;
    }

    public TransmissionStatus getTransmissionStatus() {
        return transmissionStatus;
    }

    public void setTransmissionStatus(TransmissionStatus transmissionStatus) {
        this.transmissionStatus = transmissionStatus;
    }

    /**
     * Gets an identifier/order number/reference.
     *
     * @return
     */
    public String getOrderId() {
        return orderID;
    }

    /**
     * Sets an Id/Order number
     *
     * @param orderId
     */
    public void setOrderId(String orderId) {
        this.orderID = orderId;
    }

    /**
     * returns the payment method associated with transaction.
     *
     * @return
     */
    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    @Override
    public TransactionStatus getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(TransactionStatus currentStatus) {
        this.currentStatus = currentStatus;
    }

    @Override
    public TransactionStatus getPendingStatus() {
        return pendingStatus;
    }

    public void setPendingStatus(TransactionStatus pendingStatus) {
        this.pendingStatus = pendingStatus;
    }

    public PaymentStatus getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(PaymentStatus paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    /**
     * returns the region-specific currency associated with transaction
     *
     * @return
     */
    public String getCurrency() {
        return currency != null ? currency.getCurrencyCode() : null;
    }

    /**
     * Sets the region-specific currency associated with transaction
     *
     * @param currencyCode ISO 4217 currency code (3-letter)
     */
    public void setCurrency(String currencyCode) {
        // Currency.getInstance throws IllegalArgumentException for a code it does not know and
        // NullPointerException for null, so a bad code leaves the previous currency in place.
        this.currency = Currency.getInstance(currencyCode);
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    /**
     * Gets an identifer of the operator.
     *
     * @return
     */
    public String getOperator() {
        return operator;
    }

    public void setOperator(String operatorId) {
        this.operator = operatorId;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    /**
     * returns the endpoint that handles the transaction
     *
     * @return
     */
    public Endpoint getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(Endpoint endpoint) {
        // Null is rejected here, so an endpoint, once set through this method, is never cleared by
        // it.
        if (endpoint == null) {
            throw new IllegalArgumentException("Endpoint cannot be null");
        }
        this.endpoint = endpoint;
    }

    public Amount getTotalAmount() {
        return totalAmount;
    }

    public Amount getSubtotal() {
        return subtotal;
    }

    public void setTotalAmount(Amount totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setSubtotal(Amount subtotal) {
        this.subtotal = subtotal;
    }

    public boolean isAllowOffline() {
        return allowOffline;
    }

    public void setAllowOffline(boolean allowOffline) {
        this.allowOffline = allowOffline;
    }

    public String getNotes() {
        return this.notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * returns the most recent gateway response, or null if no response.
     *
     * @return
     */
    public GatewayResponse getGatewayResponse() {
        return gatewayResponse;
    }

    public void applyGatewayResponse(GatewayResponse response) {

        // An existing response is only logged, never kept; the new one replaces it.
        log.warnIf(gatewayResponse != null, "GatewayResponse already exists.  Replacing existing one.  Probably shouldn't happen.");

        gatewayResponse = response;

        // The response is dereferenced at once, so it must be non-null.
        setExternalId(response.getID());
        setResponseText(response.getResponseText());

        // The operator is overwritten only when the terminal has an operator with a non-empty id;
        // otherwise any operator already set stays.
        if (Terminal.getInstance().getOperator() != null && !TextUtils.isEmpty(Terminal.getInstance().getOperator().getId()))
            setOperator(Terminal.getInstance().getOperator().getId());

        //update status
        if (response.isPartiallyApproved())
            currentStatus = TransactionStatus.PARTIALLY_APPROVED;
        else if (response.isApproved())
            currentStatus = TransactionStatus.APPROVED;
        else
            currentStatus = TransactionStatus.DECLINED;

        // Partial approval is tested before approval, so a response reporting both becomes
        // PARTIALLY_APPROVED and anything neither partial nor approved becomes DECLINED. status is
        // then set to the same value, so isDeferred turns false after any gateway reply.
        status = currentStatus;
    }

    public void applyReversalResponse(GatewayResponse response) {
        // A declined reversal leaves every status unchanged and writes nothing to the database.
        if (response.isApproved()) {
            // reversal was successful
            currentStatus = TransactionStatus.REVERSED;
            pendingStatus = null;
            // pendingStatus is cleared so a pending cancel or suspend no longer makes isCancelled
            // or isSuspended true once the reversal is recorded.
            persist();
        }
    }



    /**
     * returns true if transaction was approved, false if not.
     *
     * @return
     */
    public Boolean isApproved() {
        // Cancellation wins over the gateway: a transaction with an approved response but a
        // CANCELLED pending or current status reports false.
        return !isCancelled() && gatewayResponse != null && gatewayResponse.isApproved();
    }

    public Boolean isPartiallyApproved() {
        return !isCancelled() && gatewayResponse != null && gatewayResponse.isPartiallyApproved();
    }

    public boolean isCancelled() {
        // Either field is enough, so a cancel requested through cancel counts at once, before any
        // gateway result.
        return pendingStatus == TransactionStatus.CANCELLED || currentStatus == TransactionStatus.CANCELLED;
    }

    public boolean isSuspended() {
        return pendingStatus == TransactionStatus.SUSPENDED || currentStatus == TransactionStatus.SUSPENDED;
    }

    /**
     * returns true if the current status is an approval, reversal or decline status
     *
     * @return boolean
     */
    public boolean isFinalized() {
        // currentStatus starts as UNKNOWN, so a new transaction reports false until a gateway or
        // reversal response sets it.
        return currentStatus.isApprovalRelatedStatus() || currentStatus.isReversalOrDeclineStatus();
    }

    public boolean isDeferred() {
        // Reads status, not currentStatus, so a gateway response clears it by overwriting status.
        return status == TransactionStatus.DEFERRED;
    }

    /**
     * returns the approval code from the gateway response, or null if no response
     *
     * @return
     */
    public String getApprovalCode() {
        return gatewayResponse != null ? gatewayResponse.getApprovalCode() : null;
    }

    /**
     * returns the final approved amount
     *
     * @return
     */
    public Amount getApprovedAmount() {
        return gatewayResponse != null ? gatewayResponse.getApprovedAmount() : null;
    }

    /**
     * returns the amount available to refund.
     *
     * @return
     */
    public Amount getAmountAvailableToRefund() {
        Amount approvedAmount = getApprovedAmount();
        // The approved amount is used only when it is positive and below the total. For example,
        // with a total of 10.00, an approved 6.00 gives 6.00, while a missing, zero, or 10.00
        // approval gives back 10.00.
        if (approvedAmount != null && approvedAmount.isGreaterThan(0.0) && approvedAmount.isLessThan(totalAmount))
            return approvedAmount;
        return totalAmount;
    }

    public String getStatusText() {
        return gatewayResponse != null ? gatewayResponse.getResponseText() : null;
    }

    @Override
    public Transaction createReversal() {
        // Throws NotImplementedException unless a subclass overrides it; createCapture,
        // sendReceipt and toSecureObject behave the same way.
        throw new NotImplementedException();
    }

    @Override
    public Transaction createCapture() {
        throw new NotImplementedException();
    }

    public void persist() {
        try {
            // Any exception from the database is logged and swallowed, so callers get no sign that
            // the write failed.
            Database.getInstance().persist(this);
        } catch (Exception e) {
            log.exception(e);
        }
    }

    public void sendReceipt(final String recipient, RequestListener callback) {

        throw new NotImplementedException();
    }

    @Override
    public ArrayList<MeaningfulMessage> getWarnings() {
        return warnings;
    }

    @Override
    public void setOnWarningListener(MeaningfulMessageListener listener) {
        warningListener = listener;
    }

    @Override
    public void raiseWarning(MeaningfulMessage warning) {
        log.warning(warning.toString());
        // Duplicates are judged by equals, and the listener is notified even when the warning was
        // already in the list.
        if (!warnings.contains(warning))
            warnings.add(warning);
        // addWarning below differs from this method only in that it never notifies the listener.
        if (warningListener != null) warningListener.onMessage(warning);
    }

    @Override
    public void addWarning(MeaningfulMessage warning) {
        log.warning(warning.toString());
        if (!warnings.contains(warning))
            warnings.add(warning);
    }

    /**
     * if available, retrieve the geolocation data that was captured at the time of transaction.
     *
     * @return
     */
    public GeolocationData getGeolocationData() {
        return geolocationData;
    }

    public void setGeolocationData(GeolocationData geolocationData) {
        this.geolocationData = geolocationData;
    }

    @Override
    public void addTax(TaxLineItem tax) {
        // A null tax is ignored silently, while a tax with neither a rate nor an amount is
        // rejected with IllegalArgumentException.
        if (tax == null) return;

        if (tax.rate == null && tax.amount == null) {
            throw new IllegalArgumentException("Tax rate or amount must be provided.");
        }

        // The same reference is logged and later not added again.
        log.warnIf(taxes.contains(tax), "Warning: attempt to add the same tax reference twice.");

        String taxName = tax.name;

        // Names are compared case-insensitively and a warning is raised for each existing match,
        // but a different object with a matching name is still added. Re-adding the same named
        // reference also raises here, since it matches itself.
        if(!TextUtils.isEmpty(taxName)) {
            for (TaxLineItem taxItem : this.taxes) {
                if(taxName.equalsIgnoreCase(taxItem.name)) {
                    raiseWarning(CommonWarnings.taxAlreadyAdded);
                }
            }
        }

        // The list is never given the same tax twice by equals, so getTaxTotal and
        // calculateAmounts count each tax once.
        if (!taxes.contains(tax)) {
            taxes.add(tax);
        }
    }

    @Override
    public void removeTax(TaxLineItem tax) {
        log.warnIf(!taxes.contains(tax), "Warning: attempt to remove tax that was never added.");
        // Removing an absent tax only logs; removal is by equals and takes the first match.
        if (taxes.contains(tax)) taxes.remove(tax);
    }

    @Override
    public TaxLineItem getTax(String taxName) {
        // Returns the first tax whose name matches ignoring case; an empty query or an unnamed
        // item never matches, and no match gives null.
        if(!TextUtils.isEmpty(taxName)) {
            for (TaxLineItem taxItem : this.taxes) {
                if(!TextUtils.isEmpty(taxItem.name) && taxItem.name.equalsIgnoreCase(taxName)) {
                    return taxItem;
                }
            }
        }
        return null;
    }

    @Override
    public Collection<TaxLineItem> getTaxes() {
        return taxes;
    }

    public Amount getTaxTotal() {
        // An empty list yields a fresh zero amount with two decimal places rather than null.
        if (taxes == null || taxes.size() == 0) return new Amount(new BigDecimal("0.00"));

        Amount total = new Amount(new BigDecimal("0.00"));

        for (TaxLineItem taxLineItem : taxes) {
            // Sums each item's stored amount through getAmount, unlike calculateAmounts, which
            // computes each tax from the subtotal with calculateOn.
            total = total.addTo(taxLineItem.getAmount());
        }

        return total;
    }

    public Amount getFeeTotal() {
        if (fees == null || fees.size() == 0) return new Amount(new BigDecimal("0.00"));

        Amount total = new Amount(new BigDecimal("0.00"));

        for (FeeLineItem feeItem : fees) {
            total = total.addTo(feeItem.getAmount());
        }

        return total;
    }

    @Override
    public void setTip(TipLineItem tip) {
        // Null is ignored, so a tip is cleared only through removeTip; a tip with neither a rate
        // nor an amount is rejected.
        if (tip == null) return;

        if (tip.rate == null && tip.amount == null) {
            throw new IllegalArgumentException("Tip rate or amount must be provided.");
        }
        this.tip = tip;
    }

    @Override
    public TipLineItem getTip() {
        return tip;
    }

    @Override
    public void removeTip() {
        tip = null;
    }

    @Override
    public void addFee(FeeLineItem fee) {
        if (fee == null) return;

        if (fee.rate == null && fee.amount == null) {
            throw new IllegalArgumentException("Fee rate or amount must be provided.");
        }

        // A split funding fee must also name a non-empty target account before any duplicate check
        // runs.
        if(fee instanceof SplitFundingFeeLineItem && TextUtils.isEmpty(((SplitFundingFeeLineItem) fee).targetAccount)) {
            throw new IllegalArgumentException("Account must be provided on a split funding fee.");
        }

        log.warnIf(fees.contains(fee), "Warning: attempt to add the same fee reference twice.");

        String feeName = fee.name;

        if(!TextUtils.isEmpty(feeName)) {
            for (FeeLineItem feeItem : this.fees) {
                if(feeName.equalsIgnoreCase(feeItem.name)) {
                    raiseWarning(CommonWarnings.feeAlreadyAdded);
                }
            }
        }

        // As with taxes, a repeated reference is logged and skipped, while a matching name only
        // raises feeAlreadyAdded.
        if (!fees.contains(fee))
            fees.add(fee);
    }

    @Override
    public void removeFee(FeeLineItem fee) {
        log.warnIf(!fees.contains(fee), "Warning: attempt to remove fee that was never added.");
        if (fees.contains(fee)) fees.remove(fee);
    }

    @Override
    public FeeLineItem getFee(String feeName) {
        if(!TextUtils.isEmpty(feeName)) {
            for (FeeLineItem fee : fees) {
                if(!TextUtils.isEmpty(fee.name) && fee.name.equalsIgnoreCase(feeName)) {
                    return fee;
                }
            }
        }
        return null;
    }

    @Override
    public Collection<FeeLineItem> getFees() {
        return fees;
    }

    public String getResponseText() {
        return responseText;
    }

    public void setResponseText(String responseText) { this.responseText = responseText; }

    /**
     * returns the merchant id
     *
     * @return
     */
    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    /**
     * returns the payment reference
     *
     * @return
     */
    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    @Override
    public void addCustomLineItem(CustomLineItem lineItem) {
        // Null items are ignored; unlike taxes and fees, a name clash raises no warning.
        if (lineItem == null) return;
        log.warnIf(customLineItems.contains(lineItem), "Warning: attempt to add the same custom line item reference twice.");
        if (!customLineItems.contains(lineItem)) {
            customLineItems.add(lineItem);
        }
    }

    @Override
    public void removeCustomLineItem(CustomLineItem lineItem) {
        log.warnIf(!customLineItems.contains(lineItem), "Warning: attempt to remove custom line item that was never added.");
        if (customLineItems.contains(lineItem)) customLineItems.remove(lineItem);
    }

    @Override
    public CustomLineItem getCustomLineItem(String lineItemName) {
        if(!TextUtils.isEmpty(lineItemName)) {
            for (CustomLineItem customLineItem : customLineItems) {
                if(!TextUtils.isEmpty(customLineItem.name) && customLineItem.name.equalsIgnoreCase(lineItemName)) {
                    return customLineItem;
                }
            }
        }
        return null;
    }

    @Override
    public Collection<CustomLineItem> getCustomLineItems() {
        return customLineItems;
    }

    /**
     * adds a custom field to the transaction, replacing any existing field with the same name.
     *
     * @param name
     * @param value
     */
    public void addCustomField(String name, Object value) {
        // An empty name is rejected as well as null, while the value itself may be null.
        if (TextUtils.isEmpty(name)) throw new IllegalArgumentException("Name cannot be null");
        log.warnIf(customFields.containsKey(name), "Warning: custom field already exists.  Replacing");
        customFields.put(name, value);
    }

    public void removeCustomField(String name) {
        log.warnIf(!customFields.containsKey(name), "Warning: attempt to remove custom field that was never added.");
        // Removing an absent name only logs a warning.
        if (customFields.containsKey(name)) customFields.remove(name);
    }

    public Object getCustomField(String name) {
        // Returns null both for a missing name and for a name stored with a null value.
        return customFields.get(name);
    }

    public HashMap<String, Object> getCustomFields() {
        return customFields;
    }

    public CustomerDetails getCustomerDetails() { return customerDetails; }

    public void setCustomerDetails(CustomerDetails details)  {
        this.customerDetails = details;
    }

    @Override
    public void calculateAmounts() {
        // Without a usable subtotal the method returns early and leaves totalAmount as it was.
        if (this.subtotal == null || this.subtotal.isNull())
            return;

        // Starts from a copy of the subtotal, so the additions below never change the subtotal
        // object.
        Amount total = new Amount(this.subtotal);

        // calculate taxes
        for (TaxLineItem taxable : this.getTaxes()) {
            // Taxes are always computed on the subtotal, never on a running total, so their order
            // does not matter.
            total = total.addTo(taxable.calculateOn(this.subtotal));
        }

        // add subtotal-based fees
        for (FeeLineItem fee : this.getFees()) {
            // Fees with UNSPECIFIED method are logged here and again in the later loop, and are
            // never added to the total.
            log.warnIf(fee.calculationMethod == SurchargeCalculationMethod.UNSPECIFIED, "Warning: Calculation method not specificed for fee " + fee.toString());
            if (fee.calculationMethod == SurchargeCalculationMethod.PERCENTAGE_SUBTOTAL) {
                total = total.addTo(fee.calculateOn(this.subtotal));
            }
        }
        // The running total is stored before the tip is added because the PERCENTAGE_TOTAL tip
        // reads it back through getTotalAmount. For example, a subtotal of 100.00 with a tax
        // giving 10.00 and a subtotal fee giving 2.00 gives a tip base of 112.00.
        setTotalAmount(total);

        TipLineItem tip = this.getTip();
        if (tip != null) {
            if (tip.calculationMethod == SurchargeCalculationMethod.PERCENTAGE_TOTAL) {
                // Only a PERCENTAGE_TOTAL tip uses that stored total; every other calculation
                // method, flat or unspecified included, takes the subtotal as its base.
                total = total.addTo(tip.calculateOn(getTotalAmount()));
            }
            else {
                // calculateOn on the subtotal is also how a tip with a fixed amount is applied
                // here.
                total = total.addTo(tip.calculateOn(this.subtotal));
            }
        }

        setTotalAmount(total);

        // The total with the tip was stored just before this loop, so each PERCENTAGE_TOTAL fee is
        // computed on that same base and never on other total-based fees.
        for (FeeLineItem fee : this.getFees()) {
            log.warnIf(fee.calculationMethod == SurchargeCalculationMethod.UNSPECIFIED, "Warning: Calculation method not specificed for fee " + fee.toString());
            if (fee.calculationMethod == SurchargeCalculationMethod.PERCENTAGE_TOTAL) {
                total = total.addTo(fee.calculateOn(getTotalAmount()));
            } else if(fee.calculationMethod == SurchargeCalculationMethod.FLAT_RATE) {
                // Flat fees add their stored amount directly without calculateOn.
                total = total.addTo(fee.amount);
            }
        }

        // The result equals subtotal, plus taxes, plus subtotal fees, plus the tip, plus
        // total-based and flat fees.
        setTotalAmount(total);
    }

    // recomputes the total and checks it against the current total amount
    protected boolean validateCalculatedAmount() {
        // Repeats the steps of calculateAmounts without storing anything. It returns false with no
        // subtotal and otherwise compares the fresh result to totalAmount by value, so 10.0 and
        // 10.00 match.
        if (this.subtotal == null || this.subtotal.isNull())
            return false;

        Amount total = new Amount(this.subtotal);

        // calculate taxes
        for (TaxLineItem taxable : this.getTaxes()) {
            total = total.addTo(taxable.calculateOn(this.subtotal));
        }

        // add subtotal-based fees
        for (FeeLineItem fee : this.getFees()) {
            log.warnIf(fee.calculationMethod == SurchargeCalculationMethod.UNSPECIFIED, "Warning: Calculation method not specificed for fee " + fee.toString());
            if (fee.calculationMethod == SurchargeCalculationMethod.PERCENTAGE_SUBTOTAL) {
                total = total.addTo(fee.calculateOn(this.subtotal));
            }
        }

        TipLineItem tip = this.getTip();
        if (tip != null) {
            if (tip.calculationMethod == SurchargeCalculationMethod.PERCENTAGE_TOTAL) {
                // At this point total already holds subtotal, taxes and subtotal fees, which is
                // the base calculateAmounts stores before its tip step.
                total = total.addTo(tip.calculateOn(total));
            } else {
                total = total.addTo(tip.calculateOn(this.subtotal));
            }
        }

        // add total-based and flat-rate fees, each total-based fee on the total with the tip, as
        // calculateAmounts does
        Amount totalWithTip = total;
        // Each total-based fee is computed on totalWithTip, not on the growing total, so two 1%
        // fees on 200.00 add 2.00 each.
        for (FeeLineItem fee : this.getFees()) {
            log.warnIf(fee.calculationMethod == SurchargeCalculationMethod.UNSPECIFIED, "Warning: Calculation method not specificed for fee " + fee.toString());
            if (fee.calculationMethod == SurchargeCalculationMethod.PERCENTAGE_TOTAL) {
                total = total.addTo(fee.calculateOn(totalWithTip));
            } else if(fee.calculationMethod == SurchargeCalculationMethod.FLAT_RATE) {
                total = total.addTo(fee.amount);
            }
        }

        //do not compare scale, but compare value.
        return  this.totalAmount.isEquivalentTo(total);
    }

    /**
     * If transaction is in asyncronous mode, such as manual entry or manual response review, it can be moved to the next state
     */
    public void proceed() {
        // With no workflow attached, as after deserialization, proceed does nothing.
        if (transactionWorkflow != null)
            transactionWorkflow.proceed();
    }

    public void cancel() {
        try {
            // Only pendingStatus is set, which isCancelled already honours; currentStatus and any
            // gateway response stay unchanged.
            pendingStatus = TransactionStatus.CANCELLED;
            // The flag is stored as a custom field, so it is persisted and serialized with the
            // transaction; a repeat call replaces it and logs a warning.
            this.addCustomField("WasCancelled", true);
            persist();
        }
        catch (Throwable t) {
            log.exception(t);
        }
    }

    /**
     * persist transaction for later
     */
    public void suspend() {

        try {
            // Any failure here, including in persist, is logged and never rethrown to the caller.
            pendingStatus = TransactionStatus.SUSPENDED;
            this.addCustomField("WasSuspended", true);
            // An auth-only transaction with no gateway response is turned into a sale before it is
            // stored; one that already has a response keeps its type.
            if(transactionType == TransactionType.AUTHONLY && gatewayResponse == null) {
                transactionType = TransactionType.SALE;
            }
            persist();
        }
        catch (Throwable t) {
            log.exception(t);
        }
    }

    /**
     * marks the transaction deleted and removes it from the database
     */
    public void delete() {

        try {
            // The DELETED status is written first and the record is then removed; a failure in
            // either step is logged and the other state stays as it was.
            pendingStatus = TransactionStatus.DELETED;
            persist();
            Database.getInstance().delete(this);
        }
        catch (Throwable t) {
            log.exception(t);
        }
    }

    public boolean isExecuting() {
        return isExecuting;
    }

    public String serialize() {
        // Passing the runtime class makes Gson write the fields of the concrete subclass as well
        // as those declared here.
        return getGsonBuilder().create().toJson(this, this.getClass());
    }

    // return JSON representation of this object
    public JsonElement serializeToTree() {
        // Same as serialize but yields a Gson tree instead of a string.
        return getGsonBuilder().create().toJsonTree(this, this.getClass());
    }

    public static <T extends AnyPayTransactionBase> T deserialize(String json, Class<T> classRef) {
        // classRef decides which concrete transaction type Gson builds.
        return getGsonBuilder().create().fromJson(json, classRef);
    }

    private static GsonBuilder getGsonBuilder() {
        // A new builder is made on each call; the adapters let abstract GatewayResponse and
        // Endpoint values and CardReader values be written and read back as their concrete types.
        return new GsonBuilder()
                .registerTypeAdapter(com.dorvarex.android.sdk.models.GatewayResponse.class, new AbstractClassTypeAdapter())
                .registerTypeAdapter(com.dorvarex.android.sdk.Endpoint.class, new AbstractClassTypeAdapter())
                .registerTypeAdapter(CardReader.class,  new CardReaderClassTypeAdapter());
    }

    @Override
    public Object clone() {
        try {
            // If the superclass clone throws CloneNotSupportedException, a copy is made by a JSON
            // round trip instead; that copy drops transient fields such as the workflow and
            // payment status.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            String serializedTransaction = this.serialize();
            // create a copy of this class
            return deserialize(serializedTransaction, this.getClass());
        }
    }

    @Override
    public JsonElement toSecureObject() {
        // Throws NotImplementedException unless a subclass overrides it.
        throw new NotImplementedException();
    }
}
