/*
 * Reuses every sale response field unchanged; a refund result adds nothing of its own.
 */
package com.elvevo.core;

public class CoreRefundResponse extends CoreSaleResponse {

    public CoreRefundResponse() {
    }
}
