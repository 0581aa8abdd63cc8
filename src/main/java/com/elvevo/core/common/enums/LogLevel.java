/*
 * Logging verbosity levels, converted to and from strings by constant name.
 */
package com.elvevo.core.common.enums;

public enum LogLevel {
    LEVEL_FULL,
    LEVEL_INFO,
    LEVEL_ERROR,
    LEVEL_NONE;


    public String value() {
        return name();
    }

    public static LogLevel fromValue(String v) {
        return valueOf(v);
    }

}
