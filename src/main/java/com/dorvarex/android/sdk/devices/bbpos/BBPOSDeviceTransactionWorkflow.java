/*
 * Runs a card payment on a connected BBPOS reader as a chain of reader commands. Each command is
 * built as a BBPOSDeviceWorkflowAction that names a controller command and maps the reader's
 * callback names to handlers. The constructor builds the startEmv configuration from the
 * transaction and the reader's interfaces; execute sends startEmv, and callbacks such as
 * onRequestSetAmount, onReturnCheckCardResult, onRequestOnlineProcess and onRequestFinalConfirm
 * lead to further actions or to the shared listener fields at the end of the class. Those
 * listeners all read and update the one transaction held by the EMVWorkflow parent, along with its
 * status, currentAction and nextAction fields. submitTransaction either defers or declines the
 * payment offline or sends it to the gateway endpoint, and its outcome either goes back to the
 * reader through sendOnlineProcessResult or ends the workflow through the completion, signature
 * and failure events.
 */
package com.dorvarex.android.sdk.devices.bbpos;

import android.text.TextUtils;

import com.dorvarex.android.sdk.CommonErrors;
import com.dorvarex.android.sdk.GenericEventListener;
import com.dorvarex.android.sdk.GenericEventListenerWithParam;
import com.dorvarex.android.sdk.GenericEventListenerWithTwoParams;
import com.dorvarex.android.sdk.MeaningfulError;
import com.dorvarex.android.sdk.MeaningfulErrorListener;
import com.dorvarex.android.sdk.MeaningfulMessage;
import com.dorvarex.android.sdk.R;
import com.dorvarex.android.sdk.RequestListener;
import com.dorvarex.android.sdk.SDKManager;
import com.dorvarex.android.sdk.Terminal;
import com.dorvarex.android.sdk.devices.ActionStatus;
import com.dorvarex.android.sdk.devices.CardInterface;
import com.dorvarex.android.sdk.devices.CardReaderController;
import com.dorvarex.android.sdk.devices.DeviceNotConnectedException;
import com.dorvarex.android.sdk.devices.EMVWorkflow;
import com.dorvarex.android.sdk.devices.UnsupportedDeviceException;
import com.dorvarex.android.sdk.endpoints.AnyPayEmvTransaction;
import com.dorvarex.android.sdk.endpoints.AnyPayTransaction;
import com.dorvarex.android.sdk.logging.TransactionSequenceState;
import com.dorvarex.android.sdk.models.AccountType;
import com.dorvarex.android.sdk.models.CardholderVerificationMethod;
import com.dorvarex.android.sdk.models.GatewayResponse;
import com.dorvarex.android.sdk.models.TerminalResponse;
import com.dorvarex.android.sdk.models.TransactionStatus;
import com.dorvarex.android.sdk.models.TransactionType;
import com.dorvarex.android.sdk.models.TransmissionStatus;
import com.dorvarex.android.sdk.services.Housekeeper;
import com.dorvarex.android.sdk.transactions.CardTransaction;
import com.dorvarex.android.sdk.transactions.EmvSettings;
import com.dorvarex.android.sdk.transactions.EmvTransaction;
import com.dorvarex.android.sdk.transactions.SwipeTransaction;
import com.dorvarex.android.sdk.transactions.Transaction;
import com.dorvarex.android.sdk.util.CurrencyCodes;
import com.dorvarex.android.sdk.util.CustomBinRangeManager;
import com.dorvarex.android.sdk.util.InternetConnectivity;
import com.dorvarex.android.sdk.util.TLV;
import com.dorvarex.android.sdk.util.TLVParser;
import com.bbpos.bbdevice.BBDeviceController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * The abstract parent class for the processing and handling of all card payment transactions with BBPOS devices.  This class
 * handles device-specific events, EMV flows, and more.
 */
@SuppressWarnings("rawtypes")
public abstract class BBPOSDeviceTransactionWorkflow extends EMVWorkflow {

    public boolean autoSelectBluetoothDevice = true;
    public boolean autoSelectApplication = true;
    /**
     * Null until getEnabledInterfaces first fills it from the reader. A subclass that sets it
     * beforehand keeps its own set, because the lazy fill only runs while it is null.
     */
    protected EnumSet<CardInterface> enabledInterfaces;

    /**
     * The exact reader class this workflow accepts. getDevice compares classes with !=, so a
     * subclass of this type is rejected as unsupported.
     */
    protected Class boundDeviceType;

    /**
     * Looks up the reader on every call rather than caching it, so each handler that calls this
     * throws once the reader disconnects or is replaced. Callers such as getEnabledInterfaces
     * declare neither exception, so both must be unchecked and propagate out of the event
     * handlers. The cast comes before the checks, so a connected reader that is not a BBPOSDevice
     * fails with ClassCastException rather than UnsupportedDeviceException.
     */
    private BBPOSDevice getDevice() throws DeviceNotConnectedException, UnsupportedDeviceException {
        BBPOSDevice reader = (BBPOSDevice) CardReaderController.getConnectedReader();
        if(reader == null) {
            throw new DeviceNotConnectedException();
        }

        if(reader.getClass() != boundDeviceType) {
            throw new UnsupportedDeviceException();
        }
        return reader;
    }

    /**
     * Parameters handed to the reader's startEmv command. The constructor builds them once, and
     * setConfigurationParameter can adjust them until execute runs.
     */
    protected Hashtable<String, Object> configuration;

    /**
     * super must run first because getDefaultEMVConfiguration reads the transaction and, through
     * getEnabledInterfaces, the connected reader. Construction therefore throws when the currency
     * is empty or unknown, or when no reader of the bound type is connected.
     */
    public BBPOSDeviceTransactionWorkflow(Class boundDeviceType, Transaction transaction) {
        super(transaction);
        this.boundDeviceType = boundDeviceType;
        configuration = getDefaultEMVConfiguration();
        // Registered last, so a constructor that throws earlier leaves the previously registered
        // listener in place.
        registerUncaughtExceptionHandler();
    }

    /**
     * Clears the SDK's uncaught-exception listeners before adding this one, so only the most
     * recently constructed workflow suspends its transaction on an uncaught exception.
     */
    private void registerUncaughtExceptionHandler() {
        SDKManager.removeUncaughtExceptionListeners();
        SDKManager.addUncaughtExceptionListener(new GenericEventListener() {
            @Override
            public void onEvent() {
                suspendTransaction();
            }
        });
    }

    /**
     * Acts only on a transaction that is still executing, and cancels it first; voids and already
     * suspended transactions stop there. A transaction that was SENDING or SENT may have reached
     * the gateway, so it is suspended and a reversal is queued by its id. The cloud-mode step runs
     * for any other executing transaction, sent or not: it marks both status fields FAILED and
     * persists them before asking the Housekeeper to update it.
     */
    private void suspendTransaction() {
        if(transaction.isExecuting()) {
            //cancel the existing operation
            transaction.cancel();

            if(transaction.getTransactionType() == TransactionType.VOID) {
                return;
            }

            if(transaction.isSuspended()) {
                return;
            }
            if(transaction.getTransmissionStatus() == TransmissionStatus.SENDING || transaction.getTransmissionStatus() == TransmissionStatus.SENT) {
                //status unknown, transaction may have completed.  Change to suspending
                transaction.suspend();
                Housekeeper.getInstance().queueReversal(((AnyPayTransaction)transaction).getId());

            }

            // Terminal setting that defaults to "App" when unset; only a case-insensitive "Cloud"
            // takes the failure branch.
            String mode = Terminal.gacStr("terminalMode", "App");

            if (mode.equalsIgnoreCase("Cloud")) {
                ((AnyPayTransaction) transaction).setStatus(TransactionStatus.FAILED);
                ((AnyPayTransaction) transaction).setCurrentStatus(TransactionStatus.FAILED);
                transaction.persist();

                Housekeeper.getInstance().updateTransaction(((AnyPayTransaction) transaction).getId());

            }
        }
    }

    /**
     * startEmv passes this same table to the reader when execute runs, so values must be set
     * before execute to be part of that call. Hashtable rejects null keys and values with
     * NullPointerException.
     */
    public void setConfigurationParameter(String configName, Object value) {
        configuration.put(configName, value);
    }

    public Object getConfigurationParameter(String key) {
        return configuration.get(key);
    }

    /**
     * The first call copies the reader's interfaces into a new EnumSet and caches it. Later calls
     * return that same mutable set without asking the reader again, so a caller that edits it
     * changes the checkCardMode that later lookups derive. It is called during construction, so a
     * reader must be connected then.
     */
    public EnumSet<CardInterface> getEnabledInterfaces() {
        if(enabledInterfaces == null) {
            enabledInterfaces = EnumSet.noneOf(CardInterface.class);
            BBPOSDevice device = getDevice();
            EnumSet<CardInterface> availableInterfaces = device.getCardInterfaces();
            log.verbose("Reader Enabled interfaces: " + availableInterfaces.toString());
            for(CardInterface ci : availableInterfaces) {
                enabledInterfaces.add(ci);
            }
        }
        log.verbose("Enabled interfaces: " + enabledInterfaces.toString());
        return enabledInterfaces;
    }

    /**
     * Written as the decimal string "60" into each timeout entry. It is not final, so a change
     * affects only configurations built afterwards.
     */
    protected static int DEFAULT_COMMAND_TIMEOUT = 60;
    protected Hashtable<String, Object> getDefaultEMVConfiguration() {
        // Produces a twelve-digit local timestamp with two digits each for year, month, day, hour,
        // minute and second. The time is taken when the workflow is constructed, not when execute
        // runs.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");

        Date now = Calendar.getInstance().getTime();
        String terminalTime = sdf.format(now);

        Hashtable<String, Object> config = new Hashtable<String, Object>();
        config.put("terminalTime", terminalTime);
        config.put("checkCardTimeout", Integer.toString(DEFAULT_COMMAND_TIMEOUT));
        config.put("setAmountTimeout", Integer.toString(DEFAULT_COMMAND_TIMEOUT));
        config.put("selectApplicationTimeout", Integer.toString(DEFAULT_COMMAND_TIMEOUT));
        config.put("finalConfirmTimeout", Integer.toString(DEFAULT_COMMAND_TIMEOUT));
        config.put("onlineProcessTimeout", Integer.toString(DEFAULT_COMMAND_TIMEOUT));
        config.put("pinEntryTimeout", Integer.toString(DEFAULT_COMMAND_TIMEOUT));
        config.put("emvOption", BBDeviceController.EmvOption.START);

        // Only REFUND maps to the reader's REFUND type; every other transaction type, SALE
        // included, is sent as GOODS. setAmount repeats the same mapping.
        config.put("transactionType",
                (transaction.getTransactionType() == TransactionType.REFUND)?
                        BBDeviceController.TransactionType.REFUND:
                        BBDeviceController.TransactionType.GOODS);

        // This value is overwritten below once the enabled interfaces are known.
        config.put("checkCardMode", BBDeviceController.CheckCardMode.SWIPE_OR_INSERT_OR_TAP);

        // An empty currency throws IllegalStateException. An unknown code makes
        // Currency.getInstance throw, and that exception is logged and rethrown. Either case
        // aborts construction.
        if (!TextUtils.isEmpty(transaction.getCurrency())) {
            try {
                Currency currency = Currency.getInstance(transaction.getCurrency());
                config.put("currencyCharacters", BBPosDeviceHelper.getCurrencyCharacters(transaction.getCurrency()));
                config.put("currencyCode", CurrencyCodes.getCurrencyNumber(transaction.getCurrency()));
            }catch (Exception exc) {
                log.error("Unknown or unsupported currency: " + transaction.getCurrency());
                throw exc;
            }
        }else {
            throw new IllegalStateException("Transaction currency must be specified");
        }

        // Replaces the earlier checkCardMode with one derived from the enabled interfaces, which
        // needs the connected reader.
        config.put("checkCardMode", BBPOSUtilities.getCheckCardMode(getEnabledInterfaces()));

        // Copies only the EmvSettings values that are non-null, leaving the other keys out of the
        // configuration. Any exception here, such as a custom field that is not an EmvSettings, is
        // ignored, and the three keys stay absent.
        try{
            if(transaction.getCustomFields().containsKey("emvSettings")) {
                EmvSettings emvSettings = (EmvSettings)transaction.getCustomField("emvSettings");
                if(emvSettings.getQuickChipOption() != null) {
                    config.put("quickChipOption", emvSettings.getQuickChipOption());
                }
                if(emvSettings.getDisableQuickChip() != null){
                    config.put("disableQuickChip", emvSettings.getDisableQuickChip());
                }
                if(emvSettings.getAccessiblePINPad() != null){
                    config.put("isAccessiblePINPad",emvSettings.getAccessiblePINPad());
                }
            }
        }catch(Exception  ex) {

        }

        return config;
    }

    /**
     * A second call only logs a warning and then runs again. status must be EXECUTING before the
     * reader is driven, because cancel sends reader cancel commands only in that state.
     * currentAction keeps the startEmv action reachable by the parent class.
     */
    @Override
    public void execute() {
        log.warnIf(status != ActionStatus.IDLE, "Executing a second time?  Status is " + status);
        status = ActionStatus.EXECUTING;
        currentAction = startEmv();
        currentAction.execute();
    }

    /**
     * Kicks off the workflow by executing "startEmv" on the card reader.
     */
    protected BBPOSDeviceWorkflowAction startEmv() {
        // Registers handlers for each reader callback that can follow startEmv: amount request,
        // application selection, card result, PIN entry, online processing, final confirmation,
        // batch data and the transaction result. Most of these are the shared listener fields
        // defined below.
        log.warnIf(configuration == null, "Config is null but shouldn't be possible");
        log.debugWithParams("Start EMV", "config", this.configuration);
        return new BBPOSDeviceWorkflowAction("startEmv", configuration)
            .onUnanticipatedError(unanticipatedErrorListener)

            .onCompletionEvent("onRequestTerminalTime", BBPOSDeviceDefaultEventListeners.shouldntHappenEventListener)

            .onCompletionEvent("onRequestSetAmount", new GenericEventListener() {
                @Override
                public void onEvent() {
                    // setAmount() builds the next step, and proceed, inherited from EMVWorkflow,
                    // is then left to run it from nextAction.
                    nextAction = setAmount();
                    proceed();
                }
            })

            .onCompletionEvent("onRequestFinalConfirm", this.onRequestFinalConfirmHandler)
            .onNotificationEvent("onReturnAmountConfirmResult", new GenericEventListenerWithParam<Boolean>() {
                @Override
                public void onEvent(Boolean param) {
                    // During startEmv a rejected amount is only logged. The setAmount action
                    // instead calls onUserCancelled for the same event.
                    if (!param) {
                        //cancelled
                        log.debug("User cancelled transaction on PIN pad");
                    }
                }
            })
            .onNotificationEvent("onRequestDisplayText", onRequestDisplayTextHandler)

            .onNotificationEvent("onReturnAmount", new GenericEventListenerWithParam<Hashtable<String, String>>() {
                @Override
                public void onEvent(Hashtable<String, String> hashtable) {
                    // Logged as an error and otherwise ignored.
                    log.error("onReturnAmount Not implemented");
                }
            })

            .onNotificationEvent("onWaitingForCard", new GenericEventListenerWithParam<BBDeviceController.CheckCardMode>() {
                @Override
                public void onEvent(BBDeviceController.CheckCardMode mode) {
                    //If swipe mode only and fallback to swipe is allowed, update the transaction
                    if(mode == BBDeviceController.CheckCardMode.SWIPE && BBPOSUtilities.getCheckCardMode(getEnabledInterfaces()) != BBDeviceController.CheckCardMode.SWIPE) {
                        if(transaction instanceof AnyPayEmvTransaction) {
                            ((EmvTransaction) transaction).fallbackToSwipe();
                        }
                    }
                    // Every waiting-for-card mode, swipe or not, is forwarded as a friendly
                    // message.
                    fireNotificationEvent(BBPOSUtilities.translateBBPOSMessageToFriendlyMessage(mode));
                }
            })

            .onNotificationEvent("onRequestPinEntry", onRequestPinEntryHandler)

            .onNotificationEvent("onReturnPinEntryResult", onReturnPinEntryResultHandler)

            .onCompletionEvent("onReturnCheckCardResult", onReturnCheckCardResultHandler)

            .onNotificationEvent("onRequestOnlineProcess", onRequestOnlineProcessHandler)


            .onCompletionEvent("onRequestSelectApplication", selectedApplicationRequiredListener)

            .onCompletionEvent("onReturnCancelCheckCardResult", new GenericEventListenerWithParam<Boolean>() {
                @Override
                public void onEvent(Boolean cancelled) {
                    // A false result is ignored here; only a confirmed cancel fails the
                    // transaction with userCancelled.
                    if (cancelled) {
                        fireTransactionFailed(CommonErrors.userCancelled);
                    }
                }
            })

            .onNotificationEvent("onReturnBatchData", onReturnBatchDataListener)

            .onCompletionEvent("onReturnTransactionResult", onReturnTransactionResultHandler);
    }

    /**
     * Builds the "setAmount" workflow step that sends the transaction amount and currency to the card reader.
     */
    public BBPOSDeviceWorkflowAction setAmount() {
        // Uses the numeric currency code that the constructor stored in configuration.
        String currencyCode = configuration.get("currencyCode").toString();
        Object currencyCharacters = configuration.get("currencyCharacters");

        // Get the correct currency code and currency characters for the transaction.
        if (TextUtils.isEmpty(transaction.getCurrency())) {
            throw new IllegalStateException("Transaction currency must be set.");
        }else if(currencyCharacters ==null) {
            Currency currency = Currency.getInstance(transaction.getCurrency());
            currencyCharacters = BBPosDeviceHelper.getCurrencyCharacters(transaction.getCurrency());
        }

        Hashtable<String, Object> setAmountConfig = new Hashtable<String, Object>();
        setAmountConfig.put("currencyCode", currencyCode);
        setAmountConfig.put("currencyCharacters", currencyCharacters);
        // The amount goes to the reader as the string produced by convertTo(String.class).
        setAmountConfig.put("amount", transaction.getTotalAmount().convertTo(String.class));
        setAmountConfig.put("transactionType",
            (transaction.getTransactionType() == TransactionType.REFUND)?
                    BBDeviceController.TransactionType.REFUND:
                    BBDeviceController.TransactionType.GOODS);

        // Extends the startEmv handler set with account selection and PIN asterisk display, so
        // that PIN entry and debit account selection reached from this step are handled.
        return new BBPOSDeviceWorkflowAction("setAmount", setAmountConfig)
        .onNotificationEvent("onReturnAmountConfirmResult", new GenericEventListenerWithParam<Boolean>() {
            @Override
            public void onEvent(Boolean param) {
                // A rejected amount calls the onUserCancelled hook, which does nothing unless
                // overridden; the transaction is not failed here.
                if (!param) {
                    //cancelled
                    onUserCancelled();
                }
            }
        })
        .onUnanticipatedError(
            unanticipatedErrorListener
        )
        .onNotificationEvent(
            "onRequestPinEntry",
            onRequestPinEntryHandler
        )
        .onNotificationEvent(
            "onReturnPinEntryResult",
            onReturnPinEntryResultHandler
        )
        .onCompletionEvent("onReturnCheckCardResult", onReturnCheckCardResultHandler)
        .onNotificationEvent("onRequestDisplayText", onRequestDisplayTextHandler)
        .onCompletionEvent("onRequestFinalConfirm", this.onRequestFinalConfirmHandler)
        .onNotificationEvent("onReturnAccountSelectionResult", this.onReturnAccountSelectionResultHandler)
        .onNotificationEvent("onRequestOnlineProcess", onRequestOnlineProcessHandler)
        .onNotificationEvent("onWaitingForCard", new GenericEventListenerWithParam<BBDeviceController.CheckCardMode>() {
            @Override
            public void onEvent(BBDeviceController.CheckCardMode mode) {

                //If swipe mode only and fallback to swipe is allowed, update the transaction
                if(mode == BBDeviceController.CheckCardMode.SWIPE &&
                        BBPOSUtilities.getCheckCardMode(getEnabledInterfaces()) != BBDeviceController.CheckCardMode.SWIPE) {
                    if(transaction instanceof AnyPayEmvTransaction) {
                        ((EmvTransaction) transaction).fallbackToSwipe();
                    }
                }

                fireNotificationEvent(BBPOSUtilities.translateBBPOSMessageToFriendlyMessage(mode));
            }
        })
        .onCompletionEvent("onRequestSelectApplication", selectedApplicationRequiredListener)
        .onNotificationEvent("onReturnBatchData", onReturnBatchDataListener)
        .onCompletionEvent("onReturnCancelCheckCardResult", new GenericEventListenerWithParam<Boolean>() {
            @Override
            public void onEvent(Boolean cancelled) {
                if(cancelled) {
                    fireTransactionFailed(CommonErrors.userCancelled);
                }
            }
        })
        .onNotificationEvent("onRequestDisplayAsterisk", new GenericEventListenerWithParam<Integer>() {
            @Override
            public void onEvent(Integer length) {
                // Builds a string of length NUL characters and replaces each with '*'. For
                // example, length 4 gives "****", which is used as both the message text and the
                // detail. A null length fails on unboxing.
                fireNotificationEvent(new MeaningfulMessage("onRequestDisplayAsterisk", new String(new char[length]).replace("\0", "*"), new String(new char[length]).replace("\0", "*")));

            }
        })
        .onCompletionEvent("onReturnTransactionResult", this.onReturnTransactionResultHandler);
    }

    /**
     * Initiates the "selectApplication" workflow step.
     *
     * @param applicationIndex
     *   The application index to send to the card reader.
     * @return
     *  The BBPOS device workflow action object to be returned to the main workflow action execution method.
     */
    public BBPOSDeviceWorkflowAction selectApplication(int applicationIndex) {
        // Sends the chosen application index as the command's only parameter. After selection the
        // reader may ask for the amount, so onRequestSetAmount chains to setAmount as it does in
        // startEmv.
        return new BBPOSDeviceWorkflowAction("selectApplication", applicationIndex)
            .onNotificationEvent("onRequestPinEntry", onRequestPinEntryHandler)

            .onNotificationEvent("onReturnPinEntryResult", onReturnPinEntryResultHandler)

            .onCompletionEvent("onRequestFinalConfirm", onRequestFinalConfirmHandler)

            .onNotificationEvent("onRequestDisplayText", onRequestDisplayTextHandler)

            .onNotificationEvent("onRequestOnlineProcess", onRequestOnlineProcessHandler)

            .onNotificationEvent("onReturnBatchData", onReturnBatchDataListener)

            .onCompletionEvent("onReturnTransactionResult", onReturnTransactionResultHandler)

            .onCompletionEvent("onRequestSetAmount", new GenericEventListener() {
                @Override
                public void onEvent() {
                    nextAction = setAmount();
                    proceed();
                }
            });
    }

    /**
     * Package-private hook, reached only from setAmount's amount-confirm rejection. Subclasses in
     * this package can override it.
     */
    void onUserCancelled() {
        //does nothing by default
    }

    /**
     * Initiates the "enableAccountSelection" workflow step for use when selecting an account type for a card transaction.
     *
     * @return
     *  The BBPOS device workflow action object to be returned to the main workflow action execution method.
     */
    public BBPOSDeviceWorkflowAction selectAccountForDebit() {
        Hashtable<String, Object> data = new Hashtable<String, Object>();
        data.put("selectionTimeout", 60);
        data.put("numberOfAccountTypes", 2);

        return new BBPOSDeviceWorkflowAction("enableAccountSelection", data)
        .onNotificationEvent("onReturnEnableAccountSelectionResult", new GenericEventListenerWithParam<Boolean>() {
            @Override
            public void onEvent(Boolean param) {

            }
        })
        .onCompletionEvent("onReturnAccountSelectionResult", this.onReturnAccountSelectionResultHandler);
    }

    /**
     * Sends startPinEntry with an empty parameter table. It also listens for account selection,
     * because onReturnPinEntryResultHandler can start account selection for a PIN debit card while
     * this action is current.
     */
    public BBPOSDeviceWorkflowAction startPinEntry() {
        Hashtable<String, Object> data = new Hashtable<String, Object>();

        return new BBPOSDeviceWorkflowAction("startPinEntry", data)
                .onNotificationEvent("onRequestPinEntry", onRequestPinEntryHandler)
                .onNotificationEvent("onReturnPinEntryResult", onReturnPinEntryResultHandler)
                .onNotificationEvent("onRequestDisplayText", onRequestDisplayTextHandler)
                .onNotificationEvent("onRequestOnlineProcess", onRequestOnlineProcessHandler)
                .onNotificationEvent("onReturnBatchData", onReturnBatchDataListener)
                .onCompletionEvent("onReturnTransactionResult", onReturnTransactionResultHandler)
                .onNotificationEvent("onReturnEnableAccountSelectionResult", new GenericEventListenerWithParam<Boolean>() {
                    @Override
                    public void onEvent(Boolean param) {

                    }
                })
                .onNotificationEvent("onRequestDisplayAsterisk", new GenericEventListenerWithParam<Integer>() {
                    @Override
                    public void onEvent(Integer length) {
                        fireNotificationEvent(new MeaningfulMessage("onRequestDisplayAsterisk", new String(new char[length]).replace("\0", "*"), new String(new char[length]).replace("\0", "*")));
                    }
                })
                .onCompletionEvent("onReturnAccountSelectionResult", this.onReturnAccountSelectionResultHandler);
    }

    @Override
    public void cancel() {
        // Only an EXECUTING workflow sends a reader cancel. Any other status logs a warning and
        // falls through to super.cancel.
        if(status != ActionStatus.EXECUTING || status == ActionStatus.PAUSED) {
            log.warning("Workflow is " + status.toString() + " and cannot be cancelled.  Ignoring cancellation.");
        } else {
            log.debug("Cancelling BBPOSDeviceTransactionWorkflow (which is currently " + status.toString() + ")");
            // The dispatcher's last event shows which reader prompt is open, so the matching
            // cancel call is chosen from it. An empty value sends no reader command and leaves
            // status unchanged.
            String lastEvent = BBPOSDeviceEventDispatch.getInstance().getLastEvent();
            if(!TextUtils.isEmpty(lastEvent)) {
                // Set before the cancel command is sent, so isCancellable returns false while the
                // cancel is in flight.
                status = ActionStatus.INTERRUPTED;
                switch(lastEvent){
                    case "onWaitingForCard":
                        // Cancelling the card wait runs as its own action. A true result fails the
                        // transaction as userCancelled, a false one only logs, and an error during
                        // the cancel fails the transaction with that error.
                        new BBPOSDeviceWorkflowAction("cancelCheckCard")
                            .onUnanticipatedError(new MeaningfulErrorListener() {
                                @Override
                                public void onError(MeaningfulError error) {
                                    log.warning("An unanticipated error happened trying to cancel the transaction.");
                                    log.error(error.getMessage());
                                    fireTransactionFailed(error);

                                }
                            })
                            .onCompletionEvent(
                                "onReturnCancelCheckCardResult",
                                new GenericEventListenerWithParam<Boolean>() {
                                    @Override
                                    public void onEvent(Boolean result) {
                                        log.warnIf(!result, "cancelCheckCard failed");
                                        if(result) {
                                            fireTransactionFailed(CommonErrors.userCancelled);
                                        }
                                    }
                                }
                            )
                            .execute();
                        break;
                    case "onRequestSelectApplication":
                        // These cases call the controller directly and register no handler here,
                        // so any answer from the reader is left to the handlers already
                        // registered.
                        log.debug("Sending cancelSelectApplication directly to controller.");
                        BBPOSDeviceEventDispatch.getController().cancelSelectApplication();
                        break;
                    case "onRequestSetAmount":
                        log.debug("Sending cancelSetAmount directly to controller.");
                        BBPOSDeviceEventDispatch.getController().cancelSetAmount();
                        break;
                    case "onRequestPinEntry":
                        log.debug("Sending cancelPinEntry directly to controller.");
                        BBPOSDeviceEventDispatch.getController().cancelPinEntry();
                        break;
                    case "startGetPhoneNumber":
                        log.debug("Sending cancelGetPhoneNumber directly to controller.");
                        BBPOSDeviceEventDispatch.getController().cancelGetPhoneNumber();
                    break;
                    case "onRequestFinalConfirm":
                        log.debug("Sending sendFinalConfirmResult directly to controller.");
                        // Answers the pending final confirmation with false.
                        BBPOSDeviceEventDispatch.getController().sendFinalConfirmResult(false);
                        break;
                    case "onRequestOnlineProcess":
                        log.debug("Sending null directly to controller.");
                        // A null online result is the same value this class sends elsewhere to
                        // abandon online processing.
                        BBPOSDeviceEventDispatch.getController().sendOnlineProcessResult(null);
                        break;
                    case "onRequestDisplayLEDIndicator":
                        log.debug("onRequestDisplayLEDIndicator.");
                        // Here cancelCheckCard goes straight to the controller, unlike the
                        // onWaitingForCard and default cases, which wrap it in an action with
                        // result handling.
                        BBPOSDeviceEventDispatch.getController().cancelCheckCard();
                        break;
                    default:
                        log.debug("Calling cancelCheckCard api");
                        // Any other last event falls back to the same wrapped cancelCheckCard used
                        // for onWaitingForCard.
                        new BBPOSDeviceWorkflowAction("cancelCheckCard")
                            .onUnanticipatedError(new MeaningfulErrorListener() {
                                @Override
                                public void onError(MeaningfulError error) {
                                    log.warning("An unanticipated error happened trying to cancel the transaction.");
                                    log.error(error.getMessage());
                                    fireTransactionFailed(error);

                                }
                            })
                            .onCompletionEvent(
                                "onReturnCancelCheckCardResult",
                                new GenericEventListenerWithParam<Boolean>() {
                                    @Override
                                    public void onEvent(Boolean result) {
                                        log.warnIf(!result, "cancelCheckCard failed");
                                        if(result) {
                                            fireTransactionFailed(CommonErrors.userCancelled);
                                        }
                                    }
                                }
                            )
                            .execute();
                        break;
                }


            }
        }
        // Runs in every case, including the ignored and no-command ones.
        super.cancel();
    }

    @Override
    public boolean isCancellable() {
        // cancel sets INTERRUPTED and the transaction-result handler sets COMPLETED. Any other
        // status, IDLE included, counts as cancellable.
        return status != ActionStatus.COMPLETED && status != ActionStatus.INTERRUPTED;
    }

    /**
     * A signature, unknown or absent CVM clears the executing flag and may ask for a signature; a
     * PIN CVM goes straight to completion. A signature is requested only for an approved
     * transaction whose current and pending statuses are neither reversal nor decline, and only
     * when signatureCaptureEnabled is set or swipe data exists. For example, an approved chip
     * payment with no CVM, capture disabled and no swipe data reaches fireTransactionComplete.
     */
    protected void verifyCvmAndCompleteTransaction() {
        if(((AnyPayTransaction)transaction).getCardholderVerificationMethod() == CardholderVerificationMethod.SIGNATURE ||
                ((AnyPayTransaction)transaction).getCardholderVerificationMethod() == CardholderVerificationMethod.UNKNOWN ||
                ((AnyPayTransaction)transaction).getCardholderVerificationMethod() == null){

            ((AnyPayTransaction)transaction).setExecuting(false);

            //do not fire fireSignatureRequired, when transaction failed
            if (transaction.isApproved() && !transaction.getCurrentStatus().isReversalOrDeclineStatus() && (transaction.getPendingStatus()== null || !transaction.getPendingStatus().isReversalOrDeclineStatus())) {
                //currently for below conditions we will request for signature
                //1. EMV Swipe
                //2. setting signatureCaptureEnabled is true
                if (Terminal.gacBool("signatureCaptureEnabled", false) || ((AnyPayTransaction)transaction).getEncryptedSwipe() != null) {
                    //verify signature
                    fireSignatureRequired();
                    // Returning here keeps fireTransactionComplete from firing; completion is left
                    // to the signature step.
                    return;
                }
            }
        }
        fireTransactionComplete();
    }

    /**
     * sendOnlineProcessResult is true when the reader is waiting in its online-processing step, so
     * the outcome must be returned to it. It is false on the swipe and PIN-result paths, where the
     * outcome ends the workflow directly.
     */
    private void submitTransaction(final Transaction transaction, final boolean sendOnlineProcessResult) {
        AnyPayTransaction anyPayTransaction = (AnyPayTransaction) transaction;
        // Offline handling applies to sales and refunds with card data when offline mode is forced or there is no connectivity
        if (anyPayTransaction.isAllowOffline() && (transaction.getTransactionType() == TransactionType.SALE
                || transaction.getTransactionType() == TransactionType.REFUND) && (anyPayTransaction.getEncryptedSwipe()
                != null || !TextUtils.isEmpty(anyPayTransaction.getOnlineTransactionEmvPayload()))
                && (Terminal.gacBool("strictOfflineModeEnabled", false)
                || !InternetConnectivity.hasConnectivity())) {
            // For swipes the BIN is the first six characters of the masked PAN. For EMV it is the
            // whole value of the first C4 tag that is at least six characters long, not cut to
            // six.
            String bin = null;
            if (anyPayTransaction.getEncryptedSwipe() != null && !TextUtils.isEmpty(anyPayTransaction.getMaskedPAN())
                    && anyPayTransaction.getMaskedPAN().length() >= 6) {
                bin = anyPayTransaction.getMaskedPAN().substring(0, 6);
            } else if (!TextUtils.isEmpty(anyPayTransaction.getOnlineTransactionEmvPayload())) {
                Iterator<TLV> iterator = TLVParser.parse(anyPayTransaction.getOnlineTransactionEmvPayload()).iterator();
                while (iterator.hasNext()) {
                    TLV tlv = iterator.next();
                    if (tlv.tag.equalsIgnoreCase("C4") && tlv.value.length() >= 6) {
                        bin = tlv.value;
                        break;
                    }
                }
            }
            // A blocked BIN declines the payment locally: both statuses become DECLINED,
            // transmission becomes UNSENT, the offline custom field is set and the record is
            // persisted. A waiting reader receives a fixed online result string; otherwise the
            // failure listener gets an error with code "797079".
            if (!TextUtils.isEmpty(bin) && CustomBinRangeManager.isBINBlocked(bin)) {
                anyPayTransaction.setStatus(TransactionStatus.DECLINED);
                anyPayTransaction.setCurrentStatus(TransactionStatus.DECLINED);
                transaction.setTransmissionStatus(TransmissionStatus.UNSENT);
                // onReturnTransactionResultHandler later checks AP_OFFLINE_TAG to end an offline
                // payment with a declined or deferred failure instead of completing it.
                transaction.addCustomField("AP_OFFLINE_TAG", true);
                transaction.addWarning(new MeaningfulMessage("BIN rejected for Offline mode"));
                transaction.persist();
                if (sendOnlineProcessResult) {
                    BBPOSDeviceCardReaderController.getController().sendOnlineProcessResult("8A023035");
                } else {
                    MeaningfulError e = new MeaningfulError("Transaction", "Transaction Declined",
                            "BIN rejected for Offline transaction");
                    e.errorCode = "797079";
                    transactionFailedListener.onError(e);
                }
                return;
            }
            // A BIN that is not blocked, or that could not be found, defers the payment: it is
            // stored DEFERRED and UNSENT with the offline marker. The reader or the failure
            // listener is then told as above, with a different result string and error code.
            anyPayTransaction.setStatus(TransactionStatus.DEFERRED);
            anyPayTransaction.setCurrentStatus(TransactionStatus.DEFERRED);
            transaction.setTransmissionStatus(TransmissionStatus.UNSENT);
            transaction.addCustomField("AP_OFFLINE_TAG", true);
            transaction.addWarning(new MeaningfulMessage("DEFERRED OFFLINE"));
            transaction.persist();
            if (sendOnlineProcessResult) {
                BBPOSDeviceCardReaderController.getController().sendOnlineProcessResult("8A023030");
            } else {
                MeaningfulError e = new MeaningfulError("OFFLINE MODE", "Deferred Offline",
                        "Transaction processing deferred due to strict offline mode. You can process this transaction when the device is online.");
                e.errorCode = "797078";
                transactionFailedListener.onError(e);
            }
            return;
        }
        transaction.getEndpoint().submitTransaction(transaction, new RequestListener<GatewayResponse>() {
            @Override
            public void onRequestComplete(GatewayResponse response) {
                // The gateway response is applied before either branch, so both the reader result
                // and the CVM check see it.
                transaction.applyGatewayResponse(response);
                if (sendOnlineProcessResult) {
                    String emvPayload = null;
                    try {
                        // If reading the EMV payload throws, null is sent to the reader.
                        emvPayload = response.getEmvPayload();
                    } catch (Exception e) {}
                    BBPOSDeviceCardReaderController.getController().sendOnlineProcessResult(emvPayload);
                } else {
                    verifyCvmAndCompleteTransaction();
                }
            }

            @Override
            public void onRequestFailed(MeaningfulError error) {
                // After a timeout or network error the gateway outcome is unknown. A transaction
                // already SENDING or SENT is suspended with a reversal queued, and cloud mode also
                // marks it FAILED. Other errors are only recorded as warnings. A null error skips
                // both steps and, when the reader is not waiting, reaches the failure listener as
                // null.
                if (error != null) {
                    transaction.addWarning(error);
                }
                if (error != null && !transaction.isSuspended() && error.isTimeoutOrNetworkError()) {
                    if (transaction.getTransmissionStatus() == TransmissionStatus.SENDING
                            || transaction.getTransmissionStatus() == TransmissionStatus.SENT) {
                        transaction.suspend();
                        Housekeeper.getInstance().queueReversal(((AnyPayTransaction) transaction).getId());
                    }
                    if (Terminal.gacStr("terminalMode", "App").equalsIgnoreCase("Cloud")) {
                        ((AnyPayTransaction) transaction).setStatus(TransactionStatus.FAILED);
                        ((AnyPayTransaction) transaction).setCurrentStatus(TransactionStatus.FAILED);
                        transaction.persist();
                        Housekeeper.getInstance().updateTransaction(((AnyPayTransaction) transaction).getId());
                    }
                }
                // A waiting reader gets null as its online result; otherwise the failure listener
                // receives the error.
                if (sendOnlineProcessResult) {
                    BBPOSDeviceCardReaderController.getController().sendOnlineProcessResult(null);
                } else {
                    transactionFailedListener.onError(error);
                }
            }
        });
    }

    /*************  Event Listeners *********
    Shared event listeners used by the workflow actions. They log the event, translate the BBPOS message into a
    friendly error/notification where needed, and call fireTransactionFailed or fireNotificationEvent as appropriate.
     */
    MeaningfulErrorListener unanticipatedErrorListener = new MeaningfulErrorListener() {
        @Override
        public void onError(MeaningfulError error) {
            log.error(error);
            if(transaction.getTransactionType() != TransactionType.VOID && !transaction.isSuspended()) {
                if(transaction.getTransmissionStatus() == TransmissionStatus.SENDING || transaction.getTransmissionStatus() == TransmissionStatus.SENT) {
                    transaction.suspend();
                    Housekeeper.getInstance().queueReversal(((AnyPayTransaction)transaction).getId());
                }
            }
            fireTransactionFailed(error);
        }
    };

    /**
     * Completion handler of the final-confirm step. With ignoreReversals set it returns without
     * failing or completing the transaction. Otherwise it creates a reversal and submits it when
     * it refers to an approved transaction. The remaining branches turn the gateway's decline, any
     * response text, or neither into a failure.
     */
    GenericEventListenerWithParam<String> onReturnReversalDataListener = new GenericEventListenerWithParam<String>() {
        @Override
        public void onEvent(String offlineTransactionPayload) {
            log.warningWithParams("onReturnReversalData", "descriptor", TransactionSequenceState.READER_EVENT.getValue());
            boolean ignoreReversals = Terminal.gacBool("ignoreReversals", false);
            if(ignoreReversals) {
                return;
            }
            // createReversal runs before any check, even when the reversal is not submitted.
            Transaction reversal = transaction.createReversal();

            if(transaction instanceof EmvTransaction){
                ((EmvTransaction)transaction).setOfflineTransactionEmvPayload(offlineTransactionPayload);
            }
            // Submit the reversal when it references a transaction and the transaction was approved
            if(!TextUtils.isEmpty(((AnyPayTransaction)reversal).getRefTransactionId()) && transaction.isApproved()) {
                ((AnyPayTransaction)transaction).setPendingStatus(TransactionStatus.REVERSED);

                // The pending REVERSED status and an attempt count of 1 are set before the
                // reversal is sent. The result handlers below then record whether the attempt
                // completed.
                transaction.addWarning(new MeaningfulMessage(SDKManager.getAppResources().getString(R.string.transactionWarning_gatewayDeclinedButCardApproved_attempreversal)));
                transaction.addCustomField("terminalReversalAttempts",1);

                transaction.getEndpoint().submitTransaction(reversal, new RequestListener<GatewayResponse>() {
                    @Override
                    public void onRequestComplete(GatewayResponse result) {
                        // The reversal's own approval is only logged. On any gateway answer the
                        // sale is marked REVERSED, its pending status is cleared, and the workflow
                        // fails with the sale-reversed error.
                        log.debug("Transaction reversal response: isApproved: " + result.isApproved());
                        transaction.addCustomField("terminalReversalAttemptCompleted", true);
                        ((AnyPayTransaction)transaction).setStatus(TransactionStatus.REVERSED);
                        ((AnyPayTransaction)transaction).setCurrentStatus(TransactionStatus.REVERSED);
                        ((AnyPayTransaction)transaction).setPendingStatus(null);
                        fireTransactionFailed(BBPOSUtilities.translateSaleReversedError("onReturnReversalDataListener"));
                    }

                    @Override
                    public void onRequestFailed(MeaningfulError error) {
                        transaction.addCustomField("terminalReversalAttemptCompleted", false);

                        // On failure the reversal is queued by the transaction's internal id for
                        // the Housekeeper. The gateway's message is appended after a space, so "X"
                        // and "timeout" give "X timeout". A non-empty gateway detail replaces the
                        // translated detail rather than being appended to it.
                        MeaningfulError e = BBPOSUtilities.translateReversalFailureError("onReturnReversalDataListener");
                        if(!TextUtils.isEmpty(error.message)){
                            e.message = e.message + " " + error.message;
                        }
                        if(!TextUtils.isEmpty(error.detail)){
                            e.detail = error.detail + ". Transaction would be attempted for reversal.";
                        }
                        transaction.addWarning(e);

                        Housekeeper.getInstance().queueReversal(transaction.getInternalId());

                        fireTransactionFailed(e);
                    }
                });
            }else if(transaction.getGatewayResponse() != null && !transaction.isApproved() && transaction.getResponseText() != null){
                // When the gateway declined with response text, the approval code becomes the
                // error's message and the response text its detail.
                MeaningfulError e = new MeaningfulError("onReturnReversalDataListener", transaction.getApprovalCode(), transaction.getResponseText());
                fireTransactionFailed(e);
            }else if(transaction.getResponseText() != null && !transaction.isApproved()){
                MeaningfulError e = new MeaningfulError("onReturnReversalDataListener", "Transaction Failed", transaction.getResponseText());
                fireTransactionFailed(e);
            }
            else {
                // With no response text at all, the failure is operationInterrupted.
                MeaningfulError e = new MeaningfulError(CommonErrors.operationInterrupted);
                fireTransactionFailed(e);
            }
        }
    };

    /**
     * Stores the reader's batch data on the terminal response, reusing an existing response so
     * that fields set earlier survive. The batchKsn entry is kept in its own field, and a 4f entry
     * is copied into a 9f06 TLV through appendTLV, so the stored batch data is the reader's data
     * plus any added TLV. The cast means only EmvTransaction instances can be handled here.
     */
    GenericEventListenerWithParam<String> onReturnBatchDataListener = new GenericEventListenerWithParam<String>() {
        @Override
        public void onEvent(String batchData) {
            final EmvTransaction emvTransaction = (EmvTransaction)transaction;
            TerminalResponse terminalResponse = emvTransaction.getTerminalResponse();;
            if (terminalResponse == null) {
                terminalResponse = new TerminalResponse();
            }

            // Tags come back as map keys and are matched here by exact, case-sensitive string
            // comparison.
            Map<String, String> tags = BBDeviceController.decodeTlv(batchData);

            String newBatchData = batchData;
            for (Iterator<Map.Entry<String, String>> it = tags.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, String> entry = it.next();
                String tag = entry.getKey();
                String tagValue = entry.getValue();
                if (tag.equals("batchKsn")) {
                    // offline data KSN
                    terminalResponse.batchDataKsn = tagValue;
                } else if(tag.equals("4f")) {
                    // 4f returned as a TLV, need to add it to 9f06 tag
                    newBatchData = BBPosDeviceHelper.appendTLV(newBatchData, "9f06", tagValue);
                }
            }
            terminalResponse.batchData = newBatchData;
            // No online EMV payload at this point only produces a log line; processing continues
            // the same way.
            if(emvTransaction.getOnlineTransactionEmvPayload() == null){
                log.debug("Offline transaction detected");
            }
            emvTransaction.applyTerminalResponse(terminalResponse);
        }
    };

    /**
     * Handles the reader's final result for the workflow. It fills the terminal response, marks
     * the workflow COMPLETED and then picks one outcome: failure for a MeaningfulError detail, an
     * offline failure for payments marked AP_OFFLINE_TAG, the CVM check for an approved result, or
     * plain completion for the rest.
     */
    GenericEventListenerWithParam<BBDeviceController.TransactionResult> onReturnTransactionResultHandler = new GenericEventListenerWithParam<BBDeviceController.TransactionResult>() {
        @Override
        public void onEvent(BBDeviceController.TransactionResult result) {
            final EmvTransaction emvTransaction = (EmvTransaction)transaction;
            boolean gatewayApproved = false;
            if (emvTransaction.getGatewayResponse() != null) {
                gatewayApproved = emvTransaction.isApproved();
            }
            TerminalResponse terminalResponse = null;
            if (emvTransaction.getTerminalResponse() != null) {
                terminalResponse = emvTransaction.getTerminalResponse();
            }
            else {
                terminalResponse = new TerminalResponse();
            }

            terminalResponse.status = result.toString();
            // A detail set earlier, such as an error, is kept; only a missing detail is filled
            // from the result.
            if (terminalResponse.detail == null) {
                terminalResponse.detail = BBPOSUtilities.translateBBPOSMessageToFriendlyMessage(result);
            }

            log.debugWithParams(
                    "Transaction Result: " + terminalResponse.status + "-" + terminalResponse.detail,
                    "descriptor",TransactionSequenceState.READER_TRANSACTION_RESULT.getValue());


            // approved is reset first, so a reused terminal response cannot stay approved from
            // earlier; only APPROVED sets it.
            terminalResponse.approved = false;
            switch (result) {
                case APPROVED:
                    terminalResponse.approved = true;
                    // Card approved but gateway declined only raises a warning, and the flow
                    // continues.
                    if (emvTransaction.getGatewayResponse() != null && !emvTransaction.getGatewayResponse().isApproved()) {
                        //if gateway response was not approved, give a huge warning notification to customer, but allow app to continue
                        emvTransaction.raiseWarning(new MeaningfulMessage(SDKManager.getAppResources().getString(R.string.transactionWarning_gatewayDeclinedButCardApproved)));
                    }
                    break;

                case CANCELED:
                case CANCELED_OR_TIMEOUT:
                case TIMEOUT:
                    // CANCELED, CANCELED_OR_TIMEOUT and TIMEOUT cancel the transaction once. Other
                    // results, such as DECLINED, change nothing here.
                    if(!transaction.isCancelled()){
                        transaction.cancel();
                    }
                    break;
            }

            emvTransaction.applyTerminalResponse(terminalResponse);
            status = ActionStatus.COMPLETED;

            // Failure fires first. When the gateway had approved, the transaction is then
            // suspended and a reversal queued so the approval can be undone.
            if(emvTransaction.getTerminalResponse().detail instanceof MeaningfulError){
                fireTransactionFailed((MeaningfulError)emvTransaction.getTerminalResponse().detail);

                if(emvTransaction.getTransmissionStatus() != TransmissionStatus.COMPLETED || emvTransaction.getTransmissionStatus() != TransmissionStatus.UNSENT){
                    if (emvTransaction.getGatewayResponse() != null && emvTransaction.getGatewayResponse().isApproved()) {
                        transaction.suspend();
                        Housekeeper.getInstance().queueReversal(((AnyPayTransaction)emvTransaction).getId());
                    }
                }
            } else{
                //Offline transactions end with a failure that tells whether they were declined or deferred.
                if(emvTransaction.getCustomFields().containsKey("AP_OFFLINE_TAG")){
                    // Declined is the default. A current status of DEFERRED, set by
                    // submitTransaction, switches to the deferred error with code "797078".
                    MeaningfulError e = new MeaningfulError("Transaction","Transaction Declined","BIN rejected for Offline transaction");
                    e.errorCode = "797079";
                    if(emvTransaction.getCurrentStatus() == TransactionStatus.DEFERRED){
                        e = new MeaningfulError("OFFLINE MODE", "Deferred Offline", "Transaction processing deferred due to strict offline mode. You can process this transaction when the device is online.");
                        e.errorCode = "797078";
                    }
                    fireTransactionFailed(e);
                    return;
                }
                //Terminal Response Approved
                if(emvTransaction.isApproved() && result != BBDeviceController.TransactionResult.DECLINED) {
                    verifyCvmAndCompleteTransaction();
                } else {
                    fireTransactionComplete();
                }
            }
        }
    };

    /**
     * Always confirms with true on the reader. It runs as a separate action that is not stored in
     * currentAction, and either the reversal data or the transaction result completes it.
     */
    GenericEventListener onRequestFinalConfirmHandler = new GenericEventListener() {
        @Override
        public void onEvent() {
            log.trace();
            new BBPOSDeviceWorkflowAction("sendFinalConfirmResult", true)
                    .onUnanticipatedError(
                            unanticipatedErrorListener
                    )
                    .onNotificationEvent(
                            "onReturnBatchData",
                            onReturnBatchDataListener
                    )
                    .onNotificationEvent("onReturnAccountSelectionResult", onReturnAccountSelectionResultHandler)
                    .onNotificationEvent("onRequestOnlineProcess", onRequestOnlineProcessHandler)
                    .onNotificationEvent("onRequestDisplayText", onRequestDisplayTextHandler)
                    .onCompletionEvent(
                            "onReturnReversalData",
                            onReturnReversalDataListener
                    )
                    .onCompletionEvent(
                            "onReturnTransactionResult",
                            onReturnTransactionResultHandler
                    )

                    .execute();
        }
    };

    /**
     * A SMARTPOS PIN source uses the secure PIN listener when one is set and the reader supports
     * SCRP. The && order means getDevice is reached only after the first two conditions hold.
     * Otherwise the CVM is recorded as PIN.
     */
    GenericEventListenerWithParam<BBDeviceController.PinEntrySource> onRequestPinEntryHandler = new GenericEventListenerWithParam<BBDeviceController.PinEntrySource>() {
        @Override
        public void onEvent(BBDeviceController.PinEntrySource param) {
            log.trace("PinEntrySource", param.toString());
            if ((param == BBDeviceController.PinEntrySource.SMARTPOS) && (securePINEntryRequiredListener != null) && getDevice().isSCRPSupported()) {
                securePINEntryRequiredListener.onEvent();
            }
            else {
                ((CardTransaction)transaction).setCardholderVerificationMethod(CardholderVerificationMethod.PIN);
            }
        }
    };

    /**
     * Records the PIN CVM first and then sets its detail from the result on that same object.
     * CANCEL and TIMEOUT end the handler early, while BYPASS and SUCCESS go on to account
     * selection or submission. SUCCESS also stores the encrypted PIN block and KSN when present.
     */
    GenericEventListenerWithTwoParams<BBDeviceController.PinEntryResult, Hashtable<String, String>> onReturnPinEntryResultHandler = new GenericEventListenerWithTwoParams<BBDeviceController.PinEntryResult, Hashtable<String, String>>() {
        @Override
        public void onEvent(BBDeviceController.PinEntryResult result, Hashtable<String, String> decodeData) {
            log.debugWithParams("PIN Entry Result", "Hashtable", decodeData);
            CardholderVerificationMethod cvm = CardholderVerificationMethod.PIN;
            CardTransaction cardTransaction = ((CardTransaction)transaction);
            cardTransaction.setCardholderVerificationMethod(cvm);
            if (result == BBDeviceController.PinEntryResult.BYPASS) {
                cvm.detail = "BYPASS";
            }
            else if(result == BBDeviceController.PinEntryResult.CANCEL){
                cvm.detail = "USER CANCELLED";
                // CANCEL fails the transaction immediately. TIMEOUT only cancels it and raises no
                // failure here. Neither goes on to account selection or submission.
                cardTransaction.cancel();
                fireTransactionFailed(CommonErrors.userCancelled);
                return;
            }
            else if(result == BBDeviceController.PinEntryResult.TIMEOUT){
                cvm.detail = "PIN TIMEOUT";
                cardTransaction.cancel();
                return;
            }
            else {
                cvm.detail = "SUCCESS";
                if (decodeData.containsKey("epb"))
                    cardTransaction.setEPB(decodeData.get("epb"));
                if (decodeData.containsKey("ksn")) {
                    cardTransaction.setEPBKsn(decodeData.get("ksn"));
                }
            }

            EnumSet<CardInterface> availableInterfaces = getDevice().getCardInterfaces();

            try {
                // A fresh instance of the connected reader's class supplies the interfaces in
                // place of the connected device's. If instantiation fails, the connected device's
                // set is kept.
                availableInterfaces = ((BBPOSDevice)getDevice().getClass().newInstance()).getCardInterfaces();
            }
            catch (Exception exc) {
                log.error(exc.toString());
            }

            // A PIN debit card on a reader with a PIN pad and no CHECKING or SAVINGS account yet
            // starts account selection directly on the controller; the answer arrives through the
            // account-selection handler registered on the current action. Otherwise, transactions
            // without swipe data are submitted only when they hold an online or offline EMV
            // payload, and swipes are always submitted, both with the reader not waiting.
            if(CustomBinRangeManager.isPinDebitCard(cardTransaction.getMaskedPAN()) &&
                    availableInterfaces.contains(CardInterface.PINPAD) &&
                    cardTransaction.getAccountType() != AccountType.CHECKING
                    && cardTransaction.getAccountType() != AccountType.SAVINGS) {
                Hashtable<String, Object> config = new Hashtable<String, Object>();
                config.put("selectionTimeout", 60);
                config.put("numberOfAccountTypes", 2);
                BBPOSDeviceCardReaderController.getController().enableAccountSelection(config);
            }
            else if(((SwipeTransaction)cardTransaction).getEncryptedSwipe() == null){
                EmvTransaction emvTrans = (EmvTransaction)cardTransaction;
                if(emvTrans.getOnlineTransactionEmvPayload() != null || emvTrans.getOfflineTransactionEmvPayload() != null){
                    submitTransaction(cardTransaction, false);
                }
            }
            else {
                submitTransaction(cardTransaction, false);
            }
            // The friendly message for the PIN result is sent in every case that reaches here,
            // after any submission or account selection has started.
            fireNotificationEvent(BBPOSUtilities.translateBBPOSMessageToFriendlyMessage(result));
        }
    };

    /**
     * Reader code 1 maps to CHECKING, 2 to SAVINGS and anything else to OTHER. A null accountType
     * with SUCCESS fails on unboxing.
     */
    GenericEventListenerWithTwoParams<BBDeviceController.AccountSelectionResult, Integer> onReturnAccountSelectionResultHandler = new GenericEventListenerWithTwoParams<BBDeviceController.AccountSelectionResult, Integer>() {
        @Override
        public void onEvent(BBDeviceController.AccountSelectionResult result, Integer accountType) {
            if(result == BBDeviceController.AccountSelectionResult.SUCCESS)
            {
                if (accountType == 1) {
                    ((CardTransaction)transaction).setAccountType(AccountType.CHECKING);
                }
                else if (accountType == 2) {
                    ((CardTransaction)transaction).setAccountType(AccountType.SAVINGS);
                }
                else {
                    ((CardTransaction)transaction).setAccountType(AccountType.OTHER);
                }

                // A transaction lacking either a PIN block or swipe data is handled as EMV. It is
                // submitted with the reader waiting if it has an online payload, or fails as
                // operationInterrupted if not. With both present, the swipe PIN debit is submitted
                // and its outcome ends the workflow.
                if(((CardTransaction)transaction).getEPB() == null || ((SwipeTransaction)transaction).getEncryptedSwipe() == null){
                    if(!TextUtils.isEmpty(((EmvTransaction)transaction).getOnlineTransactionEmvPayload())){
                        submitTransaction(transaction, true);
                        return;
                    }else{
                        fireTransactionFailed(new MeaningfulError(CommonErrors.operationInterrupted));
                        return;
                    }
                }

                submitTransaction(transaction, false);
            }
            else
            {
                // After a failed or cancelled selection, a reader waiting in online processing
                // gets null; otherwise the transaction fails as operationInterrupted.
                log.debug("Account selection failed: " + result.toString());
                if(!TextUtils.isEmpty(((EmvTransaction)transaction).getOnlineTransactionEmvPayload())) {
                    BBPOSDeviceCardReaderController.getController().sendOnlineProcessResult(null);
                    return;
                }
                fireTransactionFailed(new MeaningfulError(CommonErrors.operationInterrupted));
            }
        }
    };

    /**
     * Called when the reader needs the gateway. It shows a wait message and returns null to the
     * reader if the transaction was cancelled. Otherwise it stores the TLV payload and either
     * starts debit account selection or submits with the reader waiting for the result.
     */
    GenericEventListenerWithParam<String> onRequestOnlineProcessHandler = new GenericEventListenerWithParam<String>() {
        @Override
        public void onEvent(String tlvData) {
            log.trace("TLV", tlvData);
            fireNotificationEvent(new MeaningfulMessage("onRequestOnlineProcess", "Please Wait"));
            final EmvTransaction emvTransaction = (EmvTransaction)transaction;
            if(emvTransaction.isCancelled()){
                BBPOSDeviceCardReaderController.getController().sendOnlineProcessResult(null);
                return;
            }
            emvTransaction.setOnlineTransactionEmvPayload(tlvData);
            String maskedPAN = null;

            // The first C4 tag's value is taken as the masked PAN. Without one, account selection
            // is never offered.
            for(TLV tlv : TLVParser.parse(tlvData)) {
                if (tlv.tag.equalsIgnoreCase("C4")) {
                    maskedPAN = tlv.value;
                    break;
                }
            }

            boolean isAcceptableCardNumber = false;
            if (!TextUtils.isEmpty(maskedPAN)) {
                // Account selection is considered only when the reader allows it and the masked
                // PAN is a PIN debit card. An account already chosen as CHECKING or SAVINGS skips
                // it.
                if (getDevice().isAccountSelectionAllowed()) {
                    isAcceptableCardNumber = CustomBinRangeManager.isPinDebitCard(maskedPAN);
                }
            }

            if (isAcceptableCardNumber && emvTransaction.getAccountType() != AccountType.CHECKING && emvTransaction.getAccountType() != AccountType.SAVINGS) {
                Hashtable<String, Object> config = new Hashtable<String, Object>();
                config.put("selectionTimeout", 60);
                config.put("numberOfAccountTypes", 2);
                // The online payload is already stored, so the account-selection handler can later
                // submit this transaction with the reader waiting.
                BBPOSDeviceCardReaderController.getController().enableAccountSelection(config);
            }else{
                submitTransaction(emvTransaction, true);
            }
        }
    };

    /**
     * Handles the card read result. A cancelled transaction sends null to the reader; otherwise
     * the card data is stored as the encrypted swipe. Missing encrypted track 2 fails the
     * transaction unless the endpoint allows MSR without it. A PIN debit card starts PIN entry
     * when the reader has a PIN pad or supports SCRP and fails otherwise; other cards are
     * submitted with the reader not waiting.
     */
    GenericEventListenerWithTwoParams<BBDeviceController.CheckCardResult, Hashtable<String, String>> onReturnCheckCardResultHandler = new
        GenericEventListenerWithTwoParams<BBDeviceController.CheckCardResult, Hashtable<String, String>>() {
        @Override
        public void onEvent(BBDeviceController.CheckCardResult result, Hashtable<String, String> cardData) {
            final SwipeTransaction swipeTransaction = (SwipeTransaction)transaction;
            if(swipeTransaction.isCancelled()){
                BBPOSDeviceCardReaderController.getController().sendOnlineProcessResult(null);
                return;
            }
            swipeTransaction.setEncryptedSwipe(cardData);
            if(TextUtils.isEmpty(((AnyPayTransaction)swipeTransaction).getEncryptedTrack2Data()) && !swipeTransaction.getEndpoint().allowMSRWithoutTrack2()){
                MeaningfulError error = new MeaningfulError("MSR Track 2", "Missing Track 2", "Could not read Track 2 data. Please try again.");
                transactionFailedListener.onError(error);
                return;
            }
            if(CustomBinRangeManager.isPinDebitCard(swipeTransaction.getMaskedPAN())){
                // The current maskedPAN which is derived from Encrypted Track2 matches the service code to be PIN Enabled,
                // But this maskedPAN may wrong in case of mismatch between plain text maskedpan and (encrypted track2 data) maskedpanMSR
                // If any trouble with toggling cases for PIN, is observed. Consider to find PIN_ENABLED from Plain text maskedPan in below.
                log.info("Card service code indicates PIN required");

                EnumSet<CardInterface> availableInterfaces = getDevice().getCardInterfaces();

                try {
                    // As in the PIN result handler, a fresh instance of the reader class supplies
                    // the interfaces, falling back to the connected device's set on failure.
                    availableInterfaces = ((BBPOSDevice)getDevice().getClass().newInstance()).getCardInterfaces();
                }
                catch (Exception exc) {
                    log.error(exc.toString());
                }

                if(availableInterfaces.contains(CardInterface.PINPAD) || getDevice().isSCRPSupported()){
                    // Held as the current action, so cancelling the workflow also ends the PIN entry
                    currentAction = startPinEntry();
                    currentAction.execute();
                }else{
                    transactionFailedListener.onError(CommonErrors.Devices.cardReaderDoesNotSupportPinEntry);
                }
            }else{
                submitTransaction(swipeTransaction, false);
            }
        }
    };

    /**
     * Forwards every display text as a friendly message.
     */
    GenericEventListenerWithParam<BBDeviceController.DisplayText> onRequestDisplayTextHandler = new GenericEventListenerWithParam<BBDeviceController.DisplayText>() {
        @Override
        public void onEvent(BBDeviceController.DisplayText text) {
            // Fall back to swipe when the card has no EMV applications
            if (text == BBDeviceController.DisplayText.NO_EMV_APPS || text == BBDeviceController.DisplayText.CTL_NO_EMV_APPS) {
                ((EmvTransaction) transaction).fallbackToSwipe();
            }

            // Sent after any fallback has been recorded, so the notification follows the
            // transaction update.
            fireNotificationEvent(BBPOSUtilities.translateBBPOSMessageToFriendlyMessage(text));
        }
    };
}
