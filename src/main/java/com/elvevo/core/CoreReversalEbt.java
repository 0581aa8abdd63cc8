/*
 * Extends the reversal request with an operator and a device id, keeping the parent's constructor
 * shapes so each one forwards its arguments to a CoreReversal constructor.
 */
package com.elvevo.core;

public class CoreReversalEbt extends CoreReversal {

    private String operator;
    /**
     * deviceId is its own field, separate from the inherited deviceType.
     */
    private String deviceId;

    public CoreReversalEbt(String uniqueRef) {
        super(uniqueRef);
    }

    public CoreReversalEbt() {
        super();
    }

    public CoreReversalEbt(String deviceType, String uniqueRef, String reason, String tlvString) {
        super(deviceType, uniqueRef, reason, tlvString);
    }

    /**
     * Calls the parent's four-argument constructor directly with a null TLV string.
     */
    public CoreReversalEbt(String deviceType, String uniqueRef, String reason) {
        super(deviceType, uniqueRef, reason, null);
    }

    public CoreReversalEbt(String deviceType, String uniqueRef) {
        super(deviceType, uniqueRef, null, null);
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getOperator() {
        return operator;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
