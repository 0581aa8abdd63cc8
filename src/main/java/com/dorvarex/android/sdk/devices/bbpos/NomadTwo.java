/*
 * Pairs this reader model with the interfaces it offers (swipe, chip, contactless and PIN pad) and
 * with the shared BBPOS card workflow for its payments.
 */
package com.dorvarex.android.sdk.devices.bbpos;

import com.dorvarex.android.sdk.devices.CardInterface;
import com.dorvarex.android.sdk.transactions.Transaction;

import java.util.EnumSet;
import java.util.HashMap;

/**
 * Nomad 2.0 / WisePad 2 reader with PIN pad.
 */
public class NomadTwo extends BBPOSDevice {

    public NomadTwo() {
        // The no-argument form passes null device details to the base class.
        this(null);
    }

    public NomadTwo(HashMap<String, String> deviceInfo) {
        super(EnumSet.of(CardInterface.SWIPE, CardInterface.INSERT, CardInterface.TAP, CardInterface.PINPAD), deviceInfo);
    }

    @Override
    public BBPOSDeviceTransactionWorkflow getTransactionWorkflow(Transaction transaction) {
        return new BBPOSDeviceCardTransactionWorkflow(NomadTwo.class, transaction);
    }
}
