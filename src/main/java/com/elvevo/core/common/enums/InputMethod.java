/*
 * Card entry methods. Each one carries a short wire name that Gson, toString and value all use
 * instead of the Java constant name.
 */
package com.elvevo.core.common.enums;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public enum InputMethod implements Serializable {

    /**
     * With these annotations Gson writes and reads "keyed" rather than INPUT_METHOD_KEYED, so each
     * annotation must stay equal to its constructor argument.
     */
    @SerializedName("keyed")
    INPUT_METHOD_KEYED("keyed"),
    @SerializedName("swipeSig")
    INPUT_METHOD_MSR_SIGNATURE("swipeSig"),
    @SerializedName("emv")
    INPUT_METHOD_ICC("emv"),
    @SerializedName("swipeFallback")
    INPUT_METHOD_MSR_FALLBACK("swipeFallback"),
    @SerializedName("contactlessMsr")
    INPUT_METHOD_CONTACTLESS_MSR("contactlessMsr"),
    @SerializedName("contactlessEmv")
    INPUT_METHOD_CONTACTLESS_ICC("contactlessEmv");


    private final String inputMethodName;

    InputMethod(String v) {
        inputMethodName = v;
    }

    public String getInputMethodName() {
        return inputMethodName;
    }

    /**
     * String concatenation and logging show "emv", not INPUT_METHOD_ICC.
     */
    @Override
    public String toString() {
        return inputMethodName;
    }
    public String value() {
        return inputMethodName;
    }
}
