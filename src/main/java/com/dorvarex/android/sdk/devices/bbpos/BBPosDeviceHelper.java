package com.dorvarex.android.sdk.devices.bbpos;

import com.dorvarex.android.sdk.endpoints.worldnet.models.CoreUtil;

import java.util.Currency;
import java.util.Locale;

/**
 * Helpers for the data sent to and read from BBPOS readers.
 */
public class BBPosDeviceHelper {

    /**
     * The symbol the reader shows next to the amount, for example "$" for USD or "€" for EUR.
     *
     * @param isoCurrency ISO 4217 code of the currency.
     * @return symbol for the reader's display.
     */
    public static String getCurrencyCharacters(String isoCurrency) {
        return Currency.getInstance(isoCurrency).getSymbol(Locale.US);
    }

    /**
     * Puts the TLV element of tag and value in front of the TLV data.
     */
    public static String appendTLV(String tlv, String tag, String value) {
        return CoreUtil.appendTLV(tlv, tag, value);
    }
}
