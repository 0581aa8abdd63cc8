package com.elvevo.core;

import java.math.BigDecimal;

/**
 * A sale paid from a Google Pay wallet; payload is the encrypted payment data.
 */
public class CoreAndroidWallet extends CoreSale {

    private String payload;

    public CoreAndroidWallet() {
    }

    public CoreAndroidWallet(BigDecimal amount) {
        super(amount);
    }

    public CoreAndroidWallet(BigDecimal amount, String orderId) {
        super(amount, orderId);
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}
