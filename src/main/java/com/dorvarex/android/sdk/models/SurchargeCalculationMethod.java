package com.dorvarex.android.sdk.models;

/**
 * What a fee, tax or tip is calculated on.
 */
public enum SurchargeCalculationMethod {
    UNSPECIFIED("Unspecified"),
    PERCENTAGE_SUBTOTAL("PercentageSubtotal"),
    PERCENTAGE_TOTAL("PercentageTotal"),
    FLAT_RATE("FlatRate");

    private final String value;

    SurchargeCalculationMethod(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Matches a value or a constant name, ignoring case; anything else gives UNSPECIFIED.
     */
    public static SurchargeCalculationMethod fromValue(String value) {
        for (SurchargeCalculationMethod method : values()) {
            if (method.value.equalsIgnoreCase(value) || method.name().equalsIgnoreCase(value)) {
                return method;
            }
        }
        return UNSPECIFIED;
    }
}
