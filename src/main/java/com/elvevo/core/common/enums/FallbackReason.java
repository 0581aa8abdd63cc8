package com.elvevo.core.common.enums;

/**
 * toString gives the constant name, which the gateway's fallback reason values use.
 */
public enum FallbackReason {
    TECHNICAL,
    EMPTY_CANDIDATE_LIST;

    public String value() {
        return name();
    }

    public static FallbackReason fromValue(String v) {
        return valueOf(v);
    }
}
