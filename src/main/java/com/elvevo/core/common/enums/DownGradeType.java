/*
 * Two kinds, swiped or keyed; fromValue matches constant names exactly and throws otherwise.
 */
package com.elvevo.core.common.enums;

public enum DownGradeType {
    SWIPED,
    KEYED;

    public String value() {
        return name();
    }

    public static DownGradeType fromValue(String v) {
        return valueOf(v);
    }
}
