/*
 * Same interfaces as WisePad3 (swipe, chip, contactless and PIN pad), run by the shared BBPOS card
 * workflow.
 */
package com.dorvarex.android.sdk.devices.bbpos;

import com.dorvarex.android.sdk.devices.CardInterface;
import com.dorvarex.android.sdk.transactions.Transaction;

import java.util.EnumSet;
import java.util.HashMap;

/**
 * WisePad 3S reader with PIN pad.
 */
public class WisePad3S extends BBPOSDevice {

    public WisePad3S() {
        this(null);
    }

    public WisePad3S(HashMap<String, String> deviceInfo) {
        super(EnumSet.of(CardInterface.SWIPE, CardInterface.INSERT, CardInterface.TAP, CardInterface.PINPAD), deviceInfo);
    }

    @Override
    public BBPOSDeviceTransactionWorkflow getTransactionWorkflow(Transaction transaction) {
        // A new workflow is built on each call and bound to this class rather than to WisePad3.
        return new BBPOSDeviceCardTransactionWorkflow(WisePad3S.class, transaction);
    }
}
