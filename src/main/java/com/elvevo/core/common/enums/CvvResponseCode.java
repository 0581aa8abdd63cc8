/*
 * Single-letter CVV response codes, converted to and from strings by constant name.
 */
package com.elvevo.core.common.enums;

public enum CvvResponseCode {

    M,
    N,
    P,
    S,
    U;

    public String value() {
        return name();
    }

    /**
     * "m" throws IllegalArgumentException because valueOf is case-sensitive.
     */
    public static CvvResponseCode fromValue(String v) {
        return valueOf(v);
    }

}
