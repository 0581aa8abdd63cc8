/*
 * Callbacks that a payment plugin implements. init hands the plugin a TerminalConnector named
 * host. The other methods carry sale, secure card, refund, selection, signature, reversal,
 * settings and error events into the plugin, or tell it to auto-configure, cancel or stop.
 */
package com.elvevo.core.common.contracts;

import com.elvevo.core.CoreResponse;
import com.elvevo.core.CoreSale;
import com.elvevo.core.CoreSaleResponse;
import com.elvevo.core.CoreSecureCard;
import com.elvevo.core.CoreSettings;
import com.elvevo.core.CoreSignature;
import com.elvevo.core.CoreUnreferencedRefund;
import com.elvevo.core.common.enums.CoreError;

public interface PluginListener {

    /**
     * This is the only method here that gives the plugin a connector; every other callback passes
     * data objects or indexes.
     */
    void init(TerminalConnector host);

    void deviceInfo();

    void onRequestCard(CoreSale sale);

    void onRequestSecureCard(CoreSecureCard coreSecureCard);

    void onRequestUnreferencedRefund(CoreUnreferencedRefund refund);

    void onSelectApplicationCompleted(int index);

    void onSelectedBluetoothCompleted(int index);

    void transactionWentOffline();

    void onSaleRetrieved(CoreSaleResponse result);

    void onSignatureCompleted(CoreSignature sig);

    void onReversalCompleted(CoreResponse response);

    void startAutoConfig();

    void onErrorPerm(CoreError errorMessage);

    void cancelTransaction();

    void stop();

    void deviceSettingsRetrieved(CoreSettings settings);
}
