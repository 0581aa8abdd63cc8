/*
 * Single-letter AVS codes; fromValue throws IllegalArgumentException for any string not listed
 * here.
 */
package com.elvevo.core.common.enums;

public enum AvsResponseCode {

    A,
    B,
    C,
    D,
    F,
    G,
    I,
    M,
    N,
    P,
    R,
    S,
    U,
    W,
    X,
    Y,
    Z;

    public String value() {
        return name();
    }

    public static AvsResponseCode fromValue(String v) {
        return valueOf(v);
    }

}
