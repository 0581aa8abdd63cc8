/*
 * Terminal model with swipe, chip, contactless and PIN pad. Each transaction gets a new shared
 * BBPOS card workflow bound to this class.
 */
package com.dorvarex.android.sdk.devices.bbpos;

import com.dorvarex.android.sdk.devices.CardInterface;
import com.dorvarex.android.sdk.transactions.Transaction;

import java.util.EnumSet;
import java.util.HashMap;

/**
 * WisePOS E smart terminal with built-in reader and PIN pad.
 */
public class WisePOSE extends BBPOSDevice {

    public WisePOSE() {
        // The no-argument form is the map form with null details.
        this(null);
    }

    public WisePOSE(HashMap<String, String> deviceInfo) {
        super(EnumSet.of(CardInterface.SWIPE, CardInterface.INSERT, CardInterface.TAP, CardInterface.PINPAD), deviceInfo);
    }

    @Override
    public BBPOSDeviceTransactionWorkflow getTransactionWorkflow(Transaction transaction) {
        return new BBPOSDeviceCardTransactionWorkflow(WisePOSE.class, transaction);
    }
}
