/*
 * Declares a reader model with swipe, chip and contactless but no PIN pad, run by the shared BBPOS
 * card workflow.
 */
package com.dorvarex.android.sdk.devices.bbpos;

import com.dorvarex.android.sdk.devices.CardInterface;
import com.dorvarex.android.sdk.transactions.Transaction;

import java.util.EnumSet;
import java.util.HashMap;

/**
 * Walker C2X audio jack chip, stripe and contactless reader.
 */
public class WalkerC2X extends BBPOSDevice {

    public WalkerC2X() {
        this(null);
    }

    public WalkerC2X(HashMap<String, String> deviceInfo) {
        // PINPAD is absent from this set, unlike the PIN pad models beside it.
        super(EnumSet.of(CardInterface.SWIPE, CardInterface.INSERT, CardInterface.TAP), deviceInfo);
    }

    @Override
    public BBPOSDeviceTransactionWorkflow getTransactionWorkflow(Transaction transaction) {
        return new BBPOSDeviceCardTransactionWorkflow(WalkerC2X.class, transaction);
    }
}
