/*
 * Pairs each PIN bypass option with a one-digit code string: getBypassFlag returns that code, and
 * value returns the constant's name.
 */
package com.elvevo.core.common.enums;

public enum CorePinBypassFlag {

    PIN_BYPASS_NOT_ALLOWED("0"),
    PIN_BYPASS_OFFLINE_PIN("1"),
    PIN_BYPASS_ONLINE_PIN("2"),
    PIN_BYPASS_ONLINE_AND_OFFLINE_PIN("3"),
    PIN_BYPASS_FLAG_USER("4");


    private String bypassFlag;

    CorePinBypassFlag(String bypassFlag){
        this.bypassFlag = bypassFlag;
    }

    public String getBypassFlag() {
        return bypassFlag;
    }

    /**
     * Returns the name, for example "PIN_BYPASS_ONLINE_PIN", not its code "2".
     */
    public String value() {
        return name();
    }

}
