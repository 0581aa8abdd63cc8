/*
 * Whether a terminal is attended or unattended, converted to and from strings by constant name.
 */
package com.elvevo.core.common.enums;

public enum TerminalCategory {
    UNATTENDED_TERMINAL,
    ATTENDED_TERMINAL;

    public String value() {
        return name();
    }

    public static TerminalCategory fromValue(String v) {
        return valueOf(v);
    }
}
