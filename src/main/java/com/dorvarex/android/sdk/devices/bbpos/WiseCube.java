/*
 * Declares a reader model with swipe, chip and contactless and no PIN pad, which also reports SCRP
 * support. Payments use the shared BBPOS card workflow.
 */
package com.dorvarex.android.sdk.devices.bbpos;

import com.dorvarex.android.sdk.devices.CardInterface;
import com.dorvarex.android.sdk.transactions.Transaction;

import java.util.EnumSet;
import java.util.HashMap;

/**
 * WiseCube reader without keypad: the PIN is taken on the phone's screen.
 */
public class WiseCube extends BBPOSDevice {

    public WiseCube() {
        this(null);
    }

    public WiseCube(HashMap<String, String> deviceInfo) {
        super(EnumSet.of(CardInterface.SWIPE, CardInterface.INSERT, CardInterface.TAP), deviceInfo);
    }

    @Override
    public boolean isSCRPSupported() {
        return true;
    }

    @Override
    public BBPOSDeviceTransactionWorkflow getTransactionWorkflow(Transaction transaction) {
        return new BBPOSDeviceCardTransactionWorkflow(WiseCube.class, transaction);
    }
}
