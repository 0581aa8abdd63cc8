/*
 * Declares a reader model offering swipe, chip, contactless and PIN pad, whose payments run
 * through the shared BBPOS card workflow.
 */
package com.dorvarex.android.sdk.devices.bbpos;

import com.dorvarex.android.sdk.devices.CardInterface;
import com.dorvarex.android.sdk.transactions.Transaction;

import java.util.EnumSet;
import java.util.HashMap;

/**
 * Nomad WP2 reader with PIN pad.
 */
public class NomadWP2 extends BBPOSDevice {

    public NomadWP2() {
        this(null);
    }

    public NomadWP2(HashMap<String, String> deviceInfo) {
        super(EnumSet.of(CardInterface.SWIPE, CardInterface.INSERT, CardInterface.TAP, CardInterface.PINPAD), deviceInfo);
    }

    @Override
    public BBPOSDeviceTransactionWorkflow getTransactionWorkflow(Transaction transaction) {
        // A new workflow is built for each transaction and bound to this class as its device type.
        return new BBPOSDeviceCardTransactionWorkflow(NomadWP2.class, transaction);
    }
}
