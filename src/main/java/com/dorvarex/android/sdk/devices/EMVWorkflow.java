package com.dorvarex.android.sdk.devices;

import com.dorvarex.android.sdk.GenericEventListener;
import com.dorvarex.android.sdk.GenericEventListenerWithParam;
import com.dorvarex.android.sdk.transactions.Transaction;

import java.util.ArrayList;

/**
 * Transaction workflow of a chip reader, which may ask the caller to choose the card's
 * application and to take the PIN on screen.
 */
public abstract class EMVWorkflow extends TransactionWorkflow {
    protected GenericEventListenerWithParam<ArrayList<String>> selectedApplicationRequiredListener;
    protected GenericEventListener securePINEntryRequiredListener;

    public EMVWorkflow(Transaction transaction) {
        super(transaction);
    }

    /**
     * Register the handler that receives the card's application names when the card holds more
     * than one.
     *
     * @param callback Event handler for an application selection request.
     * @return **this** to facilitate a fluent interface.
     */
    public EMVWorkflow onSelectApplicationRequired(GenericEventListenerWithParam<ArrayList<String>> callback) {
        selectedApplicationRequiredListener = callback;
        return this;
    }

    /**
     * Register the handler called when the reader asks for the PIN to be entered on screen.
     *
     * @param callback Event handler for a secure PIN entry request.
     * @return **this** to facilitate a fluent interface.
     */
    public EMVWorkflow onSecurePINEntryRequiredListener(GenericEventListener callback) {
        securePINEntryRequiredListener = callback;
        return this;
    }
}
