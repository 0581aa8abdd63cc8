package com.dorvarex.android.sdk.models;

import com.dorvarex.android.sdk.util.Amount;
import com.google.gson.JsonElement;

/**
 * A gateway's answer to a submitted transaction. Each endpoint supplies its own implementation;
 * transactions hold it through this interface and store it with AbstractClassTypeAdapter.
 */
public interface GatewayResponse {
    boolean isApproved();

    boolean isPartiallyApproved();

    String getID();

    String getStatus();

    Amount getApprovedAmount();

    String getApprovalCode();

    String getResponseText();

    /**
     * The EMV data (TLV hex) the gateway returned for the card, or null.
     */
    String getEmvPayload() throws Exception;

    /**
     * A form of the response that is safe to log.
     */
    JsonElement toSecureObject();
}
