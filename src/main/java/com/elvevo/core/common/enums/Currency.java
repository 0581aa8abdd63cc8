package com.elvevo.core.common.enums;

/**
 * ISO-4217 currencies. The constant name is the alphabetic code, the same name the gateway
 * models use for their currency values, and the exponent is the number of minor-unit digits.
 */
public enum Currency {
    AUD(2),
    BRL(2),
    CAD(2),
    CHF(2),
    CNY(2),
    CZK(2),
    DKK(2),
    EUR(2),
    GBP(2),
    HKD(2),
    HUF(2),
    INR(2),
    JPY(0),
    KRW(0),
    MXN(2),
    NOK(2),
    NZD(2),
    PLN(2),
    SEK(2),
    SGD(2),
    USD(2),
    ZAR(2);

    private final Integer exponent;

    Currency(int exponent) {
        this.exponent = exponent;
    }

    public Integer getExponent() {
        return exponent;
    }

    public String value() {
        return name();
    }

    public static Currency fromValue(String v) {
        return valueOf(v);
    }
}
