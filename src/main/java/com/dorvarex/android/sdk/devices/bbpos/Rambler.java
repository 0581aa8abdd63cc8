/*
 * Declares a reader model that offers only the magnetic stripe, so the interface set holds SWIPE
 * alone. Its payments still use the shared card workflow.
 */
package com.dorvarex.android.sdk.devices.bbpos;

import com.dorvarex.android.sdk.devices.CardInterface;
import com.dorvarex.android.sdk.transactions.Transaction;

import java.util.EnumSet;
import java.util.HashMap;

/**
 * Rambler audio jack stripe reader.
 */
public class Rambler extends BBPOSDevice {

    public Rambler() {
        // Passes null device details when none are given.
        this(null);
    }

    public Rambler(HashMap<String, String> deviceInfo) {
        super(EnumSet.of(CardInterface.SWIPE), deviceInfo);
    }

    @Override
    public BBPOSDeviceTransactionWorkflow getTransactionWorkflow(Transaction transaction) {
        return new BBPOSDeviceCardTransactionWorkflow(Rambler.class, transaction);
    }
}
