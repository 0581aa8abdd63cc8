/*
 * Maps the gateway's two-digit status codes to readable texts. For example, "58" gives "Credit
 * card declined", while a code not listed, such as "99", gives null from get.
 */
package com.dorvarex.android.sdk.endpoints.propay;

import java.util.HashMap;
import java.util.Map;

/**
 * @exclude
 * Texts for the status codes of the gateway's XML API.
 */
public class PropayDictionaries {

    /**
     * Filled once, when the class loads, by an instance initializer of an anonymous HashMap
     * subclass.
     */
    public static final Map<String, String> status = new HashMap<String, String>() {
        {
            put("00", "Success");
            put("20", "Invalid username");
            put("21", "Invalid transType");
            put("23", "Invalid accountType");
            put("25", "Invalid amount");
            put("48", "Invalid ccNum");
            put("49", "Invalid expDate");
            put("51", "Invalid transNum or unauthorized to view transaction");
            put("58", "Credit card declined");
            put("59", "Account not found");
            put("80", "Invalid certStr or termid");
            put("81", "Transaction does not exist");
        }
    };
}
