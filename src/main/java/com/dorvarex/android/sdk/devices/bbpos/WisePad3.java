/*
 * Reader model offering swipe, chip, contactless and PIN pad. Payments run through the shared
 * BBPOS card workflow.
 */
package com.dorvarex.android.sdk.devices.bbpos;

import com.dorvarex.android.sdk.devices.CardInterface;
import com.dorvarex.android.sdk.transactions.Transaction;

import java.util.EnumSet;
import java.util.HashMap;

/**
 * WisePad 3 reader with PIN pad.
 */
public class WisePad3 extends BBPOSDevice {

    public WisePad3() {
        this(null);
    }

    public WisePad3(HashMap<String, String> deviceInfo) {
        // The device details map, or null from the no-argument form, goes to the base class
        // unchanged.
        super(EnumSet.of(CardInterface.SWIPE, CardInterface.INSERT, CardInterface.TAP, CardInterface.PINPAD), deviceInfo);
    }

    @Override
    public BBPOSDeviceTransactionWorkflow getTransactionWorkflow(Transaction transaction) {
        return new BBPOSDeviceCardTransactionWorkflow(WisePad3.class, transaction);
    }
}
