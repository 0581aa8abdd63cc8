package com.dorvarex.android.sdk.devices;

import com.dorvarex.android.sdk.GenericEventListener;
import com.dorvarex.android.sdk.LogStream;
import com.dorvarex.android.sdk.MeaningfulError;
import com.dorvarex.android.sdk.MeaningfulErrorListener;
import com.dorvarex.android.sdk.MeaningfulMessage;
import com.dorvarex.android.sdk.MeaningfulMessageListener;
import com.dorvarex.android.sdk.endpoints.AnyPayTransaction;
import com.dorvarex.android.sdk.logging.TransactionSequenceState;
import com.dorvarex.android.sdk.transactions.Transaction;
import com.dorvarex.android.sdk.transactions.listener.TransactionListener;

/**
 * EMV transaction workflow handler containing the core elements for a
 * reader-based workflow.
 *
 */
public abstract class TransactionWorkflow extends Workflow {

    /**
     * Starts IDLE. The only place shown that changes it is fireTransactionComplete, which sets
     * COMPLETED.
     */
    protected ActionStatus status = ActionStatus.IDLE;
    protected GenericEventListener signatureRequiredListener;
    protected MeaningfulMessageListener notificationEventListener;
    protected GenericEventListener transactionCompleteListener;
    protected MeaningfulErrorListener transactionFailedListener;
    protected Transaction transaction;

    /**
     * Transient, so it is not serialized with the workflow.
     */
    protected transient LogStream log = LogStream.withContext("TransactionWorkflow").withType("device");

    /**
     * Stores the basic transaction information.
     *
     * @param transaction Transaction to be processed.
     */
    public TransactionWorkflow(Transaction transaction) {
        this.transaction = transaction;
    }

    /**
     * Each device workflow decides whether a running transaction can be cancelled.
     */
    public abstract boolean isCancellable();

    /**
     * Get the originating transaction.
     *
     * @return Transaction.
     */
    public Transaction getTransaction() {
        return transaction;
    }

    /**
     * Register a signature required handler. This method is core for all Workflow
     * actions.
     *
     *
     * @param callback Event handler for a signature required event.
     * @return **this** to facilitate a fluent interface.
     */
    public TransactionWorkflow onSignatureRequired(GenericEventListener callback) {
        signatureRequiredListener = callback;
        return this;
    }

    /**
     * Fires the signature required event. Without a registered handler the
     * transaction is completed instead.
     */
    protected void fireSignatureRequired() {
        // With no signature handler the flow does not wait. It completes right away and skips the
        // update step.
        if (signatureRequiredListener == null) {
            log.warning("EMVWorkflow-->fireSignatureRequired-->no handler registered.");
            fireTransactionComplete();
            return;
        }
        // The update action is stored before the handler runs, so the handler can run it to finish
        // the transaction. updateTransaction as shown never returns null.
        nextAction = updateTransaction();
        log.warnIf(nextAction == null, "EMVWorkflow-->fireSignatureRequired-->no next action registered.");
        // call the signature handler if registered
        signatureRequiredListener.onEvent();
    }

    /**
     * Register a transaction completion handler. This method is core for all Workflow
     * actions.
     *
     *
     * @param callback Event handler for a transaction completion event.
     * @return **this** to facilitate a fluent interface.
     */
    public TransactionWorkflow onTransactionComplete(GenericEventListener callback) {
        transactionCompleteListener = callback;
        return this;
    }

    /**
     * Fires the transaction completion event.
     */
    protected void fireTransactionComplete() {
        // indicate that the action has completed
        status = ActionStatus.COMPLETED;
        // call the complete handler if registered
        if (transactionCompleteListener != null) {
            // Status is set to COMPLETED even when no listener is registered.
            transactionCompleteListener.onEvent();
        }
    }

    /**
     * Register a transaction failure handler. This method is core for all Workflow actions.
     *
     *
     * @param callback Event handler for a transaction failure event.
     * @return **this** to facilitate a fluent interface.
     */
    public TransactionWorkflow onTransactionFailed(MeaningfulErrorListener callback) {
        transactionFailedListener = callback;
        return this;
    }

    /**
     * Fires the transaction failure event.
     */
    protected void fireTransactionFailed(MeaningfulError error) {
        // The error is logged whether or not a listener is registered.
        log.error(error);
        // call the failed handler if registered
        if (transactionFailedListener != null) {
            transactionFailedListener.onError(error);
        }
    }

    /**
     * Register a notification event handler. This event serves as a catch-all
     * for any other card reader or workflow events. Display strings can be
     * rendered for a simple transactional event stream.
     *
     *
     * @param callback Event handler for generic notification event.
     * @return **this** to facilitate a fluent interface.
     */
    public TransactionWorkflow onNotificationEvent(MeaningfulMessageListener callback) {
        notificationEventListener = callback;
        return this;
    }

    /**
     * Fire a generic notification event to forward information about the reader.
     *
     * @param event Meaningful message is an object containing protocol-based event details and
     *              a display message for simple feed-back of what is happening within the device
     *              and workflow.
     */
    protected void fireNotificationEvent(MeaningfulMessage event) {
        // The event must be non-null, because toString() is called before the listener check.
        log.debugWithParams("", "descriptor", TransactionSequenceState.READER_EVENT.getValue(), "displayText", event.toString());
        if (notificationEventListener != null) {
            notificationEventListener.onMessage(event);
        }
    }

    /**
     * Returns a WorkflowAction suitable for the client to use for updating
     * the transaction in order to continue processing. Whether the update
     * succeeds or fails, the transaction completion event is fired.
     *
     * @return A WorkflowAction for updating and then completing the transaction.
     */
    protected WorkflowAction updateTransaction() {
        // Builds a new action on each call. Nothing runs until the caller calls execute().
        return new WorkflowAction() {
            @Override
            public void execute() {
                ((AnyPayTransaction) transaction).update(new TransactionListener() {

                    @Override
                    public void onTransactionCompleted() {
                        // if the update is successful, we just fire the
                        // complete handler
                        fireTransactionComplete();
                    }

                    // A failed update still fires the complete event, never the failed event. The
                    // status ends COMPLETED either way.
                    @Override
                    public void onTransactionFailed(MeaningfulError error) {
                        // if the update fails, then we should also complete the
                        // transaction
                        fireTransactionComplete();
                    }
                });
            }

            // Cancel does nothing once the action has been handed out.
            @Override
            public void cancel() {
            }
        };
    }
}
