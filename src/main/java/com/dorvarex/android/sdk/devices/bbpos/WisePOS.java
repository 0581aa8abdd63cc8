/*
 * Declares a terminal model offering swipe, chip, contactless and PIN pad, whose payments run in
 * the shared BBPOS card workflow.
 */
package com.dorvarex.android.sdk.devices.bbpos;

import com.dorvarex.android.sdk.devices.CardInterface;
import com.dorvarex.android.sdk.transactions.Transaction;

import java.util.EnumSet;
import java.util.HashMap;

/**
 * WisePOS smart terminal with built-in reader and PIN pad.
 */
public class WisePOS extends BBPOSDevice {

    public WisePOS() {
        // Passes null device details to the base class when none are known.
        this(null);
    }

    public WisePOS(HashMap<String, String> deviceInfo) {
        super(EnumSet.of(CardInterface.SWIPE, CardInterface.INSERT, CardInterface.TAP, CardInterface.PINPAD), deviceInfo);
    }

    @Override
    public BBPOSDeviceTransactionWorkflow getTransactionWorkflow(Transaction transaction) {
        return new BBPOSDeviceCardTransactionWorkflow(WisePOS.class, transaction);
    }
}
