/*
 * Has the same interfaces as the audio jack C2X model: swipe, chip and contactless, without PIN
 * pad. Payments go through the shared BBPOS card workflow.
 */
package com.dorvarex.android.sdk.devices.bbpos;

import com.dorvarex.android.sdk.devices.CardInterface;
import com.dorvarex.android.sdk.transactions.Transaction;

import java.util.EnumSet;
import java.util.HashMap;

/**
 * Walker C2X Bluetooth chip, stripe and contactless reader.
 */
public class WalkerC2XBT extends BBPOSDevice {

    public WalkerC2XBT() {
        this(null);
    }

    public WalkerC2XBT(HashMap<String, String> deviceInfo) {
        super(EnumSet.of(CardInterface.SWIPE, CardInterface.INSERT, CardInterface.TAP), deviceInfo);
    }

    @Override
    public BBPOSDeviceTransactionWorkflow getTransactionWorkflow(Transaction transaction) {
        // The workflow is bound to this class, not to WalkerC2X, even though the two interface
        // sets match.
        return new BBPOSDeviceCardTransactionWorkflow(WalkerC2XBT.class, transaction);
    }
}
