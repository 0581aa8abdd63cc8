/*
 * Bluetooth counterpart with the same swipe and chip set as WalkerTwo. Its payments use the shared
 * BBPOS card workflow.
 */
package com.dorvarex.android.sdk.devices.bbpos;

import com.dorvarex.android.sdk.devices.CardInterface;
import com.dorvarex.android.sdk.transactions.Transaction;

import java.util.EnumSet;
import java.util.HashMap;

/**
 * Walker 2.0 Bluetooth chip and stripe reader.
 */
public class WalkerTwoBT extends BBPOSDevice {

    public WalkerTwoBT() {
        this(null);
    }

    public WalkerTwoBT(HashMap<String, String> deviceInfo) {
        super(EnumSet.of(CardInterface.SWIPE, CardInterface.INSERT), deviceInfo);
    }

    @Override
    public BBPOSDeviceTransactionWorkflow getTransactionWorkflow(Transaction transaction) {
        // The workflow is bound to this class rather than to WalkerTwo.
        return new BBPOSDeviceCardTransactionWorkflow(WalkerTwoBT.class, transaction);
    }
}
