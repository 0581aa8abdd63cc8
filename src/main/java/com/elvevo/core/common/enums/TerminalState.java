/*
 * Terminal setup states, converted to and from strings by constant name.
 */
package com.elvevo.core.common.enums;

public enum TerminalState {
    READY,
    INITIALIZING,
    PENDING_INIT;

    public String value() {
        return name();
    }

    public static TerminalState fromValue(String v) {
        return valueOf(v);
    }

}
