package com.valnetia.roamreaderunifiedapi.constants;

import java.util.Locale;

/**
 * Reader display languages, by their two-letter ISO 639-1 code.
 */
public enum LanguageCode {
    ENGLISH("en"),
    FRENCH("fr"),
    SPANISH("es"),
    GERMAN("de"),
    ITALIAN("it"),
    PORTUGUESE("pt"),
    DUTCH("nl");

    private final String code;

    LanguageCode(String code) {
        this.code = code;
    }

    /**
     * The code's ASCII bytes as hex, as the reader takes them in commands: "en" gives "656E".
     */
    public String getISO689CodeInHex() {
        StringBuilder builder = new StringBuilder();
        for (char c : code.toCharArray()) {
            builder.append(String.format(Locale.US, "%02X", (int) c));
        }
        return builder.toString();
    }
}
