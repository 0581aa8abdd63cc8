/*
 * Account types, where value and fromValue convert to and from the constant name.
 */
package com.elvevo.core.common.enums;

public enum AccountType  {

    CHECKING,
    SAVING;

    public String value() {
        return name();
    }

    public static AccountType fromValue(String v) {
        return valueOf(v);
    }

}
