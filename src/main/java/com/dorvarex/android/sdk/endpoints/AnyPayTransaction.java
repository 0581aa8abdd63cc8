/*
 * Runs a payment transaction from start to finish and handles it after deserialization. execute
 * picks one of three workflows based on the attached card reader and the deferred status. It wraps
 * the caller's listener so every outcome is logged, the transactionID log property is cleared, and
 * the transaction is optionally recorded to the cloud. execute, proceed and update all call
 * persist before they do their work, and finish stops tracing and decides whether to sync. After
 * JSON deserialization, a hook checks the amounts and applies endpoint settings from configuration
 * through reflection. toSecureObject produces a masked JSON copy, which every log and cloud record
 * here uses.
 */
package com.dorvarex.android.sdk.endpoints;

import android.text.TextUtils;

import com.dorvarex.android.sdk.Endpoint;
import com.dorvarex.android.sdk.GenericEventListener;
import com.dorvarex.android.sdk.GenericEventListenerWithParam;
import com.dorvarex.android.sdk.LogStream;
import com.dorvarex.android.sdk.MeaningfulError;
import com.dorvarex.android.sdk.MeaningfulErrorListener;
import com.dorvarex.android.sdk.MeaningfulMessage;
import com.dorvarex.android.sdk.MeaningfulMessageListener;
import com.dorvarex.android.sdk.OfflineTransactionWorkflow;
import com.dorvarex.android.sdk.RequestListener;
import com.dorvarex.android.sdk.Terminal;
import com.dorvarex.android.sdk.devices.DeviceNotConnectedException;
import com.dorvarex.android.sdk.devices.EMVWorkflow;
import com.dorvarex.android.sdk.devices.KeyedTransactionWorkflow;
import com.dorvarex.android.sdk.devices.bbpos.BBPOSDeviceTransactionWorkflow;
import com.dorvarex.android.sdk.devices.bbpos.BBPOSUtilities;
import com.dorvarex.android.sdk.endpoints.dorvarex.CloudAPI;
import com.dorvarex.android.sdk.logging.TransactionSequenceState;
import com.dorvarex.android.sdk.models.GatewayResponse;
import com.dorvarex.android.sdk.models.Origin;
import com.dorvarex.android.sdk.models.TransactionStatus;
import com.dorvarex.android.sdk.models.TransactionType;
import com.dorvarex.android.sdk.transactions.KeyedTransaction;
import com.dorvarex.android.sdk.transactions.Transaction;
import com.dorvarex.android.sdk.transactions.listener.CardTransactionListener;
import com.dorvarex.android.sdk.transactions.listener.TransactionListener;
import com.dorvarex.android.sdk.util.DateUtils;
import com.dorvarex.android.sdk.util.IPostProcessingTypeAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The two adapter hooks, acceptUnknownProperties and postProcessDeserialization, receive the extra
 * JSON keys and complete a deserialized instance. KeyedTransaction lets the instance run through
 * KeyedTransactionWorkflow in the deferred path.
 */
public class AnyPayTransaction extends AnyPayReferenceTransaction implements KeyedTransaction, IPostProcessingTypeAdapter {
    protected String invoiceNumber;
    /**
     * The value is compared case-insensitively with "Cloud" in isCloudTransaction and with "app"
     * for the extra logging in execute. The constructor takes it from terminalMode, or uses "App"
     * when the terminal is not initialized.
     */
    protected String origin;
    /**
     * Stays null until enableTrace is called. While it exists it is handed to LogStream.addBuffer,
     * and finish hands it to LogStream.removeBuffer.
     */
    protected StringBuilder trace;

    //region getters
    public String getTrace() {
        // Returns null instead of an empty string when tracing was never enabled. A caller can
        // therefore tell "never traced" apart from "traced but cleared".
        if (trace != null) {
            return trace.toString();
        } else {
            return null;
        }
    }

    /**
     * Empties the builder but keeps it, so it stays registered with LogStream. The "Initiated at:
     * " prefix is erased along with everything else.
     */
    public void clearTrace(){
        if(trace != null) {
            trace.setLength(0);
        }
    }

    /**
     * The builder is created only once, but it is passed to addBuffer on every call, including
     * calls after the first.
     */
    public void enableTrace() {
        if(trace == null) {
            trace = new StringBuilder();
            trace.append("Initiated at: ");
        }
        LogStream.addBuffer(trace);
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public boolean isCloudTransaction() {
        // Null-safe and case-insensitive, so "cloud" and "CLOUD" both count. This result is one of
        // the two conditions that let finish call syncToCloud.
        return origin != null && origin.equalsIgnoreCase("Cloud");
    }

    /**
     * Falls back to defaultValue both when the key is absent and when it is mapped to null.
     */
    public Object getCustomField(String key, Object defaultValue) {
        Object value = customFields.get(key);
        return (value != null ? value : defaultValue);
    }

    //endregion

    public AnyPayTransaction() {
        super();
        // A fresh random uuid per instance. It comes first in the transactionID fallback chain
        // used for logging.
        uuid = UUID.randomUUID().toString(); // unique ID
        id = internalId;
        terminalID = Terminal.isInitialized() ? Terminal.getInstance().getId() : null;
        // Currency is resolved in order: enabledCurrency, then defaultCurrency if that is empty,
        // then "USD" if the result is null. For example, an empty enabledCurrency and a
        // defaultCurrency of "EUR" give "EUR". An uninitialized terminal always gives "USD".
        String currency = Terminal.isInitialized() ? Terminal.gacStr("enabledCurrency") : "USD";
        if (TextUtils.isEmpty(currency)) {
            currency = Terminal.isInitialized() ? Terminal.gacStr("defaultCurrency") : "USD";
        }
        setCurrency(currency != null ? currency : "USD");
        // default to "App" when the terminal has no mode
        origin = Terminal.isInitialized() ? Terminal.gacStr("terminalMode", "App") : "App";
        // Starts with the terminal's endpoint. setEndpoint, and getConfigEndpoint during
        // deserialization, can replace it later.
        endpoint = Terminal.getInstance().getEndpoint();
    }

    //region Endpoint
    public void setEndpoint(Endpoint endpoint) {

        // Null is rejected here. execute separately refills a null field from the terminal before
        // it uses the endpoint.
        if (endpoint == null) { throw new IllegalArgumentException("Endpoint cannot be null"); }
        this.endpoint = endpoint;
    }

    public Endpoint getEndpoint() {
        return (endpoint);
    }
    //endregion

    public void execute(final CardTransactionListener tListener) {
        // wrapper to log transaction completion and failed
        CardTransactionListener listener = new CardTransactionListener() {
            @Override
            public void onCardReaderEvent(MeaningfulMessage message) {
                tListener.onCardReaderEvent(message);
            }

            @Override
            public void onTransactionCompleted() {
                // The result is logged under a transaction ID chosen in order: uuid, then
                // refTransactionInternalId if uuid is empty, then id. execute uses the same chain
                // to set the log property.
                log.debugWithParams("Tx Status: " + currentStatus.toString(), "descriptor", TransactionSequenceState.READER_TRANSACTION_RESULT.getValue(),      // log internal Tx result
                        "transactionID", !TextUtils.isEmpty(getUuid()) ? getUuid() : (!TextUtils.isEmpty(refTransactionInternalId) ? refTransactionInternalId : id));

                // Only app-origin transactions log the full transaction, and that goes through
                // toSecureObject so card fields are masked.
                if (origin.equalsIgnoreCase("app")) {
                    log.debugWithParams("Tx Complete", "descriptor", TransactionSequenceState.CLOUD_TRANSACTION_UPDATE.getValue(), "transaction", toSecureObject(), "transactionID",
                            !TextUtils.isEmpty(getUuid()) ? getUuid() : (!TextUtils.isEmpty(refTransactionInternalId) ? refTransactionInternalId : id));
                }

                // done with this transaction ID, other non-transaction logs can come in generic in case of async
                LogStream.removeEventProperty("transactionID");

                // push to anywhere
                boolean isRecordTransactions = Terminal.gacBool("recordTransactions", false);
                // Recording is controlled only by the recordTransactions flag. It happens after
                // the transactionID property is removed and before the caller's callback. A null
                // listener is passed, so the outcome of the record request is not observed.
                if (isRecordTransactions) {
                    CloudAPI.recordTransaction(AnyPayTransaction.this.toSecureObject(), null);
                }

                tListener.onTransactionCompleted();
            }

            @Override
            public void onTransactionFailed(MeaningfulError e) {
                // Mirrors onTransactionCompleted at error level and adds the error text. The
                // property cleanup, the optional recording and the forwarding happen in the same
                // order.
                log.errorWithParams("Tx Status: " + currentStatus.toString(), "descriptor", TransactionSequenceState.READER_TRANSACTION_RESULT.getValue(), "transactionID",
                        !TextUtils.isEmpty(getUuid()) ? getUuid() : (!TextUtils.isEmpty(refTransactionInternalId) ? refTransactionInternalId : id), "error", e.toString());

                if (origin.equalsIgnoreCase("app")) {
                    log.errorWithParams("Tx Complete", "descriptor", TransactionSequenceState.CLOUD_TRANSACTION_UPDATE.getValue(), "transaction", toSecureObject(), "transactionID",
                            !TextUtils.isEmpty(getUuid()) ? getUuid() : (!TextUtils.isEmpty(refTransactionInternalId) ? refTransactionInternalId : id));
                }

                // done with this transaction ID, other non-transaction logs can come in generic in case of async
                LogStream.removeEventProperty("transactionID");

                // push to anywhere
                boolean isRecordTransactions = Terminal.gacBool("recordTransactions", false);
                if (isRecordTransactions) {
                    CloudAPI.recordTransaction(AnyPayTransaction.this.toSecureObject(), null);
                }

                tListener.onTransactionFailed(e);
            }
        };

        // Covers a transaction whose endpoint field is null at this point, such as one restored
        // from JSON without an endpoint.
        if (endpoint == null) {
            endpoint = Terminal.getInstance().getEndpoint();
        }

        // Set before persisting and logging. Every workflow callback below clears it, and it is
        // also cleared before DeviceNotConnectedException is thrown.
        this.isExecuting = true;

        // persist before exec
        persist();

        // all logs in the transaction will have this property
        LogStream.addEventProperty("transactionID", !TextUtils.isEmpty(getUuid()) ? getUuid() : (!TextUtils.isEmpty(refTransactionInternalId) ? refTransactionInternalId : id));

        // log start of transaction processing
        HashMap<String,Object> txLog = new HashMap<>();
        // The endpoint goes into the log through toSecureObject, matching how the transaction
        // itself is logged.
        txLog.put("endpoint", endpoint.toSecureObject());
        txLog.put("descriptor", TransactionSequenceState.TRANSACTION_PROCESSING_STARTED.getValue());
        txLog.put("origin", new Origin());

        // void of a referenced transaction
        if (!TextUtils.isEmpty(this.refTransactionInternalId) && transactionType == TransactionType.VOID) {
            // The same key is overwritten, so a void of a referenced transaction logs the
            // error-or-cancellation state instead of the processing-started state.
            txLog.put("descriptor", TransactionSequenceState.TRANSACTION_ERROR_OR_CANCELLATION.getValue());
        }
        txLog.put("reader", cardReader);
        // App-origin starts also log a small summary made of the amount, the id and the type, not
        // the full transaction.
        if (origin.equalsIgnoreCase("app")) {
            JsonObject transaction = new JsonObject();
            transaction.addProperty("totalAmount", totalAmount.toString());
            transaction.addProperty("id", getId());
            transaction.addProperty("transactionType", getTransactionType().toString());
            txLog.put("transaction", transaction);
        }
        log.infoWithParams("Tx Started", txLog);

        // if we have a card reader, go through card reader's transaction flow
        if (cardReader != null && getCurrentStatus() != TransactionStatus.DEFERRED) {

            // The exception reaches the caller synchronously, and no listener callback is made.
            // persist and the "Tx Started" log have already run by then.
            if (cardReader.isConnected() == false) {

                isExecuting = false;
                throw new DeviceNotConnectedException();
            }
            // The reader supplies the workflow. Each hook clears isExecuting and then goes through
            // the logging wrapper, not straight to the caller's listener.
            transactionWorkflow = cardReader.getTransactionWorkflow(this).onTransactionComplete(new GenericEventListener(){
                @Override
                public void onEvent() {
                    AnyPayTransaction.this.isExecuting = false;
                    listener.onTransactionCompleted();
                }
            })
            .onTransactionFailed(new MeaningfulErrorListener(){
                @Override
                public void onError(MeaningfulError error) {
                    AnyPayTransaction.this.isExecuting = false;
                    signatureRequiredListener = null;

                    // The check uses status, not currentStatus. A transaction whose status is
                    // DEFERRED keeps both status fields unchanged on failure, while any other
                    // status moves both to FAILED.
                    if (status != TransactionStatus.DEFERRED) {
                        AnyPayTransaction.this.status = TransactionStatus.FAILED;
                        AnyPayTransaction.this.currentStatus = TransactionStatus.FAILED;
                    }
                    listener.onTransactionFailed(error);
                }
            })
            .onNotificationEvent(new MeaningfulMessageListener(){
                @Override
                public void onMessage(MeaningfulMessage message) {
                    // Card reader notifications are forwarded only on this path. The offline and
                    // keyed workflows below drop them.
                    if (listener instanceof CardTransactionListener) {
                        listener.onCardReaderEvent(message);
                    }
                }
            })
            .onSignatureRequired(signatureRequiredListener);

            // Only EMV workflows get application selection and secure PIN hooks. A choice is
            // applied through BBPOSDeviceTransactionWorkflow.selectApplication, using the chosen
            // name's position in the offered list, and then execute resumes the flow.
            if (transactionWorkflow instanceof EMVWorkflow) {
                ((EMVWorkflow) transactionWorkflow).onSelectApplicationRequired(new GenericEventListenerWithParam<ArrayList<String>>() {
                    @Override
                    public void onEvent(final ArrayList<String> applications) {
                        // allow the UI to present the app list
                        if(selectApplicationRequiredListener != null && !Terminal.gacBool("autoSelectEmvApplication", false)) {

                            // The UI is asked only when a listener is registered and
                            // autoSelectEmvApplication is false. It gets the list plus a callback,
                            // and a null answer cancels the transaction. Otherwise BBPOSUtilities
                            // picks the application.
                            selectApplicationRequiredListener.onEvent(applications, new GenericEventListenerWithParam<String>() {
                                @Override
                                public void onEvent(String selected) {
                                    // select app if the UI returns one
                                    if (selected == null) {
                                        // cancel tx if the UI doesn't return an app
                                        cancel();
                                    } else {
                                        ((BBPOSDeviceTransactionWorkflow) transactionWorkflow)
                                                .selectApplication(applications.indexOf(selected))
                                                .execute();
                                    }
                                }
                            });
                        } else {
                            // select an app
                            String selected = BBPOSUtilities.autoSelectApplication(applications);
                            ((BBPOSDeviceTransactionWorkflow) transactionWorkflow).selectApplication(applications.indexOf(selected)).execute();
                        }
                    }
                });
                ((EMVWorkflow) transactionWorkflow).onSecurePINEntryRequiredListener(securePINEntryRequiredListener);
            }
        } else if (getCurrentStatus() != TransactionStatus.DEFERRED) {

            // With no card reader and a status that is not DEFERRED, the transaction runs offline.
            // Completion and failure are still routed through the logging wrapper.
            transactionWorkflow = new OfflineTransactionWorkflow(this);

            // wire the offline transaction workflow
            transactionWorkflow.onTransactionComplete(new GenericEventListener(){
                @Override
                public void onEvent() {
                    AnyPayTransaction.this.isExecuting = false;
                    listener.onTransactionCompleted();
                }
            }).onTransactionFailed(new MeaningfulErrorListener(){
                @Override
                public void onError(MeaningfulError error) {
                    AnyPayTransaction.this.isExecuting = false;
                    listener.onTransactionFailed(error);
                }
            }).onNotificationEvent(new MeaningfulMessageListener(){
                @Override
                public void onMessage(MeaningfulMessage message) {
                    // not needed for now...
                }
            });
        } else { // deferred transactions

            // DEFERRED always takes this path, even when a card reader is attached. For example, a
            // transaction with a reader and currentStatus DEFERRED runs through
            // KeyedTransactionWorkflow.
            transactionWorkflow = new KeyedTransactionWorkflow(this);

            transactionWorkflow.onTransactionComplete(new GenericEventListener(){
                @Override
                public void onEvent() {
                    AnyPayTransaction.this.isExecuting = false;
                    listener.onTransactionCompleted();
                }
            }).onTransactionFailed(new MeaningfulErrorListener(){
                @Override
                public void onError(MeaningfulError error) {
                    AnyPayTransaction.this.isExecuting = false;
                    listener.onTransactionFailed(error);
                }
            }).onNotificationEvent(new MeaningfulMessageListener(){
                @Override
                public void onMessage(MeaningfulMessage message) {
                    // not needed for now...
                }
            });
        }

        // execute the transaction workflow
        transactionWorkflow.execute();
    }

    //region TransactionListener
    public void execute(final TransactionListener tListener) {
        // Adapts a plain TransactionListener. Card events reach it only if it is also a
        // CardTransactionListener. On failure it sets both status fields to FAILED
        // unconditionally, overriding the deferred exception kept on the card reader path.
        execute(new CardTransactionListener() {
            @Override
            public void onCardReaderEvent(MeaningfulMessage message) {
                if (tListener instanceof CardTransactionListener) {
                    ((CardTransactionListener) tListener).onCardReaderEvent(message);
                }
            }

            @Override
            public void onTransactionCompleted() {
                tListener.onTransactionCompleted();
            }

            @Override
            public void onTransactionFailed(MeaningfulError error) {
                status = TransactionStatus.FAILED;
                currentStatus = TransactionStatus.FAILED;
                tListener.onTransactionFailed(error);
            }
        });
    }
    //endregion

    @Override
    public void sendReceipt(String email, final RequestListener listener) {
        // The endpoint is read through the getter, so a subclass that overrides getEndpoint
        // controls where the receipt request goes.
        getEndpoint().sendReceipt(email, this, listener);
    }

    /**
     * Persists first so the stored state matches what the parent proceed works on.
     */
    public void proceed() {
        // persist before we execute
        persist();

        // call super proceed
        super.proceed();
    }

    @Override
    public Transaction createReversal() {
        // Builds a VOID that copies this transaction's amount, external and internal ids, time and
        // endpoint. It can then be run with execute like any other transaction.
        AnyPayReferenceTransaction t = new AnyPayTransaction();
        t.setTotalAmount(getTotalAmount());
        t.setRefTransactionId(getExternalId());
        t.setRefTransactionInternalId(getInternalId());
        t.setRefTransactionTime(transactionTime);
        t.setTransactionType(TransactionType.VOID);
        t.setEndpoint(this.endpoint);
        return t;
    }

    @Override
    public Transaction createCapture() {
        // Unlike createReversal, it does not copy the reference time or the endpoint. The capture
        // keeps the terminal endpoint assigned by its constructor.
        AnyPayReferenceTransaction t = new AnyPayTransaction();
        t.setTotalAmount(this.getTotalAmount());
        t.setRefTransactionId(this.getExternalId());
        t.setRefTransactionInternalId(this.getInternalId());
        t.setTransactionType(TransactionType.CAPTURE);
        return t;
    }

    /**
     * Transaction configuration is checked first, with a null default so that a missing key falls
     * through. The terminal's applied configuration is checked next, with the caller's default.
     * For example, a key set only on the terminal returns the terminal value, and a key set
     * nowhere returns defaultValue.
     */
    public <T> T getAppliedConfigurationPropertyAs(String key, T defaultValue, Class<T> type) {
        T value = null;

        // check transaction config
        if (getConfiguration() != null) {
            value = getConfiguration().getPropertyAs(key, null, type);
        }

        // check terminal config
        if (value == null) {
            value = Terminal.getInstance().getAppliedConfigurationPropertyAs(key, defaultValue, type);
        }

        // return value or default
        return value != null ? value: defaultValue;
    }

    /**
     * Persists first. Both outcomes call finish before the listener, so tracing stops and the sync
     * decision is made whether the update succeeded or failed.
     */
    public void update(final TransactionListener listener) {
        // persist before update
        persist();
        // update a transaction
        getEndpoint().updateTransaction(this, new RequestListener<GatewayResponse>(){
            @Override
            public void onRequestComplete(GatewayResponse gatewayResponse) {
                finish();
                listener.onTransactionCompleted();
            }

            @Override
            public void onRequestFailed(MeaningfulError error) {
                finish();
                listener.onTransactionFailed(error);
            }
        });
    }

    /**
     * With no listener, the non-sync case only writes a log line instead of reporting a failure.
     */
    public void finish() {
        finish(null);
    }
    public void finish(RequestListener listener) {
        // stop trace (if enabled)
        LogStream.removeBuffer(trace);

        // Syncs when the origin is Cloud or when shadowToCloudServer is enabled. Otherwise a
        // supplied listener receives a failure, so callers can tell that nothing was synced.
        if (isCloudTransaction() || Terminal.gacBool("shadowToCloudServer", false)) {
            syncToCloud(listener);
        } else {
            if (listener != null) {
                listener.onRequestFailed(new MeaningfulError("Not a cloud transaction or transaction shadow is disabled."));
            } else {
                log.info("Finish complete (no sync)");
            }
        }
    }

    /**
     * Does nothing at this level, so finish(listener) on a cloud transaction never calls the
     * listener unless a subclass overrides this method.
     */
    public void syncToCloud(final RequestListener listener) {
        // no-op at this level
    }

    @Override
    public void acceptUnknownProperties(HashMap additionalValues) {
        // Replaces customFields with the incoming map instead of merging into it, so any existing
        // custom fields are dropped.
        customFields = additionalValues;
    }

    @Override
    public void postProcessDeserialization() {
        // The reverse of the constructor's id = internalId, which keeps both ids equal after
        // loading from JSON.
        setInternalId(id);

        // TransactionType can not be null
        if(this.transactionType == null) {
            // Each check returns at its first warning, so at most one WarningMessage is stored
            // here. The endpoint update and the amount derivation below are then skipped.
            addCustomField("WarningMessage", "Transaction type \n not provided");
            return;
        }
        // TotalAmount can not be zero
        if(this.totalAmount != null && this.totalAmount.isEquivalentTo(0.0)) {
            addCustomField("WarningMessage", "Total Amount cannot \n be zero");
            return;
        }
        if(this.subtotal != null && this.subtotal.isEquivalentTo(0.00)) {
            addCustomField("WarningMessage", "Subtotal amount cannot \n be zero");
            return;
        }

        // update endpoint
        endpoint = getConfigEndpoint();

        // If subtotal is set and total is missing, any taxes, fees or tip trigger
        // calculateAmounts. Otherwise total becomes the subtotal, so a subtotal of 10.00 with no
        // extras gives a total of 10.00. If both are set, the total is checked against the
        // calculation. With no subtotal, taxes or fees without a tip produce a warning.
        if(this.subtotal != null) {
            if(totalAmount == null) {
                if((taxes!= null && taxes.size()>0) || (tip != null) || (fees!= null && fees.size()>0))
                    {
                        calculateAmounts();
                    }
                else
                    totalAmount = subtotal;
            } else if(!validateCalculatedAmount()){
                addCustomField("WarningMessage", "Total Amount \n calculation Mismatch");
            }
        }
        else if(((taxes!= null && taxes.size()>0) || (fees!= null && fees.size()>0)) && tip == null) {
            addCustomField("WarningMessage", "Subtotal amount not set on which calculated tax and fee are provided");
        }
    }

    /**
     * Settings under the configuration's "endpoint" object are applied only when endpoint.provider
     * equals the current endpoint's provider, ignoring case. For example,
     * {"provider":"P1","timeout":30} applied to a P1 endpoint sets timeout to 30, and provider is
     * itself written as a field. The current endpoint object is changed in place and returned.
     * Because the loop runs inside a single try, an exception logs and skips the remaining keys.
     */
    protected Endpoint getConfigEndpoint() {

        Endpoint endpoint = this.endpoint;
        JsonObject config = getConfiguration() != null ? getConfiguration().getPropertyAs("endpoint", null, JsonObject.class) : null;
        if ( config != null ) {
            String provider = getConfiguration() != null ? getConfiguration().getPropertyAsString("endpoint.provider", null) : null;
            // if an endpoint provider id is specified, check to see that it
            // matches the endpoint object. If it doesn't, don't apply using
            // provider-specific settings.
            if ( provider != null && provider.equalsIgnoreCase(endpoint.getProvider()) == true ) {
                try {
                    for (Map.Entry<String,JsonElement> e : config.entrySet()) {
                        setEndpointConfig(endpoint, e.getKey(), e.getValue());
                    }
                } catch (Exception e) {
                    log.exception(e);
                }
            }
        }
        return endpoint;
    }

    /**
     * Searches for a declared field starting at the runtime class and moving up through its
     * superclasses, and setAccessible allows private fields to be written. The JSON value is
     * converted according to the field's type. A field of any other type is left unchanged, but
     * the method still returns true. It returns false when no class declares the name.
     */
    private boolean setEndpointConfig(Object target, String fieldName, JsonElement fieldValue) {
        boolean result = false;

        Class<?> cls = target.getClass();
        while (cls != null) {
            try {
                Field field = cls.getDeclaredField(fieldName);
                field.setAccessible(true);
                if ( field.getType() == String.class ) {
                    field.set(target, fieldValue.getAsString());
                } else if ( field.getType() == Boolean.class || field.getType() == boolean.class ) {
                    field.set(target, fieldValue.getAsBoolean());
                } else if ( field.getType() == Integer.class || field.getType() == int.class ) {
                    field.set(target, fieldValue.getAsInt());
                } else if ( field.getType() == Long.class || field.getType() == long.class ) {
                    field.set(target, fieldValue.getAsLong());
                } else if ( field.getType() == Double.class || field.getType() == double.class ) {
                    field.set(target, fieldValue.getAsDouble());
                } else if ( field.getType() == JsonObject.class ) {
                    field.set(target, fieldValue.getAsJsonObject());
                } else if ( field.getType() == JsonArray.class ) {
                    field.set(target, fieldValue.getAsJsonArray());
                }
                result = true ;
                break ;
            } catch (NoSuchFieldException e) {
                // throw away; just keep going...
            } catch (Exception e) {
                // Errors other than a missing field are wrapped here, for example Gson failing to
                // read an object as an int. getConfigEndpoint catches and logs them.
                throw new IllegalStateException(e);
            }
            // try again with superclass
            cls = cls.getSuperclass();
        }
        return result ;
    }

    @Override
    public JsonElement toSecureObject() {
        // Masking works on a serialized tree, so the live object's fields are never changed. Only
        // keys already present are overwritten, so a missing key stays missing.
        JsonElement root = null;
        try {
            // format the transaction time
            String transactionTimeStr = DateUtils.getDateInISODateFormat(this.transactionTime);
            // serialize the current object
            root = serializeToTree();

            // edit items on the object, replacing
            // any sensitive info: DO NOT ADD ANY
            // SENSITIVE DATA BACK INTO THE OBJECT HERE
            if (!root.isJsonObject()) {
                // A root that is not a JSON object yields null. Callers then log or record null.
                return null;
            } else {
                // The Date field is replaced with an ISO-formatted string so that logs and cloud
                // records get a readable time.
                if (((JsonObject) root).has("transactionTime")) {
                    ((JsonObject) root).addProperty("transactionTime", transactionTimeStr);
                }
                if (((JsonObject) root).has("cardNumber")) {
                    ((JsonObject) root).addProperty("cardNumber", "****");
                }
                if (((JsonObject) root).has("CVV2")) {
                    ((JsonObject) root).addProperty("CVV2", "**");
                }
                if (((JsonObject) root).has("address")) {
                    ((JsonObject) root).addProperty("address", "~H~");
                }
                if (((JsonObject) root).has("maskedPAN")) {
                    ((JsonObject) root).addProperty("maskedPAN", "****");
                }
                if (((JsonObject) root).has("cardholderName")) {
                    ((JsonObject) root).addProperty("cardholderName", "~H~");
                }
                if (((JsonObject) root).has("cardExpiryMonth")) {
                    ((JsonObject) root).addProperty("cardExpiryMonth", "**");
                }
                if (((JsonObject) root).has("cardExpiryYear")) {
                    ((JsonObject) root).addProperty("cardExpiryYear", "**");
                }
                // The signature is removed instead of masked, and the gateway response is replaced
                // with its own secure form.
                if (((JsonObject) root).has("signature")) {
                    ((JsonObject) root).remove("signature");
                }
                if (((JsonObject) root).has("gatewayResponse")) {
                    ((JsonObject) root).add("gatewayResponse", gatewayResponse.toSecureObject());
                }
            }
        } catch (Exception e) {
            // Any failure during serialization or masking returns null instead of a partly masked
            // tree.
            return null;
        }
        return root;
    }
}
