/*
 * Reader model with swipe and chip only, the same set as WalkerOne. Each transaction runs in its
 * own shared BBPOS card workflow.
 */
package com.dorvarex.android.sdk.devices.bbpos;

import com.dorvarex.android.sdk.devices.CardInterface;
import com.dorvarex.android.sdk.transactions.Transaction;

import java.util.EnumSet;
import java.util.HashMap;

/**
 * Walker 2.0 audio jack chip and stripe reader.
 */
public class WalkerTwo extends BBPOSDevice {

    public WalkerTwo() {
        // Null device details are passed on when none are given.
        this(null);
    }

    public WalkerTwo(HashMap<String, String> deviceInfo) {
        super(EnumSet.of(CardInterface.SWIPE, CardInterface.INSERT), deviceInfo);
    }

    @Override
    public BBPOSDeviceTransactionWorkflow getTransactionWorkflow(Transaction transaction) {
        return new BBPOSDeviceCardTransactionWorkflow(WalkerTwo.class, transaction);
    }
}
