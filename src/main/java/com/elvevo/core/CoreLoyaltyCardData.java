package com.elvevo.core;

/**
 * Loyalty card data read by a device plugin.
 */
public class CoreLoyaltyCardData {

    public CoreLoyaltyCardData() {
    }
}
