/*
 * Commerce channel types, each paired with the string that value returns and fromValue matches.
 */
package com.elvevo.core.common.enums;

public enum CommerceType {

    NOT_APPLICABLE("NOT_APPLICABLE"),
    INTERNET("INTERNET"),
    /**
     * The strings of both 3DS constants drop an underscore from their names, for example
     * "INTERNET_3DS_SECURED".
     */
    INTERNET_3_DS_SECURED("INTERNET_3DS_SECURED"),
    INTERNET_3_DS_ATTEMPTED("INTERNET_3DS_ATTEMPTED"),
    MO("MO"),
    MOTO("MOTO");
    private final String value;

    CommerceType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans every constant in turn, and a null or unmatched string throws
     * IllegalArgumentException.
     */
    public static CommerceType fromValue(String v) {
        for (CommerceType c : CommerceType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
