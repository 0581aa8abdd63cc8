package com.dorvarex.android.sdk.devices.bbpos;

import com.dorvarex.android.sdk.transactions.Transaction;

/**
 * The card payment workflow every BBPOS model uses: EMV, swipe and tap as the base class runs
 * them.
 */
public class BBPOSDeviceCardTransactionWorkflow extends BBPOSDeviceTransactionWorkflow {

    public BBPOSDeviceCardTransactionWorkflow(Class boundDeviceType, Transaction transaction) {
        super(boundDeviceType, transaction);
    }
}
