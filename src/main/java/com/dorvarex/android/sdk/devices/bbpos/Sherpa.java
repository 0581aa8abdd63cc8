/*
 * A reader model with swipe, chip, contactless and PIN pad. Each transaction gets its own shared
 * BBPOS card workflow bound to this class.
 */
package com.dorvarex.android.sdk.devices.bbpos;

import com.dorvarex.android.sdk.devices.CardInterface;
import com.dorvarex.android.sdk.transactions.Transaction;

import java.util.EnumSet;
import java.util.HashMap;

/**
 * Sherpa countertop reader with PIN pad.
 */
public class Sherpa extends BBPOSDevice {

    public Sherpa() {
        // Delegates to the map-taking constructor with null device details.
        this(null);
    }

    public Sherpa(HashMap<String, String> deviceInfo) {
        super(EnumSet.of(CardInterface.SWIPE, CardInterface.INSERT, CardInterface.TAP, CardInterface.PINPAD), deviceInfo);
    }

    @Override
    public BBPOSDeviceTransactionWorkflow getTransactionWorkflow(Transaction transaction) {
        return new BBPOSDeviceCardTransactionWorkflow(Sherpa.class, transaction);
    }
}
