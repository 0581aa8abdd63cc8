/*
 * Classifies a payment card's brand from an EMV application identifier or from the first six
 * digits of the card number. It also builds hex-encoded TLV configuration strings per application
 * identifier and parses BER-TLV hex data back into a tree of TLV objects. The remaining helpers
 * handle hex conversion, PAN masking, SHA-256 hashing and query-string building. Everything is
 * static, and the only mutable shared state is customBinRanges, which cardTypeBasedOnBin consults
 * before its built-in ranges. The TLV builders chain appendTLV, so every element ends up in front
 * of the ones added before it; TLVParser reads such strings through hexToByteArray, getTLVList and
 * getLengthInt, rendering bytes with toHexString.
 */
package com.dorvarex.android.sdk.endpoints.worldnet.models;

import com.elvevo.core.common.enums.CoreDeviceError;
import com.elvevo.core.common.enums.CoreError;
import com.elvevo.core.common.enums.CoreMessage;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class CoreUtil {

    /**
     * An empty name in java.util.logging returns the root logger, so these messages go to whatever
     * handlers the root logger has.
     */
    private static final Logger log = Logger.getLogger("");
    private static final String MASTERCARD = "MASTERCARD";
    private static final String MAESTRO = "MAESTRO";
    private static final String VISA = "VISA";
    private static final String VISA_DEBIT = "VISA DEBIT";
    private static final String AMEX = "AMEX";
    private static final String DINERS = "DINERS";
    private static final String JCB = "JCB";
    private static final String UNIONPAY = "UNIONPAY";
    private static final String DISCOVER = "DISCOVER";
    private static final String LASER = "LASER";
    protected static final String NCB_DEBIT = "NCB DEBIT";
    private static final String SWITCH = "SWITCH";
    private static final String SOLO = "SOLO";
    protected static final String JETS_DEBIT = "JETS DEBIT";
    protected static final String LINX = "LINX";
    public static final String CUSTOM_DEBIT_BINRANGES = "regionalDebitBinRanges";
    /**
     * Each entry is expected as "prefix|brand", for example "589999|LINX", and is split on the
     * pipe by checkCustomBinRanges. Entries are read on every cardTypeBasedOnBin call, so
     * assigning a new array takes effect on the next lookup.
     */
    public static String[] customBinRanges;

    /**
     * AID prefix to brand table, made read-only after the double-brace initialisation. It is a
     * HashMap, so iteration order is not the insertion order, and cardTypeBasedOnAid must not rely
     * on which of two overlapping prefixes is seen first.
     */
    private static final Map<String, String> aidCardTypes = Collections.unmodifiableMap(new HashMap<String, String>() {{
        put("A000000003", VISA);
        put("A000000098", VISA_DEBIT);
        put("A000000003101002", VISA_DEBIT);
        put("A000000004", MASTERCARD);
        put("A0000000050001", MAESTRO);
        put("A0000001570021", MAESTRO);
        put("A0000001570022", MAESTRO);
        put("A000000152", DISCOVER);
        put("A000000324", DISCOVER);
        put("A0000001574443", DINERS);
        put("A0000001884443", DINERS);
        put("A000000025", AMEX);
        put("A00000006510", JCB);
        put("A0000001570040", JCB);
    }});

    /**
     * Result holder carrying an error flag and, when built with the three-argument constructor,
     * the name of the missing field and its CoreError. The constructors are package-private, so
     * instances come only from code in this package; the one-argument form leaves missingField and
     * errorType null.
     */
    public static class Validator {
        boolean isError;
        String missingField;
        CoreError errorType;

        Validator(boolean isError) {
            this.isError = isError;
        }

        Validator(String missingField, boolean isError, CoreError errorType) {
            this.missingField = missingField;
            this.isError = isError;
            this.errorType = errorType;
        }

        public boolean isError() {
            return isError;
        }

        public CoreError getErrorType() {
            return errorType;
        }

        public String getMissingField() {
            return missingField;
        }
    }


    /**
     * Returns the brand of the first table key that prefixes the upper-cased AID, or VISA when
     * none does. The AID must not be null, since toUpperCase is called on it.
     */
    public static String cardTypeBasedOnAid(String aid) {
        String cardType = VISA;

        for (Map.Entry<String, String> entry : aidCardTypes.entrySet()) {
            String aidKey = entry.getKey();
            String cardBrand = entry.getValue();

            // Matching is case-insensitive on the AID but the keys are upper case, so
            // "a000000004..." still matches the MASTERCARD key.
            if (aid.toUpperCase().startsWith(aidKey)) {
                // Both "A000000003" and "A000000003101002" prefix an AID such as
                // "A000000003101002", and map iteration may reach either first. This override
                // makes the result VISA DEBIT either way. Likewise "A0000000043060..." hits the
                // MASTERCARD key and is turned into MAESTRO.
                if (cardBrand.equals(VISA) && aid.toUpperCase().startsWith("A000000003101002")) {
                    cardBrand = VISA_DEBIT;
                } else if (cardBrand.equals(MASTERCARD) && aid.toUpperCase().startsWith("A0000000043060")) {
                    cardBrand = MAESTRO;
                }

                cardType = cardBrand;
                break;
            }
        }

        log.info("Card type is: " + cardType);
        return cardType;
    }

    /**
     * Rules are tried top to bottom and the first match wins, so their order decides overlaps. For
     * example, "622500" is DISCOVER because the 622126–622925 range comes before the UNIONPAY "62"
     * check, and "630400" is LASER before the 56–69 MAESTRO range is reached. A number matching
     * nothing, such as "411111", falls through to VISA.
     */
    public static String cardTypeBasedOnBin(String pan) {
        // The PAN needs at least six characters, or substring throws. The first six must be
        // digits, because slice parses them with Integer.parseInt, which throws
        // NumberFormatException otherwise.
        String bin = pan.substring(0,6);
        // Custom ranges take priority over every built-in rule, so a configured prefix can
        // override even the AMEX or VISA result.
        String customBinRangeResult = checkCustomBinRanges(bin);
        if (customBinRangeResult != null) {
            return customBinRangeResult;
        }

        if (bin.startsWith("34") || bin.startsWith("37")) {
            return AMEX;
        }

        // slice(bin, n) compares the first n digits as a number. For "645123", slice(bin, 3) is
        // 645, which lies in 644–649 and gives DISCOVER.
        if (bin.startsWith("6011") || bin.startsWith("65") || ((slice(bin, 6) >= 622126) && (slice(bin, 6) <= 622925)) || ((slice(bin, 3) >= 644) && (slice(bin, 3) <= 649))) {
            return DISCOVER;
        }

        if (bin.startsWith("4903") || bin.startsWith("4905") ||
                bin.startsWith("4911") || bin.startsWith("4936") ||
                bin.startsWith("564182") || bin.startsWith("633110") ||
                bin.startsWith("6333")   || bin.startsWith("6759")) {
            return SWITCH;
        }

        if (bin.startsWith("6304") || bin.startsWith("6706") ||
                bin.startsWith("6771") || bin.startsWith("6709")) {
            return LASER;
        }

        if (bin.startsWith("6334") || bin.startsWith("6767")) {
            return SOLO;
        }

        if (((slice(bin, 4) >= 3528) && (slice(bin, 4) <= 3589))) {
            return JCB;
        }

        // Covers the 2221–2720 four-digit range and the 51–55 two-digit range. For "222100",
        // slice(bin, 4) is 2221, so the result is MASTERCARD.
        if (((slice(bin, 4) >= 2221) && (slice(bin, 4) <= 2720)) || ((slice(bin, 2) >= 51) && (slice(bin, 2) <= 55))) {
            return MASTERCARD;
        }

        if (bin.startsWith("2014") || bin.startsWith("2149") ||
                bin.startsWith("309") || bin.startsWith("36") ||
                bin.startsWith("38") || bin.startsWith("39") ||
                bin.startsWith("54") || bin.startsWith("55") ||
                ((slice(bin, 3) >= 300) && (slice(bin, 3) <= 305))) {
            return DINERS;
        }

        if (bin.startsWith("62")) {
            return UNIONPAY;
        }

        if (bin.startsWith("50") ||
                ((slice(bin, 2) >= 56) && (slice(bin, 2) <= 69))) {
            return MAESTRO;
        }

        // VISA is the fallback for any six-digit BIN that no rule above claimed.
        return VISA;
    }

    /**
     * Returns the brand part of the first customBinRanges entry whose prefix starts the six-digit
     * BIN, or null when the array is null or nothing matches. A prefix longer than six characters
     * can never match, because bin has exactly six.
     */
    private static String checkCustomBinRanges(String bin) {
        if (customBinRanges != null) {
            for (int i = 0; i < customBinRanges.length; i++) {
                // The pipe is escaped because String.split takes a regular expression. Each entry
                // must contain a pipe, otherwise parts[1] does not exist.
                String[] parts = customBinRanges[i].split("\\|");
                if (bin.startsWith(parts[0])) {
                    return parts[1];
                }
            }
        }
        return null;
    }

    /**
     * Takes the first length characters as a decimal number. For "356600" with length 4, it
     * returns 3566, which the JCB check accepts.
     */
    private static int slice(String bin, int length) {
        return Integer.parseInt(bin.substring(0, length));
    }

    /**
     * The first argument only selects which enum to search, and its own value is ignored. The name
     * match ignores case, so "timeout" finds a constant named TIMEOUT. The method returns null
     * when no name matches or when the argument is neither a CoreMessage nor a CoreDeviceError.
     */
    public static Object checkIfEnumExists(Object enums, String msg){

        if (enums instanceof CoreMessage) {
            for (CoreMessage retval : CoreMessage.values()) {
                if (retval.name().equalsIgnoreCase(msg)) return retval;
            }
        } else if (enums instanceof CoreDeviceError) {
            for (CoreDeviceError retval : CoreDeviceError.values()) {
                if (retval.name().equalsIgnoreCase(msg)) return retval;
            }
        }
        return null;
    }

    /**
     * Maps the brand string to a numeric id and then to a version string, so only VISA and
     * DISCOVER yield "1.01" and every other brand yields "1.0". The literals 00 to 03 are octal in
     * Java but equal 0 to 3. A null brand throws, because a String switch dereferences it.
     */
    public static String getVersionBasedOnBrand(String brand) {
        int brandId;
        switch (brand) {
            case VISA:
                brandId = 00;
                break;
            case DISCOVER:
                brandId = 01;
                break;
            case AMEX:
                brandId = 02;
                break;
            case MASTERCARD:
                brandId = 03;
                break;
            default:
                brandId = -1;
                break;
        }
        switch (brandId) {
            case 00:
            case 01:
                return "1.01";
            default:
                return "1.0";
        }
    }

    /**
     * Renders every byte of the array as two lowercase hex digits.
     */
    public static String toHexString(byte[] buffer){
        return toHexString(buffer, buffer.length);
    }

    /**
     * Converts only the first Length bytes, so Length must not exceed buffer.length.
     */
    public static String toHexString(byte[] buffer, int Length){
        String result = "";
        for (int i=0; i < Length; i++) {
            // Adding 0x100 forces a three-digit result that is then trimmed to two, keeping a
            // leading zero. For byte 0x0A, 10 + 256 = 266 = "10a", giving "0a". For byte -1,
            // masking gives 255, then 511 = "1ff", giving "ff".
            result += Integer.toString( ( buffer[i] & 0xff ) + 0x100, 16).substring( 1 );
        }
        return result;
    }

    /**
     * Builds a fixed set of common elements, puts emvVersion under 9F09, and adds DF13, DF14 and
     * DF15 values chosen by exact AID. Because appendTLV puts each element in front, the finished
     * string starts with the DF15 element and ends with 9F1B. emvVersion must be an even-length
     * hex string, since its byte length is taken as half its character count.
     */
    public static String tlvFromApplicationID(String applicationID, String emvVersion){
    	String value = "";
    	// Worked start: appendTLV("", "9F1B", "00000000") gives "9F1B0400000000", a four-byte
    	// value. The next call puts "5F570100" before it.
    	value = appendTLV(value, "9F1B", "00000000");
        value = appendTLV(value, "5F57", "00");
        value = appendTLV(value, "DF25", "9F3704");
        value = appendTLV(value, "DF28", "9F0802");
        value = appendTLV(value, "DFEE15", "01");
        value = appendTLV(value, "DF18", "00");
        value = appendTLV(value, "DF17", "00002710");
        value = appendTLV(value, "DF19", "00");
        value = appendTLV(value, "5F2A", "0840");
        value = appendTLV(value, "5F36", "02");
        value = appendTLV(value, "9F09", emvVersion);
        // The match is exact, not by prefix, so an AID with any suffix not listed here falls to
        // the default branch.
        switch (applicationID) {
            case "A0000000031010":
                value = appendTLV(value, "DF13", "D84000A800");
                value = appendTLV(value, "DF14", "0010000000");
                value = appendTLV(value, "DF15", "D84004F800");
                break;
            case "A0000000043060":
            case "A0000000044010":
                value = appendTLV(value, "DF13", "FC5080A000");
                value = appendTLV(value, "DF14", "0000000000");
                value = appendTLV(value, "DF15", "FC5080F800");
                break;
            case "A0000000042203":
            case "A0000000042203D0562222":
            case "A0000000042203D0561111":
                value = appendTLV(value, "DF13", "FC5080A000");
                value = appendTLV(value, "DF14", "0000000000");
                value = appendTLV(value, "DF15", "FC5080F800");
                break;
            case "A0000000041010":
            case "A0000000041010D0562222":
                value = appendTLV(value, "DF13", "FC50ACA000");
                value = appendTLV(value, "DF14", "0000000000");
                value = appendTLV(value, "DF15", "FC50ACF800");
                break;
            case "A0000001523010":
            case "A0000001524010":
            case "A0000003241010":
                value = appendTLV(value, "DF13", "DC00002000");
                value = appendTLV(value, "DF14", "0010000000");
                value = appendTLV(value, "DF15", "FCE09CF800");
                break;
            case "A0000000032010":
                value = appendTLV(value, "DF13", "D84000A800");
                value = appendTLV(value, "DF14", "0010000000");
                value = appendTLV(value, "DF15", "D84004F800");
                break;
            case "A0000000033010":
            case "A0000000980840":
                value = appendTLV(value, "DF13", "D84000A800");
                value = appendTLV(value, "DF14", "0010000000");
                value = appendTLV(value, "DF15", "D84000F800");
                break;
            case "A00000002501":
                value = appendTLV(value, "DF13", "C800000000");
                value = appendTLV(value, "DF14", "0000000000");
                value = appendTLV(value, "DF15", "C800000000");
                break;
            // Any unlisted AID still gets all three DF elements, each with five zero bytes, so the
            // output always contains them.
            default:
                value = appendTLV(value, "DF13", "0000000000");
                value = appendTLV(value, "DF14", "0000000000");
                value = appendTLV(value, "DF15", "0000000000");
        }
        return value;
    }

    /**
     * Returns contactless settings for the listed AIDs, each including the AID itself under 9F06.
     * The tag sets differ per case, and some AIDs get only three or four elements. An unlisted AID
     * yields an empty string, since no default branch exists.
     */
    public static String contactlessTlvFromApplicationID(String applicationID){
        String value = "";
        // As in tlvFromApplicationID, each appendTLV goes in front, so the element added last
        // (FFE4) leads the result.
        switch (applicationID) {
            case "A0000000031010":
            case "A000000003101001":
                value = appendTLV(value, "FFE1", "01");
                value = appendTLV(value, "FFE2", "06");
                value = appendTLV(value, "FFE3", "74");
                value = appendTLV(value, "FFE5", "10");
                value = appendTLV(value, "9F06", applicationID);
                value = appendTLV(value, "FFE4", "00");
                break;
            case "A0000000032010":
                value = appendTLV(value, "FFE1", "01");
                value = appendTLV(value, "FFE2", "06");
                value = appendTLV(value, "FFE3", "74");
                value = appendTLV(value, "FFE5", "10");
                value = appendTLV(value, "9F06", applicationID);
                value = appendTLV(value, "FFE4", "00");
                break;
            case "A0000000033010":
                value = appendTLV(value, "FFE1", "01");
                value = appendTLV(value, "FFE2", "06");
                value = appendTLV(value, "FFE3", "74");
                value = appendTLV(value, "FFE5", "10");
                value = appendTLV(value, "9F06", applicationID);
                value = appendTLV(value, "FFE4", "00");
                break;
            case "A0000000034010":
                value = appendTLV(value, "FFE1", "01");
                value = appendTLV(value, "FFE2", "06");
                value = appendTLV(value, "FFE3", "74");
                value = appendTLV(value, "FFE5", "10");
                value = appendTLV(value, "9F06", applicationID);
                value = appendTLV(value, "FFE4", "00");
                break;
            case "A000000003101002":
                value = appendTLV(value, "FFE1", "01");
                value = appendTLV(value, "FFE2", "06");
                value = appendTLV(value, "FFE3", "74");
                value = appendTLV(value, "FFE5", "10");
                value = appendTLV(value, "9F06", applicationID);
                value = appendTLV(value, "FFE4", "00");
                break;
            case "A0000000980840":
                value = appendTLV(value, "FFE5", "10");
                value = appendTLV(value, "FFE3", "74");
                value = appendTLV(value, "FFE2", "06");
                value = appendTLV(value, "FFE1", "01");
                value = appendTLV(value, "9F06", applicationID);
                value = appendTLV(value, "FFE4", "00");
                break;
            case "A0000000041010":
                value = appendTLV(value, "FFE1", "01");
                value = appendTLV(value, "FFE2", "03");
                value = appendTLV(value, "FFE3", "74");
                value = appendTLV(value, "FFE5", "10");
                value = appendTLV(value, "FFEA", "02");
                value = appendTLV(value, "FFE9", "020001022001020101020901");
                value = appendTLV(value, "9F06", applicationID);
                value = appendTLV(value, "FFE4", "01");
                break;
            case "A0000000044010":
                value = appendTLV(value, "FFE1", "01");
                value = appendTLV(value, "FFE2", "03");
                value = appendTLV(value, "FFE3", "74");
                value = appendTLV(value, "FFE5", "10");
                value = appendTLV(value, "9F06", applicationID);
                value = appendTLV(value, "FFE4", "01");
                break;
            case "A0000000049999":
                value = appendTLV(value, "FFE1", "01");
                value = appendTLV(value, "FFE2", "03");
                value = appendTLV(value, "FFE3", "74");
                value = appendTLV(value, "FFE5", "10");
                value = appendTLV(value, "9F06", applicationID);
                value = appendTLV(value, "FFE4", "01");
                break;
            case "A0000000042010":
                value = appendTLV(value, "FFE1", "01");
                value = appendTLV(value, "FFE2", "03");
                value = appendTLV(value, "FFE3", "74");
                value = appendTLV(value, "FFE5", "10");
                value = appendTLV(value, "9F06", applicationID);
                value = appendTLV(value, "FFE4", "01");
                break;
            case "A0000000045010":
                value = appendTLV(value, "FFE1", "01");
                value = appendTLV(value, "FFE2", "03");
                value = appendTLV(value, "FFE3", "74");
                value = appendTLV(value, "FFE5", "10");
                value = appendTLV(value, "9F06", applicationID);
                value = appendTLV(value, "FFE4", "01");
                break;
            case "A00000002501":
                value = appendTLV(value, "FFE1", "01");
                value = appendTLV(value, "FFE2", "02");
                value = appendTLV(value, "FFE5", "10");
                value = appendTLV(value, "9F06", applicationID);
                value = appendTLV(value, "FFE4", "02");
                break;
            case "A000000025010901":
            case "A0000000250104":
                value = appendTLV(value, "FFE2", "02");
                value = appendTLV(value, "9F06", applicationID);
                value = appendTLV(value, "FFE4", "02");
                break;
            case "A0000003241010":
                value = appendTLV(value, "FFE3", "74");
                value = appendTLV(value, "FFE5", "10");
                value = appendTLV(value, "9F06", applicationID);
                value = appendTLV(value, "FFE4", "03");
                break;
            case "A0000001523010":
                value = appendTLV(value, "FFE3", "74");
                value = appendTLV(value, "FFE5", "10");
                value = appendTLV(value, "9F06", applicationID);
                value = appendTLV(value, "FFE4", "03");
                break;
            case "A0000001524010":
                value = appendTLV(value, "FFE1", "01");
                value = appendTLV(value, "FFE2", "0D");
                value = appendTLV(value, "FFE3", "74");
                value = appendTLV(value, "FFE5", "10");
                value = appendTLV(value, "9F06", applicationID);
                value = appendTLV(value, "FFE4", "03");
                break;
            case "A0000000042203":
                value = appendTLV(value, "FFEA", "02");
                value = appendTLV(value, "FFE9", "020005022005020105020905");
                value = appendTLV(value, "FFE6", "00");
                value = appendTLV(value, "FFE5", "10");
                value = appendTLV(value, "FFE3", "74");
                value = appendTLV(value, "FFE1", "01");
                value = appendTLV(value, "9F06", applicationID);
                value = appendTLV(value, "FFE4", "05");
                break;
        }
        return value;
    }

    // Prepends tag, length and value to the existing TLV data
    public static String appendTLV(String tlvData, String tag, String value) {
        // The length field is the value's hex-digit count halved, written in hex and padded to two
        // digits. For value "0840", the length is 2 and renders as "02", so tag "5F2A" produces
        // "5F2A020840" ahead of any earlier data.
        StringBuilder builder = new StringBuilder();
        builder.append(Integer.toHexString(value.length()/2));
        if (builder.length() < 2) {
            builder.insert(0, '0');
        }
        builder.insert(0, tag);
        builder.append(value);
        builder.append(tlvData);
        return builder.toString();
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.trim().isEmpty();
    }

    /**
     * Adds "key=val" to request, starting with "?" when the builder holds no "?" yet and "&" after
     * that. For example, "/pay" becomes "/pay?a=1" and then "/pay?a=1&b=2". The value is appended
     * as is. Because the whole builder is searched, a "?" already present anywhere counts as the
     * first separator.
     */
    public static void appendParam(StringBuilder request, StringBuilder logRequest, String key, String val) {
        if (!request.toString().contains("?")) {
            request.append("?");
        } else {
            request.append("&");
        }

        // The log builder receives only ":" and the value, not the key, and may be null to skip
        // logging.
        if (logRequest != null) {
            logRequest.append(":");
            logRequest.append(val);
        }

        request.append(key);
        request.append("=");
        request.append(val);
    }

    /**
     * Walks the mask, not the PAN. Each '#' copies the PAN character at the current position, each
     * '*' emits '*', and both advance that position, while any other mask character is skipped
     * without advancing. For PAN "4111111111111111" and mask "######******####", the result is
     * "411111******1111".
     */
    public static String maskCardNumber(String pan, String mask) {
        StringBuilder maskedPan = new StringBuilder();
        int jpos = 0;

        for (int ipos = 0; ipos < mask.length(); ipos++) {
            char cur = mask.charAt(ipos);
            if (cur == '#') {
                // The bound uses the PAN position. Positions past the PAN's end are left out.
                if ((pan.length() -1) >= jpos)
                    maskedPan.append(pan.charAt(jpos));
                jpos++;
            } else if (cur == '*'){
                maskedPan.append(cur);
                jpos++;
            }
        }

        return maskedPan.toString();
    }

    /**
     * Example: "AB" becomes "4142".
     */
    public static String convertAsciiToHex(String value) {
        // Uses the platform default charset. Zero bytes are dropped, and every other byte yields
        // two digits.
        byte [] bytes = value.getBytes();
        StringBuilder sb = new StringBuilder();
        for(int i=0; i < bytes.length ; i++) {
            if (bytes[i] != 0x00)
                sb.append(String.format("%02x", bytes[i]));
        }
        return sb.toString();
    }

    /**
     * Turns each pair of hex digits into one char whose code is that byte, so "4142" becomes "AB".
     * The input needs an even length, or the last substring runs past the end and throws, and each
     * pair must be valid hex.
     */
    public static String fromHexString(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 2) {
            String output = hex.substring(i, (i + 2));
            int decimal = Integer.parseInt(output, 16);
            sb.append((char)decimal);
        }
        return sb.toString();
    }

    /**
     * Hashes the UTF-8 bytes and returns 64 lowercase hex digits, padded with the same 0x100 trick
     * as toHexString.
     */
    public static String generateSha256(final String input) {
        try {
            StringBuilder sb = new StringBuilder();
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(input.getBytes("UTF-8"));
            final byte[] mdbytes = digest.digest();

            for (byte mdbyte : mdbytes) {
                sb.append(Integer.toString((mdbyte & 0xff) + 0x100, 16).substring(1));
            }
            return sb.toString();
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Packs each pair of hex digits into a byte, high digit first, so "0AFF" becomes {0x0A, (byte)
     * 0xFF}. The input needs an even length, since the second digit of each pair is read at i+1.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * Parses BER-TLV hex into a list of TLV objects, descending into constructed elements.
     */
    public static class TLVParser {

        /**
         * Holds tag, length and value as hex strings copied from the raw bytes. The length field
         * keeps its encoded form, for example "8180" for 128 bytes. tlvList is filled only when
         * isNested is true and stays null otherwise.
         */
        public static class TLV {
            public String tag;
            public String length;
            public String value;
            public List<TLV> tlvList;
            public boolean isNested;
        }

        /**
         * Returns null for any parsing failure, such as invalid hex or a length running past the
         * data, instead of a partial list. A null or empty input gives an empty list.
         */
        public static ArrayList<TLV> parse(String hexData) {
            try {
                byte[] data = hexToByteArray(hexData);
                return getTLVList(data);
            } catch (Exception ex) {
                return null;
            }
        }

        /**
         * Reads tag, length and value in sequence until the data ends or a single 0x00 tag byte is
         * met. For "9F0206000000001000", the tag is 9F02, the length is 06 and the value is
         * "000000001000". Constructed values recurse, so "E1035A0112" gives an E1 element whose
         * tlvList holds one 5A element with value "12".
         */
        private static ArrayList<TLV> getTLVList(byte[] data) {
            int i = 0;
            boolean isNested;
            ArrayList<TLV> list = new ArrayList<>();

            while (i < data.length) {

                // Determines if this TLV has primitive or constructed (further encoded) data. If on, TLV has nested TLV's.
                isNested = (data[i] & 0x20) == 0x20;

                byte[] tagBytes;
                // most common tag encoding is that the tag is only 1 byte long
                // if last 5 bits are 11111, then tag's length is at least two bytes
                if ((data[i] & 0x1f) == 0x1f) {
                    // in multi byte tag, subsequence byte's that have a leading value of 1 indicate that there are more tag bytes
                    int numTagBytes = 1;
                    // Running past the data while reading tag bytes throws
                    // ArrayIndexOutOfBoundsException, which parse turns into a null result.
                    while ((data[i + numTagBytes] & 0x80) == 0x80) {
                        ++numTagBytes;
                    }
                    // The loop counts the first byte plus every continuation byte, and this adds
                    // the final byte whose high bit is clear. For 9F 02, the count goes from 1 to
                    // 2.
                    numTagBytes += 1;

                    tagBytes = new byte[numTagBytes];
                    System.arraycopy(data, i, tagBytes, 0, numTagBytes);
                    i += numTagBytes;

                } else {
                    tagBytes = new byte[]{data[i]};
                    i += 1;
                    //padding. not far enough in to reach tlv value. no extra data will follow
                    if (tagBytes[0] == 0x00) break;
                }
                // next byte(s) indicate value length. If more than 1 byte, first byte indicates how
                // many following bytes are part of the length. Otherwise, mask off the most significant bit.
                byte[] lenBytes;
                // if first (most significant) bit is 1, then the next 7 bits (up to 127) indicate how many following bytes are part of this length
                int numLengthBytes = 1;
                // In long form, the low seven bits give the number of following length bytes.
                // lenBytes keeps the leading byte too, so 0x82 0x01 0x00 stores three bytes.
                if ((data[i] & 0x80) == 0x80) {
                    numLengthBytes = (data[i] & 0x7F) + 1;
                    lenBytes = new byte[numLengthBytes];
                    System.arraycopy(data, i, lenBytes, 0, numLengthBytes);
                    i += numLengthBytes;
                } else {
                    lenBytes = new byte[]{data[i]};
                    i += 1;
                }

                // len comes from data, so a value longer than the remaining bytes makes the
                // arraycopy below throw, and parse then returns null.
                int len = getLengthInt(lenBytes);

                byte[] value = new byte[len];
                System.arraycopy(data, i, value, 0, len);
                i += len;

                TLV tlv = new TLV();
                tlv.tag = toHexString(tagBytes);
                tlv.length = toHexString(lenBytes);
                tlv.value = toHexString(value);
                tlv.isNested = isNested;

                // The value bytes are parsed again as an independent TLV sequence, so nesting
                // depth follows the data.
                if (tlv.isNested) {
                    tlv.tlvList = getTLVList(value);
                }

                list.add(tlv);
            }
            return list;
        }

        // Returns the integer value of provided length byte array
        private static int getLengthInt(byte[] lenBytes) {
            // Long form: 0x82 0x01 0x00 reads two bytes and gives (0x01 << 8) | 0x00 = 256. Short
            // form: 0x05 gives 5, and any single byte below 0x80 is its own length.
            int len = 0;
            // if first bit is 1, then it's multiple bytes. otherwise just a single byte that (maybe) has leading zeros
            if ((lenBytes[0] & 0x80) == 0x80) {
                int firstByte = lenBytes[0] & 0x7F;
                for (int i = 1; i < firstByte + 1; i++) {
                    len = (len << 8) | (lenBytes[i] & 0xFF);
                }
            } else {
                len = lenBytes[0] & 0xFF;
            }
            return len;
        }

        // Returns a byte array from an input hex string
        private static byte[] hexToByteArray(String hexString) {
            // A null input is treated as empty, so parse returns an empty list rather than
            // failing.
            if (hexString == null) hexString = "";
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The bound length - 1 stops before a lone trailing digit, so "ABC" becomes the single
            // byte 0xAB. A non-hex pair throws NumberFormatException, which parse catches.
            for (int i = 0; i < hexString.length() - 1; i += 2) {
                int next = Integer.parseInt(hexString.substring(i, i + 2), 16);
                bytes.write(next);
            }
            return bytes.toByteArray();
        }
    }
}
