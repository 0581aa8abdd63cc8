/*
 * Static helpers that validate a CoreSale, copy it into typed variants (track, contactless, EMV,
 * keyed, EBT), find a card brand from an AID or a BIN, build the EMV response TLV string for a
 * CoreSaleResponse, total a sale's amounts, and parse BER-style TLV hex. The rest are hex,
 * padding, wrapping, JSON, ASCII-table and file-size helpers. The one piece of shared mutable
 * state is customBinRanges, which cardTypeBasedOnBin reads before its built-in ranges.
 * convertToTLV sends each 8A tag through fixARCTagLength, then validateARCResponse, then
 * createTLV, in that order, and wraps the result in a TlvResult.
 */
package com.elvevo.core;

import com.google.gson.Gson;
import com.elvevo.core.admin.AdminLogger;
import com.elvevo.core.common.contracts.Required;
import com.elvevo.core.common.enums.CoreDeviceError;
import com.elvevo.core.common.enums.CoreError;
import com.elvevo.core.common.enums.CoreMessage;
import com.elvevo.core.common.enums.Currency;
import com.elvevo.core.common.enums.DownGradeType;
import com.elvevo.core.common.enums.LogLevel;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.text.CharacterIterator;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Only static members are declared, so the class is used without instances.
 */
public class CoreUtil {


    /**
     * Name under which the custom BIN range list is identified; the list itself lives in
     * customBinRanges.
     */
    public static final String CUSTOM_BIN_RANGES = "customBinRanges";

    /**
     * Global, mutable and unsynchronized. Each entry is read as "prefix|cardType", and the first
     * entry whose prefix starts the six-digit BIN overrides the built-in ranges in
     * cardTypeBasedOnBin. Null means no overrides.
     */
    public static String[] customBinRanges;

    /**
     * Result of convertToTLV: the concatenated TLV hex plus the flag that createTLV reported for
     * the last 8A tag.
     */
    public static class TlvResult {
        private String tlv;
        private boolean singleTapRetry;

        /**
         * Package-private, so code outside com.elvevo.core only reads these results.
         */
        TlvResult(String tlv,
                  boolean singleTapRetry){
            this.tlv = tlv;
            this.singleTapRetry = singleTapRetry;
        }

        public String getTlv() {
            return tlv;
        }

        public boolean isSingleTapRetry() {
            return singleTapRetry;
        }
    }

    /**
     * Outcome of validateFields. missingField and errorType are set only when isError is true and
     * name the first field that failed.
     */
    public static class Validator{
        String missingField;
        boolean isError;
        CoreError errorType;

        /**
         * Used for the passing case, which leaves missingField and errorType null.
         */
        Validator(boolean isError){
            this.isError = isError;
        }

        Validator(String missingField,
                  boolean isError,
                  CoreError errorType){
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

    protected final static String LINX = "LINX";

    protected final static String NCB_DEBIT = "NCB DEBIT";

    protected final static String JETS_DEBIT = "JETS DEBIT";

    public static final String VISA = "VISA";

    public static final String PLC = "PLC";

    public static final String VOUCHER = "VOUCHER";

    public static final String JCB = "JCB";

    private static final String VISA_DEBIT = "VISA DEBIT";

    /**
     * Maps AID prefixes to card types. cardTypeBasedOnAid matches by startsWith in HashMap
     * iteration order, which is unspecified, so overlapping prefixes are settled by the special
     * cases in that method rather than by entry order. The map is unmodifiable.
     */
    private static final Map<String, String> aidCardTypes = Collections.unmodifiableMap(
            new HashMap<String, String>() {{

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

    private static final String MASTERCARD = "MASTERCARD";

    private static final String MAESTRO = "MAESTRO";

    private static final String DINERS = "DINERS";

    private static final String DISCOVER = "DISCOVER";

    private static final String AMEX = "AMEX";

    private static final String SWITCH = "SWITCH";

    private static final String SOLO = "SOLO";

    private static final String LASER = "LASER";

    private static final String UNIONPAY = "UNIONPAY";


    /**
     * Shows only the first and last five characters of keys longer than ten. For example,
     * "abcdefghijkl" becomes "abcde...hijkl". Keys of ten or fewer characters are returned whole,
     * and null or blank keys become "Empty".
     */
    public static String maskApiKey(String apiKey) {
        if (isNullOrEmpty(apiKey)) {
            return "Empty";
        }
        if (apiKey.length() <= 10) {
            return apiKey;
        }
        return String.format("%s...%s", apiKey.substring(0, 5), apiKey.substring(apiKey.length() - 5));
    }

    /**
     * Returns on the first failure it finds. The order of checks depends on the order in which
     * reflection returns the fields, which the JVM does not specify.
     */
    public static Validator validateFields(CoreSale sale) {

        // getDeclaredFields sees only fields declared on the runtime class itself. Fields
        // inherited from a superclass of a CoreSale subclass are not checked here.
        for (Field field : sale.getClass().getDeclaredFields()) {

            try {

                // Needed so that private fields can be read. If access is still refused, the
                // IllegalAccessException below skips that field.
                field.setAccessible(true);
                Object value = field.get(sale);

                // Runs before the Required check for every field, so a newline in any non-null
                // value reports CARRIAGE_RETURN_FOUND, even for a required field that would also
                // fail its own format rule.
                if(value != null && String.valueOf(value).contains("\n")){
                    return new Validator(field.getName(), true, CoreError.CARRIAGE_RETURN_FOUND);
                }

                if (field.isAnnotationPresent(Required.class)) {

                    // A required field is rejected only when it is null. An empty string passes
                    // here unless one of the name-specific checks below applies.
                    if (value == null)
                        return new Validator(field.getName(), true, CoreError.VALIDATION_ERROR);
                    else {

                        // The CVV must be three or four characters, all ASCII digits. For example,
                        // "12" and "12a4" fail, and "1234" passes.
                        if (field.getName().equals("cardCvv")) {
                            if (value != null && (String.valueOf(value).length() < 3 || String.valueOf(value).length() > 4 || !String.valueOf(value).matches("[0-9]+")))
                                return new Validator("cardCvv", true, CoreError.CARD_CVV_WRONG_FORMAT_OR_LENGTH);
                        } else if (field.getName().equals("ksn")) {
                            // KSN length must be 20 to 24 after a non-blank check (see
                            // isKSNValid).
                            if (!isKSNValid(String.valueOf(value)))
                                return new Validator("ksn", true, CoreError.KSN_NOT_VALID);
                        }
                    }
                } else {
                    // orderId is optional, but when it is present its string form must be 3 to 24
                    // characters long.
                    if (field.getName().equals("orderId")) {
                        if (value != null && (String.valueOf(value).length() < 3 || String.valueOf(value).length() > 24))
                            return new Validator("orderId", true, CoreError.ORDER_ID_WRONG_LENGTH);
                    }
                }
            } catch (IllegalAccessException e) {
                // Do nothing
            }
        }

        // A keyed sale cannot be downgraded to SWIPED. Any other downgrade type, or none, passes
        // this step.
        if(sale instanceof CoreSaleKeyed) {
            if(sale.getDownGradeType() != null){
                if (sale.getDownGradeType().equals(DownGradeType.SWIPED))
                    return new Validator("downGradeType", true, CoreError.DOWNGRADETYPE_NOT_SUPPORTED);
            }
        }

        return new Validator(false);
    }

    /**
     * Builds a new track sale from the amount and order id, then copies the shared fields through
     * parseFromCoreSale. The same pattern is used by the contactless, EMV and keyed variants
     * below.
     */
    public static CoreSaleTrack retrieveTrackFromCoreSale(CoreSale sale) {
        CoreSaleTrack track = new CoreSaleTrack(sale.getAmount(), sale.getOrderId());
        parseFromCoreSale(sale, track);
        return track;
    }

    /**
     * The caller must pass a CoreSaleEbt (or subclass). The cast further down throws
     * ClassCastException for any other CoreSale.
     */
    public static CoreSaleEbt retrieveEbtFromCoreSale(CoreSale sale) {

        CoreSaleEbt ebt = new CoreSaleEbt(sale.getAmount(), sale.getOrderId());

        // A balance inquiry is rebuilt as CoreBalanceInquiryEbt from the amount alone, so its
        // order id is not passed to the constructor.
        if (sale instanceof CoreBalanceInquiryEbt) {
            ebt = new CoreBalanceInquiryEbt(sale.getAmount());
        }

        parseFromCoreSale(sale, ebt);
        // Copies the EBT-only fields that parseFromCoreSale does not handle. Sale request type and
        // expiry date come from the base CoreSale getters.
        CoreSaleEbt ebtSale = (CoreSaleEbt) sale;
        ebt.setCardAccount(ebtSale.getCardAccount());
        ebt.setSaleRequestType(sale.getSaleRequestType());
        ebt.setCashBackAmount(ebtSale.getCashBackAmount());
        ebt.setExpiryDate(sale.getExpiryDate());
        ebt.setOperator(ebtSale.getOperator());
        ebt.setDeviceId(ebtSale.getDeviceId());
        return ebt;
    }

    public static CoreSaleTrackContactless retrieveTrackContactlessFromCoreSale(CoreSale sale) {
        CoreSaleTrackContactless trk = new CoreSaleTrackContactless(sale.getAmount(), sale.getOrderId());
        parseFromCoreSale(sale, trk);
        return trk;
    }

    public static CoreSaleEmv retrieveEmvFromCoreSale(CoreSale sale) {
        CoreSaleEmv emv = new CoreSaleEmv(sale.getAmount(), sale.getOrderId());
        parseFromCoreSale(sale, emv);
        return emv;
    }

    public static CoreSaleKeyed retrieveKeyedFromCoreSale(CoreSale sale) {
        CoreSaleKeyed keyed = new CoreSaleKeyed(sale.getAmount(), sale.getOrderId());
        parseFromCoreSale(sale, keyed);
        return keyed;
    }

    /**
     * Lenient mode is off, so impossible dates such as day 32 or month 13 fail instead of rolling
     * over. Any parse failure, including a null argument, returns false.
     */
    public static boolean isValidDateFormat(String dateFormat) {

        DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        df.setLenient(false);

        try {
            df.parse(dateFormat);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Copies every shared CoreSale attribute from sale to newSale. Amount and order id are not
     * copied here; the retrieve* methods pass them to the constructors instead.
     */
    private static void parseFromCoreSale(CoreSale sale,
                                          CoreSale newSale) {

        newSale.setCardType(sale.getCardType());
        newSale.setTip(sale.getTip());
        // Tax is applied through addTax rather than a setter, so its effect depends on what
        // newSale already holds.
        newSale.addTax(sale.getTax());
        newSale.setAutoReady(sale.getAutoReady());
        newSale.setSignature(sale.getSignature());
        newSale.setFallback(sale.getFallback());
        newSale.setTransactionInputMethod(sale.getTransactionInputMethod());
        newSale.setDeviceType(sale.getDeviceType());
        newSale.setDebitAccountType(sale.getDebitAccountType());
        newSale.setCardHolderName(sale.getCardHolderName());
        newSale.setSerial(sale.getSerial());
        newSale.setFirstDigitOfPan(sale.getFirstDigitOfPan());
        newSale.setTransactionType(sale.getTransactionType());
        newSale.setSignatureCollection(sale.getSignatureCollection());
        newSale.setCoreSecureCard(sale.getCoreSecureCard());
        newSale.setTerminalCategory(sale.getTerminalCategory());
        newSale.setSaleRequestType(sale.getSaleRequestType());
        newSale.setFallbackReason(sale.getFallbackReason());
        newSale.setDeviceFirmware(sale.getDeviceFirmware());
        newSale.setSerial(sale.getSerial());
        newSale.setEmvType(sale.getEmvType());
        newSale.setSurcharge(sale.getSurcharge());
        newSale.setBypassSurcharge(sale.getBypassSurcharge());
        newSale.setCustomFields(sale.getCustomFields());
        newSale.setMaskedPAN(sale.getMaskedPAN());
        newSale.setDisplayAmountAtStart(sale.getDisplayAmountAtStart());
        newSale.setDateTime(sale.getDateTime());
        newSale.setProcessAsSale(sale.getProcessAsSale());
        newSale.setLoyaltyMode(sale.getLoyaltyMode());
        newSale.setGoogleSmartTapCollectorId(sale.getGoogleSmartTapCollectorId());
        newSale.setMiFareBlocksToRead(sale.getMiFareBlocksToRead());
    }

    /**
     * Retrieve card type based on card AID.
     *
     * @param aid aid
     * @return card type
     */
    public static String cardTypeBasedOnAid(final String aid) {
        // Stays null when no prefix matches, and null is what gets logged and returned. A null aid
        // throws NullPointerException.
        String cardType = null;
        // Stops at the first entry whose key prefixes the upper-cased aid.
        for (Map.Entry<String, String> entry : aidCardTypes.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            // Upper-casing lets lower-case AID input match the upper-case keys.
            if(aid.toUpperCase().startsWith(key)) {
                if (value.equals(VISA)) {
                    // Both "A000000003" and "A000000003101002" prefix this AID. Whichever one the
                    // map yields first, the result is VISA_DEBIT.
                    if (aid.toUpperCase().startsWith("A000000003101002")) {
                        cardType = VISA_DEBIT;
                    } else {
                        cardType = value;
                    }
                } else if (value.equals(MASTERCARD)) {
                    // AIDs under the Mastercard prefix that also start with "A0000000043060" are
                    // reported as MAESTRO.
                    if (aid.toUpperCase().startsWith("A0000000043060")) {
                        cardType = MAESTRO;
                    } else {
                        cardType = value;
                    }
                } else {
                    cardType = value;
                }
                break;
            }
        }
        // Logs every lookup, including the case where none matched.
        AdminLogger.getInstance().log("Card type is: " + cardType, LogLevel.LEVEL_INFO);
        return cardType;
    }

    /**
     * Retrieve card type based on card BIN number ranges.
     *
     * @param pan PAN
     * @return card type
     */
    public static String cardTypeBasedOnBin(final String pan) {
        // The PAN must have at least six characters, or substring throws. Non-digit characters in
        // the BIN make the numeric slices throw NumberFormatException.
        String bin = pan.substring(0, 6);
        // Custom ranges are checked first, so they can reassign any BIN.
        String cardType = checkCustomBinRanges(bin);
        if (cardType != null) { return cardType; }

        // The first branch that matches wins, so order matters. For example, "622500" falls inside
        // 622126–622925 and returns DISCOVER before the later "62" UNIONPAY branch is reached,
        // while "620000" reaches UNIONPAY.
        if (bin.startsWith("34") || bin.startsWith("37")) {
            return AMEX;
        } else if (
                bin.startsWith("6011") ||
                        bin.startsWith("65") ||
                        (slice(bin, 6) >= 622126 && slice(bin, 6) <= 622925) ||
                        (slice(bin, 3) >= 644 && slice(bin, 3) <= 649)) {
            return DISCOVER;
        } else if (bin.startsWith("4903") ||
                bin.startsWith("4905") ||
                bin.startsWith("4911") ||
                bin.startsWith("4936") ||
                bin.startsWith("564182") ||
                bin.startsWith("633110") ||
                bin.startsWith("6333") ||
                bin.startsWith("6759")) {
            return SWITCH;
        } else if (bin.startsWith("6304") ||
                bin.startsWith("6706") ||
                bin.startsWith("6771") ||
                bin.startsWith("6709")) {
            return LASER;
        } else if (bin.startsWith("6334") ||
                bin.startsWith("6767")) {
            return SOLO;
        } else if (slice(bin, 4) >= 3528 && slice(bin, 4) <= 3589) {
            return JCB;
        } else if ((slice(bin, 4) >= 2221 && slice(bin, 4) <= 2720) ||
                (slice(bin, 2) >= 51 && slice(bin, 2) <= 55)) {
            return MASTERCARD;
        } else if (bin.startsWith("2014") ||
                bin.startsWith("2149") ||
                bin.startsWith("309") ||
                bin.startsWith("36") ||
                bin.startsWith("38") ||
                bin.startsWith("39") ||
                bin.startsWith("54") ||
                bin.startsWith("55") ||
                (slice(bin, 3) >= 300 && slice(bin, 3) <= 305)) {
            return DINERS;
        } else if (bin.startsWith("62")) {
            return UNIONPAY;
        } else if (bin.startsWith("50") ||
                (slice(bin, 2) >= 56 && slice(bin, 2) <= 69)) {
            return MAESTRO;
        }
        // Any BIN not matched above, such as "400000", is reported as VISA.
        return VISA;
    }

    /**
     * Walks customBinRanges in order and returns the card type of the first entry whose prefix
     * starts the BIN. An entry without a "|" throws ArrayIndexOutOfBoundsException when its prefix
     * matches.
     */
    private static String checkCustomBinRanges(final String bin) {
        if (customBinRanges != null) {
            for (String range : customBinRanges) {
                // The pipe is escaped because split takes a regex.
                String[] split = range.split("\\|");
                if (bin.startsWith(split[0])) {
                    return split[1];
                }
            }
        }
        return null;
    }

    /**
     * Reads the first length digits as an integer. For example, slice("352811", 4) is 3528.
     */
    private static int slice(final String number,
                             final int length) {
        return Integer.parseInt(number.substring(0, length));
    }

    /**
     * obj is used only to choose which enum to search. The name match ignores case. The method
     * returns null when no constant matches or when obj is of any other type.
     */
    public static Object checkIfEnumExists(Object obj,
                                           String enumName) {

        if (obj instanceof CoreMessage) {
            for (CoreMessage t : CoreMessage.values()) {
                if (t.name().equalsIgnoreCase(enumName)) {
                    return t;
                }
            }
        } else if (obj instanceof CoreDeviceError) {
            for (CoreDeviceError err : CoreDeviceError.values()) {
                if (err.name().equalsIgnoreCase(enumName)) {
                    return err;
                }
            }
        }

        return null;
    }

    /**
     * VISA and DISCOVER map to "1.01", and every other brand falls through to "1.0". A null brand
     * throws NullPointerException because switch on a String dereferences it.
     */
    public static String getVersionBasedOnBrand(String brand) {

        switch (brand) {
            case VISA:
            case DISCOVER:
                return "1.01";
            case AMEX:
            case MASTERCARD:
            default:
                return "1.0";
        }
    }

    /**
     * Formats the current time in the JVM's default time zone and locale.
     */
    public static String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
    }

    /**
     * Encodes the whole array. It throws NullPointerException for a null array.
     */
    public static String toHexString(byte[] data) {
        return CoreUtil.toHexString(data, data.length);
    }

    public static String toHexString(byte[] data, int length) {
        String string = "";
        for (int i = 0; i < length; i++) {
            // Adding 0x100 forces three hex digits, and substring(1) keeps the last two, which
            // gives a zero-padded lower-case pair. For example, 0x0A becomes 266, which is "10a"
            // in hex and yields "0a".
            string += Integer.toString((data[i] & 0xff) + 0x100, 16).substring(1);
        }
        return string;
    }

    /**
     * Same as the four-argument form with no 8A remapping.
     */
    public static boolean createTLV(CoreEmvTag tag,
                                    StringBuilder tlvBuilder,
                                    ArrayList<String> arc) {
        return createTLV(tag, tlvBuilder, arc, null);
    }

    public static boolean createTLV(CoreEmvTag tag,
                                    StringBuilder tlvBuilder,
                                    ArrayList<String> arc,
                                    Map<String, String> arpc8aRespCodes) {

        // Spaces are removed first, so the byte count below counts only hex digits.
        String value = tag.getValue().replaceAll(" ", "");
        // The length is the number of bytes, taken as half the hex digits, padded to two hex
        // digits. For example, "3030" gives length 2, so tag 8A produces "8A023030". Lengths of
        // 256 bytes or more give three or more hex digits, with no multi-byte length prefix.
        int len = value.length() / 2;
        String plen = Integer.toString(len, 16);
        plen = (len <= 15) ? "0" + plen : plen;

        StringBuilder builder = new StringBuilder();
        builder.append(tag.getHex());
        builder.append(plen.toUpperCase(Locale.ENGLISH));

        // The flag is worked out from the value before any remapping below. Only the 8A values
        // "3635" and "3730" set it.
        boolean singleTapRetry = "8A".equals(tag.getHex()) && ("3635".equals(value) || "3730".equals(value));

        // The length prefix was already built from the original value, so a replacement has to
        // keep the same length to match it.
        if ("8A".equals(tag.getHex()) && arpc8aRespCodes != null && arpc8aRespCodes.containsKey(value))
            value = arpc8aRespCodes.get(value);

        builder.append(value.toUpperCase(Locale.ENGLISH));

        // Only 8A TLVs are recorded in arc. convertToTLV relies on this to tell whether an 8A tag
        // was emitted.
        if (arc != null && tag.getHex().equals("8A"))
            arc.add(builder.toString());

        tlvBuilder.append(builder.toString());

        return singleTapRetry;
    }

    /**
     * An 8A value of exactly two characters is treated as ASCII and expanded to hex. For example,
     * "00" becomes "3030". Values of any other length are left alone.
     */
    public static void fixARCTagLength(CoreEmvTag tag) {
        if (tag == null || tag.getValue() == null)
            return;

        if ("8A".equals(tag.getHex()) && tag.getValue().length() == 2) {
            tag.setValue(convertAsciiToHex(tag.getValue()));
        }

    }

    // Turns an approval ARC (3030) into a decline (3035) when the response is not approved.
    public static void validateARCResponse(CoreEmvTag tag,
                                           CoreResponse response) {

        // Ignores any tag other than 8A. Only the exact value "3030" is ever rewritten.
        if (!"8A".equals(tag.getHex()))
            return;

        // A null response code also counts as not approved here, because "A".equals(null) is
        // false.
        if ("3030".equals(tag.getValue()) && !"A".equals(response.getCode())) {
            tag.setValue("3035");
        }
    }

    /**
     * Null, blank or unparseable input returns false, so such a card is treated as not expired.
     */
    public static boolean isCardExpired(String expiryDate) {

        try {

            if (CoreUtil.isNullOrEmpty(expiryDate))
                return false;

            // "MMyy" parsing gives the first day of the expiry month at midnight. SimpleDateFormat
            // resolves the two-digit year to a century.
            SimpleDateFormat sdf = new SimpleDateFormat("MMyy");
            sdf.setLenient(false);

            Calendar today = Calendar.getInstance();

            Calendar exp = Calendar.getInstance();
            exp.setTime(sdf.parse(expiryDate));
            // Adding one month and subtracting one day moves exp to midnight at the start of the
            // last day of the expiry month.
            exp.add(Calendar.MONTH, 1);
            exp.add(Calendar.DAY_OF_MONTH, -1);

            // The comparison uses the current date and time, so the card counts as expired once
            // that midnight has passed.
            return exp.before(today);

        } catch (Exception e) {
            return false;
        }
    }

    // Parses EMV Tags/values into a TLV
    public static TlvResult convertToTLV(CoreSaleResponse resp,
                                         boolean usingTokenArray) {
        return convertToTLV(resp, usingTokenArray, null);
    }

    /**
     * Emits only tags 8A, 71, 72 and 91, in the order they appear in the response list. If the
     * response carried no 8A, an approve or decline ARC is appended, chosen from the response
     * code.
     */
    public static TlvResult convertToTLV(CoreSaleResponse resp,
                                         boolean usingTokenArray,
                                         Map<String, String> arpc8aRespCodes) {
        StringBuilder builder = new StringBuilder();
        ArrayList<String> arc = new ArrayList<>();
        boolean singleTapRetry = false;
        for (CoreEmvTag tag: resp.getEmvTagListArray()) {

            // Tags whose description starts with "RECEIPT" are skipped entirely, including any 8A
            // among them.
            if (tag.getDescription() != null && tag.getDescription().startsWith("RECEIPT")) {
                continue;
            }

            // A tag with a null hex value throws NullPointerException here, because switch on a
            // String dereferences it.
            switch (tag.getHex()) {
                case "8A":
                    CoreUtil.fixARCTagLength(tag);
                    CoreUtil.validateARCResponse(tag, resp);
                    // When several 8A tags are present, the flag comes from the last one. Each of
                    // them is still appended and recorded in arc.
                    singleTapRetry = CoreUtil.createTLV(tag, builder, arc, arpc8aRespCodes);
                    break;
                case "71":
                case "72":
                case "91":
                    // Script and issuer-authentication tags go through createTLV without arc or
                    // remapping, so they never affect the returned flag.
                    CoreUtil.createTLV(tag, builder, null);
                    break;
            }
        }

        // In token-array mode the 71, 72 and 91 TLVs are dropped. The result keeps the single 8A
        // TLV, or nothing if there were zero 8A tags or more than one.
        if (usingTokenArray) {
            if (arc.size() == 1) {
                builder = new StringBuilder(arc.get(0));
            } else {
                builder = new StringBuilder();
            }
        }
        // arc holds only 8A TLVs, so this is true exactly when no 8A was emitted. With two or more
        // 8A tags in token-array mode, nothing is appended, and the result is an empty string. A
        // response code other than "A" or "D" also adds nothing, and a null code throws.
        if (!CoreUtil.listContainsTag("8A", arc)) { // if 8A tag wasn't found in the EMV tags, add it
            if (resp.getCode().equals("A")) {
                builder.append("8A023030"); // Approve tag
            } else if (resp.getCode().equals("D")) {
                builder.append("8A023035"); // Decline tag
            }
        }
        return new TlvResult(builder.toString(), singleTapRetry);
    }

    /**
     * Matches the tag anywhere in each string, not only at the start, so "8A" would also match
     * inside a value.
     */
    public static boolean listContainsTag(String tag,
                                          List<String> tlvList) {
        for (String t : tlvList) {
            if (t.contains(tag)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Add all numbers to one value (tax, tip, surcharge, amount).
     *
     * @param sale coreSale
     * @return sum amount
     */
    public static String addUpAllAmounts(CoreSale sale, Currency currency) {

        // Tax is a percentage of the base amount only. Tip and surcharge are taken on the running
        // total. Example with exponent 2: amount 10.00 plus 10% tax gives 11.0, a 10% percentage
        // tip adds 1.10 for 12.1, a 2% surcharge adds 0.242 rounded to 0.24, and the result is
        // "12.34".
        try {
            BigDecimal result = sale.getAmount();

            if (sale.getTax() != null) {
                // The running total passes through double at each step, so it carries binary
                // rounding until the final setScale.
                result = BigDecimal.valueOf(result.doubleValue() + calcTax(sale.getTax().getPercentage(),
                        sale.getAmount(), currency));
            }

            if (sale.getTip() != null) {
                if (sale.getTip().getPercentage() != null) {
                    // Gets its tip type from getTipType(). With FIXED_AMOUNT, the percentage value
                    // itself is added as an amount (see calcTip).
                    result = BigDecimal.valueOf(result.doubleValue() + calcTip(result, sale.getTip().getPercentage(),
                            sale.getTip().getTipType().toString(), currency));
                }
                // When a tip has both a percentage and an amount, both are added. The second one
                // is computed on a total that already includes the first.
                if (sale.getTip().getAmount() != null) {
                    result = BigDecimal.valueOf(result.doubleValue() + calcTip(result, sale.getTip().getAmount(),
                            sale.getTip().getTipType().toString(), currency));
                }
            }

            // A surcharge is added only when bypassSurcharge is explicitly false. A null bypass
            // flag skips the surcharge.
            if (sale.getBypassSurcharge() != null && !sale.getBypassSurcharge()) {
                if (sale.getSurcharge() != null && sale.getSurcharge().getPercentage() != null) {
                    result = BigDecimal.valueOf(result.doubleValue() +
                            calcSurcharge(result, sale.getSurcharge().getPercentage(), currency));
                }
            }

            //Do the casting to the required currency exponent
            BigDecimal sum = result.setScale(currency.getExponent(), RoundingMode.HALF_EVEN);

            return sum.toString();

        } catch (Exception e) {
            // A tax, tip or surcharge that can't be added (a tip without a tip type, for example)
            // fails the sum rather than leaving it out of the total.
            throw new IllegalArgumentException("Cannot add up the amounts of this sale", e);
        }
    }

    /**
     * Calculate tax amount.
     *
     * @param percentage percentage
     * @param amount     amount
     * @param currency   currency
     * @return result tax amount.
     */
    public static double calcTax(BigDecimal percentage,
                                 BigDecimal amount,
                                 Currency currency) {
        // Rounds to the currency exponent with HALF_EVEN. For example, 7.5% of 10.00 at exponent 2
        // is 0.75, and 0.125 would round to 0.12.
        return percentage.multiply(amount).divide(new BigDecimal(100), currency.getExponent(), RoundingMode.HALF_EVEN).doubleValue();
    }

    /**
     * Calculate surcharge amount.
     *
     * @param percentage percentage
     * @param amount     amount
     * @param currency   currency
     * @return result surcharge amount.
     */
    public static double calcSurcharge(BigDecimal percentage,
                                       BigDecimal amount,
                                       Currency currency) {
        // Same formula as calcTax. It is kept separate so the two charges are computed
        // independently.
        return percentage.multiply(amount).divide(new BigDecimal(100), currency.getExponent(), RoundingMode.HALF_EVEN).doubleValue();
    }

    /**
     * Parse string with amount to BigDecimal.
     *
     * @param amount Amount string
     * @return converted amount in BigDecimal
     */
    public static BigDecimal parseStringToBigDecimal(String amount) {
        // Drops every character except digits and dots. "$1,234.50" becomes 1234.5, and a minus
        // sign is dropped too, so "-5" gives 5. An input with nothing left, or with two dots,
        // throws NumberFormatException.
        return BigDecimal.valueOf(Double.parseDouble(amount.replaceAll("[^0-9.]", "")));
    }

    /**
     * Calculate Tip amount.
     *
     * @param amount   amount
     * @param tip      actual tip value
     * @param currency currency
     * @param tipType  type of tip
     * @return result tip amount.
     */
    public static double calcTip(BigDecimal amount,
                                 BigDecimal tip,
                                 String tipType,
                                 Currency currency) {
        // FIXED_AMOUNT returns the tip unchanged, ignoring amount. Any other type is treated as a
        // percentage of amount, rounded to the currency exponent. A null tipType throws
        // NullPointerException.
        return tipType.equals("FIXED_AMOUNT") ?
                tip.doubleValue() :
                tip.multiply(amount).divide(new BigDecimal(100),
                        currency.getExponent(), RoundingMode.HALF_EVEN).doubleValue();
    }


    /**
     * Builds tag + length + value, where the length is half the value's hex digits in lower-case
     * hex with at least two digits, and puts prefix at the end. For example, ("X", "9F02",
     * "000000001000") gives "9F0206000000001000X".
     */
    public static String appendTLV(String prefix,
                                   String tag,
                                   String value) {
        StringBuilder tlv = new StringBuilder(Integer.toHexString(value.length() / 2));

        if (tlv.length() < 2) {
            tlv.insert(0, '0');
        }

        tlv.insert(0, tag);
        tlv.append(value);
        tlv.append(prefix);
        return tlv.toString();
    }

    /**
     * Checks if string is null or empty
     */
    public static boolean isNullOrEmpty(String value) {
        // Whitespace-only strings count as empty because the value is trimmed first.
        return value == null || value.trim().isEmpty();
    }

    /**
     * Validates KSN
     *
     * @return true if valid, false if not
     */
    public static boolean isKSNValid(String ksn) {
        if (isNullOrEmpty(ksn)) {
            return false;
        }
        // Only the length is checked (20 to 24 characters). The characters themselves are not
        // checked.
        return ksn.length() >= 20 && ksn.length() <= 24;
    }

    /**
     * Builds the request url
     */
    public static void appendParam(StringBuilder endpoint,
                                   StringBuilder operation,
                                   String key,
                                   String value) {
        // The first parameter gets "?" and every later one gets "&". The check scans the whole
        // endpoint text for a question mark.
        if (!endpoint.toString().contains("?")) {
            endpoint.append("?");
        } else {
            endpoint.append("&");
        }
        // operation, when given, collects ":"-prefixed values in call order. Keys and values are
        // appended without URL encoding.
        if (operation != null) {
            operation.append(":");
            operation.append(value);
        }
        endpoint.append(key);
        endpoint.append("=");
        endpoint.append(value);
    }

    public static String maskString(int leftStart,
                                    int rightEnd,
                                    String value) {

        // Keeps leftStart characters at the start and rightEnd at the end and stars everything
        // between. For example, (2, 2, "1234567890") gives "12******90". Values that are null,
        // blank, or not longer than both counts come back unchanged.
        if (!CoreUtil.isNullOrEmpty(value) && value.length() > leftStart && value.length() > rightEnd) {
            StringBuilder str = new StringBuilder();
            str.append(value, 0, leftStart);

            for (int i = leftStart; i < value.length() - rightEnd; i++)
                str.append("*");

            str.append(value, value.length() - rightEnd, value.length());
            value = str.toString();
        }
        return value;
    }

    public static String convertAsciiToHex(String ascii) {

        // getBytes() uses the platform default charset, so multi-byte characters add more than one
        // hex pair.
        byte[] resBytes = ascii.getBytes();
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < resBytes.length; i++) {

            if (resBytes[i] != 0) {
                // Every byte yields two hex digits. Zero bytes are skipped entirely. The platform
                // default charset is used.
                String h = String.format("%02x", resBytes[i]);
                hex.append(h);
            }
        }

        return hex.toString();
    }

    /**
     * Each pair of hex digits becomes one char in the range 0 to 255. An odd-length input throws
     * StringIndexOutOfBoundsException on the final pair.
     */
    public static String convertHexStringToAscii(String hex) {
        StringBuilder output = new StringBuilder();
        int i,
                c;
        for (i = 0; i < hex.length(); i += 2) {
            c = Integer.parseInt(hex.substring(i, (i + 2)), 16);
            output.append((char) c);
        }
        return output.toString();
    }

    /**
     * Converting HexString to characters
     */
    public static String fromHexString(String hex) {
        // Same decoding as convertHexStringToAscii: one char per hex pair, and an odd length
        // throws.
        StringBuilder output = new StringBuilder();
        int i,
                c;
        for (i = 0; i < hex.length(); i += 2) {
            c = Integer.parseInt(hex.substring(i, (i + 2)), 16);
            output.append((char) c);
        }

        return output.toString();
    }

    /**
     * Returns the lower-case hex SHA-256 digest of the UTF-8 bytes, 64 characters long. Any
     * exception, such as a null input, is swallowed, and "" is returned.
     */
    public static String generateSha256(String input) {
        try {
            StringBuilder hexString = new StringBuilder();
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(input.getBytes("UTF-8"));
            byte[] hash = digest.digest();

            for (byte h : hash) {
                // Same zero-padded two-digit formatting as toHexString.
                String hex = Integer.toString((h & 0xff) + 0x100, 16).substring(1);
                hexString.append(hex);
            }

            return hexString.toString();
        } catch (Exception ignored) {
        }

        return "";
    }

    /**
     * Loops s.length()/2 times, so the last character of an odd-length string is ignored. Non-hex
     * pairs throw NumberFormatException.
     */
    public static byte[] stringToBytes(String s) {
        byte[] b2 = new byte[s.length() / 2];

        for (int i = 0; i < s.length() / 2; i++) {
            b2[i] = (byte) (Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16) & 0xff);
        }

        return b2;
    }

    /**
     * Unlike stringToBytes, an odd-length string throws StringIndexOutOfBoundsException when the
     * last pair is read.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // The first digit of each pair becomes the high nibble. For example, "1F" gives (1 <<
            // 4) + 15 = 0x1F.
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    public static byte[] add2ByteArrays(byte[] value1,
                                        byte[] value2) {

        // Copies value1 into an array sized for both inputs, then places value2 right after it.
        byte[] byteArrayResult = Arrays.copyOf(value1, value1.length + value2.length);
        System.arraycopy(value2, 0, byteArrayResult, value1.length, value2.length);

        return byteArrayResult;
    }

    /**
     * A null element in the list throws NullPointerException when it is unboxed.
     */
    public static byte[] toByteArray(List<Byte> byteList) {

        byte[] byteArray = new byte[byteList.size()];
        for (int i = 0; i < byteArray.length; i++) {
            byteArray[i] = byteList.get(i);
        }

        return byteArray;
    }

    /**
     * Gives lower-case hex with no padding. Negative numbers keep a minus sign, so -255 gives
     * "-ff".
     */
    public static String decimalToHex(long decimal) {
        return Long.toString(decimal, 16);
    }

    /**
     * Strings already at desiredLength or longer are returned untouched, never truncated.
     */
    public static String addLeadingZeros(String string,
                                         int desiredLength) {

        if (string.length() >= desiredLength)
            return string;

        // The format width is the missing count, so the zero is printed that many times. For
        // example, ("42", 5) uses "%03d%s" and gives "00042".
        string = String.format("%0" + (desiredLength - string.length()) + "d%s", 0, string);

        return string;
    }

    public static String trailingZeros(String string,
                                       int desiredLength) {

        if (string.length() >= desiredLength)
            return string;

        // Mirrors addLeadingZeros on the right. For example, ("42", 5) gives "42000".
        string = String.format("%s%0" + (desiredLength - string.length()) + "d", string, 0);

        return string;
    }

    /**
     * Returns the first tag whose hex equals the upper-cased input, or null. Only the input is
     * upper-cased, so stored hex values must already be upper case to match.
     */
    public static CoreEmvTag returnTag(String tag,
                                       List<CoreEmvTag> tags) {

        if (tag == null)
            return null;

        CoreEmvTag tagResult = null;

        for (CoreEmvTag t : tags) {
            if (tag.toUpperCase().equals(t.getHex())) {
                tagResult = t;
                break;
            }
        }
        return  tagResult;
    }

    public static String returnMaskedCurrencyCode(String currencyCode,
                                                  int desiredLength) {
        // The code is parsed as an integer and zero-padded. For example, ("5", 3) gives "005", and
        // longer values are not cut. Non-numeric codes throw NumberFormatException.
        return String.format("%0" + desiredLength + "d", Integer.parseInt(currencyCode));
    }

    /**
     * Packs space-separated words into lines, centers each line to mWidth with padLineWithSpaces,
     * and joins the lines with no separator.
     */
    public static String wordWrap(String stringToSplit,
                                  final int mWidth) {

        // Wrap the string after the specified length
        String[] words = stringToSplit.split(" ");

        StringBuilder output = new StringBuilder();

        String lineCreator = "";
        for (String word : words) {
            // The test leaves out the trailing space, so a line can reach mWidth plus one
            // character once the word and its space are added.
            if ((lineCreator + word).length() > mWidth) {
                lineCreator = padLineWithSpaces(lineCreator, mWidth);
                output.append(lineCreator);
                lineCreator = "";
            }
            // Every word is followed by one space, and that space counts toward the line width
            // that is centered later.
            lineCreator = lineCreator + word + " ";
        }
        // Flushes the last partial line. When the input produced no words, nothing is appended.
        if (lineCreator.length() > 0) {
            lineCreator = padLineWithSpaces(lineCreator, mWidth);
            output.append(lineCreator);
        }

        return output.toString();
    }

    /**
     * Centers the line. An even shortfall is split equally, and an odd one puts the extra space on
     * the right. For example, "ab " at width 8 is 5 short, gets 2 spaces on the left and 3 on the
     * right, and becomes "  ab    ".
     */
    private static String padLineWithSpaces(String lineToPad,
                                            int maxLenght) {
        int spaceToAdd = maxLenght - lineToPad.length();
        // Padding goes through String.format widths, which never truncate, so a line longer than
        // maxLenght is not shortened.
        if (spaceToAdd != 0) {
            int left = spaceToAdd / 2;
            if (spaceToAdd % 2 == 0) {
                lineToPad = padLeftWithSpaces(lineToPad, lineToPad.length() + left);
                lineToPad = padRightWithSpaces(lineToPad, lineToPad.length() + left);
            } else {
                // With an odd negative shortfall the line is returned unchanged.
                if (spaceToAdd > 0) {
                    if (left != 0) {
                        lineToPad = padLeftWithSpaces(lineToPad, lineToPad.length() + left);
                    }
                    lineToPad = padRightWithSpaces(lineToPad, lineToPad.length() + left + 1);
                }
            }
        }
        return lineToPad;
    }

    private static String padRightWithSpaces(String inputString,
                                             int width) {
        // A negative width in "%-Ns" means left-justified, so the spaces go on the right.
        return String.format("%-" + width + "s", inputString);
    }

    private static String padLeftWithSpaces(String inputString,
                                            int width) {
        return String.format("%" + width + "s", inputString);
    }

    /**
     * Prepends padChar until the string reaches size characters. Strings already that long are
     * returned unchanged.
     */
    public static String padStart(String str, int size, char padChar) {
        if (str.length() >= size)
            return str;

        StringBuilder sb = new StringBuilder();

        while (sb.length() < size - str.length()) {
            sb.append(padChar);
        }
        sb.append(str);
        return sb.toString();
    }


    /**
     * Generate a String table from a HashMap
     */
    public static String getAsciiTableString(String title, HashMap<String, String> in) {
        // Uses a default wrap width of 60.
        return getAsciiTableString(title, in, 60);
    }


    /**
     * Generate a String table from a HashMap
     */
    public static String getAsciiTableString(String title, HashMap<String, String> in, int wrapWidth) {

        if (in == null || in.isEmpty()) {
            return "";
        } else {
            // Copying into a TreeMap sorts rows by key. A null key throws NullPointerException.
            TreeMap<String, String> data = new TreeMap<String, String>(in);
            // The table is sized for every entry, but entries with null values are skipped. Their
            // rows stay null at the end, and the array overload skips null rows.
            String[][] table = new String[in.size()][2];

            int counter = 0;
            for (String k : data.keySet()) {
                String value = data.get(k);
                if (value != null) {
                    table[counter][0] = k;
                    table[counter][1] = value.trim();
                    counter++;
                }
            }

            return getAsciiTableString(title, table, wrapWidth);
        }
    }

    /**
     * Generate a String table from a String Array
     */
    public static String getAsciiTableString(String title, String[][] data) {
        // Uses a default wrap width of 60.
        return getAsciiTableString(title, data, 60);
    }

    /**
     * Generate a String table from a String Array
     */
    public static String getAsciiTableString(String title, String[][] data, int wrapWidth) {
        if (data == null || data.length == 0) {
            return "";
        } else {

            if (title != null) title = title.replace("\n", " ");
            else title = "";

            // Wrap widths below 30 are raised to 30.
            if (wrapWidth < 30) wrapWidth = 30;

            // Arrays.asList shares the caller's row arrays, so the newline replacement below also
            // changes the caller's data.
            List<String[]> newTable = new ArrayList<>(Arrays.asList(data));

            List<String[]> wrappedRows = new ArrayList<String[]>();
            int wrappedTurn;

            for (String[] row : newTable) {
                if (row == null)
                    continue;

                wrappedTurn = 0;
                boolean addNext;
                // Each pass produces one physical row. A cell shorter than wrapWidth appears only
                // in the first pass. Longer cells give out consecutive wrapWidth-sized slices
                // until none is left. For example, at width 30 a 70-character cell fills three
                // physical rows with 30, 30 and 10 characters.
                do {
                    String[] temp = new String[row.length];
                    addNext = false;
                    for (int i = 0; i < row.length; i++) {
                        row[i] = row[i].replace("\n", " ");

                        if (row[i].length() < wrapWidth) {
                            temp[i] = (wrappedTurn == 0) ? row[i] : "";
                        } else {
                            if (row[i].length() > wrappedTurn * wrapWidth) {
                                temp[i] = row[i].substring((wrappedTurn * wrapWidth),
                                        Math.min(row[i].length(), (wrappedTurn * wrapWidth) + wrapWidth));
                                addNext = true;
                            } else {
                                temp[i] = "";
                            }
                        }
                    }

                    // The first pass is always kept, even when every cell is short. Later passes
                    // are kept only if some cell still had text left.
                    if (addNext || wrappedTurn == 0) {
                        wrappedRows.add(temp);
                    }

                    if (addNext) {
                        wrappedTurn++;
                    }
                } while (addNext);
            }
            newTable = wrappedRows;

            // The column count comes from the first wrapped row.
            String[][] tableCopy = new String[newTable.size()][newTable.get(0).length];
            for (int i = 0; i < tableCopy.length; i++) {
                tableCopy[i] = newTable.get(i);
            }

            // Each column's width is the longest cell in that column after wrapping.
            Map<Integer, Integer> colLengths = new LinkedHashMap<>();
            for (String[] row : tableCopy) {
                for (int i = 0; i < row.length; i++) {
                    if (colLengths.get(i) == null) {
                        colLengths.put(i, 0);
                    }
                    if (colLengths.get(i) < row[i].length()) {
                        colLengths.put(i, row[i].length());
                    }
                }
            }

            StringBuilder formatString = new StringBuilder("");
            for (Integer colLength : colLengths.values()) {
                // Each column is printed as "| " + left-justified text + " ", and the row ends
                // with "|".
                formatString.append("| %-" + colLength + "s ");
            }
            formatString.append("|\n");

            StringBuilder line = new StringBuilder();
            line.append("+");
            for (Integer colLength : colLengths.values()) {
                // Each column in the border takes width + 3 characters ("-", width dashes, "-+"),
                // matching the width of the cell format.
                line.append("-");
                for (int i = 0; i < colLength; i++) {
                    line.append("-");
                }
                line.append("-+");
            }
            line.append("\n");

            StringBuilder tableBuilder = new StringBuilder();

            if (!CoreUtil.isNullOrEmpty(title)) {
                tableBuilder.append(line);

                List<String> wrap = new ArrayList<>();
                int index = 0;
                int titleLength = title.length();
                if (titleLength > wrapWidth) {
                    do {
                        // Titles longer than wrapWidth are split into chunks of the inner table
                        // width, line.length() - 5. For example, with columns of width 5 and 10
                        // the border is 23 characters including the newline, so each title row
                        // holds 18 characters.
                        wrap.add(title.substring(index, (index = Math.min(titleLength - index, line.length() - 5) + index)));
                    } while (titleLength > index);
                    for (String s : wrap) {
                        tableBuilder.append(String.format("| %1$-" + (line.length() - 5) + "s |\n", s));
                    }
                } else {
                    // Width line.length() - 5 makes "| " + text + " |" plus the newline exactly as
                    // long as the border line.
                    tableBuilder.append(String.format("| %1$-" + (line.length() - 5) + "s |\n", title));
                }
            }

            tableBuilder.append(line);
            for (int i = 0; i < tableCopy.length; i++) {
                // Each physical row's cells become the format arguments.
                tableBuilder.append(String.format(formatString.toString(), (Object[]) tableCopy[i]));
            }
            tableBuilder.append(line);
            return tableBuilder.toString();
        }
    }

    /**
     * Blank or null JSON gives null instead of a Gson error. Parse errors from Gson pass through
     * to the caller.
     */
    public static <T> T fromJSON(String json, Class<T> clazz) {

        if (CoreUtil.isNullOrEmpty(json))
            return null;

        Gson gson = new Gson();
        return gson.fromJson(json, clazz);
    }

    public static String toJson(Object obj) {
        Gson gson = new Gson();
        return gson.toJson(obj).toString();
    }

    /**
     * Values under 1024 in magnitude are returned as a plain byte count such as "512B". Larger
     * ones are scaled down by powers of 1024 and printed with two decimals and a K, M or G unit,
     * keeping the sign. For example, 1536 gives "1.50KB" (the decimal separator follows the
     * default locale).
     */
    public static String bytesToFileSize(long bytes) {

        long absBytes;
        // Math.abs(Long.MIN_VALUE) overflows to a negative number, so the largest positive value
        // is used instead.
        if (bytes == Long.MIN_VALUE) {
            absBytes = Long.MAX_VALUE;
        } else {
            absBytes = Math.abs(bytes);
        }

        if (absBytes < 1024) return bytes + "B";
        CharacterIterator ci = new StringCharacterIterator("KMG");
        long absB = absBytes;

        // Each pass divides absB by 1024 and moves the unit one letter along "KMG". The final
        // format call does one more division by 1024.
        for (int i = 40; i >= 0 && absBytes > 0xfffccccccccccccL >> i; i -= 10) {
            absB >>= 10;
            ci.next();
        }
        // Multiplying by signum puts the sign back after the sizing was done on the magnitude.
        return String.format("%.2f%cB", (absB * Long.signum(bytes)) / 1024.0, ci.current());
    }

    private static final long KB_FACTOR = 1024L;

    private static final long MB_FACTOR = KB_FACTOR * KB_FACTOR;

    private static final long GB_FACTOR = MB_FACTOR * KB_FACTOR;

    /**
     * Matches plain digit strings, which are taken as a byte count with no unit.
     */
    private static final Pattern numberPattern = Pattern.compile("^[0-9]+$");

    /**
     * The unit suffixes must be upper case, so "10kb" is rejected.
     */
    private static final Pattern fileSizePattern = Pattern.compile("^([0-9]|[0-9].[0-9])+(KB|MB|GB)$");

    /**
     * "10.5KB" gives 10.5 × 1024 = 10752, and "1024" gives 1024. Whitespace anywhere is removed
     * first, and inputs that match neither pattern throw with an example message. A null input
     * throws NullPointerException.
     */
    public static double parseFileSizeStr(final String input) throws Exception {

        StringBuilder number = new StringBuilder();
        StringBuilder suffix = new StringBuilder();

        final String errorMsg = String.format("Invalid format for size string %s. Valid examples - 1024, 10KB, 10.5KB " +
                "10MB, 10GB", input);

        final String sizeInput = input.trim().replace(" ", "");

        if(numberPattern.matcher(sizeInput).find()){
            return Double.parseDouble(sizeInput);
        } else if (!fileSizePattern.matcher(sizeInput).find()) {
            throw new Exception(errorMsg);
        }

        // Splits the validated input into its numeric part (digits and dots) and its letter
        // suffix.
        for (int i = 0; i < sizeInput.length(); i++) {
            char c = sizeInput.charAt(i);

            if (Character.isDigit(c) || c == '.') {
                number.append(c);
            } else if (Character.isAlphabetic(c)) {
                suffix.append(c);
            } else {
                throw new Exception(errorMsg);
            }
        }

        double fileSize = Double.parseDouble(number.toString());

        // Multiplies by 1024, 1024² or 1024³ for KB, MB or GB.
        switch (suffix.toString()) {
            case "KB":
                fileSize *= KB_FACTOR;
                break;
            case "MB":
                fileSize *= MB_FACTOR;
                break;
            case "GB":
                fileSize *= GB_FACTOR;
                break;
            default:
                return -1;
        }

        return fileSize;
    }

    /**
     * Parses BER-style TLV hex into a tree of TLV objects whose fields hold the raw tag, length
     * and value bytes as lower-case hex.
     */
    public static class TLVParser {

        /**
         * Parses a hex string and returns a list of parsed TLVs, or {@code null} if parsing fails
         */
        public static ArrayList<TLV> parse(String hex) {
            // Any exception during parsing, such as a length that runs past the end of the data,
            // turns into a null result.
            try {
                byte[] bytes = hexToByteArray(hex);
                return getTLVList(bytes);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Walks the bytes one TLV after another. Each value is copied out, and for a constructed
         * tag the value is parsed again, recursively, into tlvList.
         */
        private static ArrayList<TLV> getTLVList(byte[] bytes) {
            ArrayList<TLV> tlvList = new ArrayList<>();

            int i = 0;

            while (i < bytes.length) {
                byte[] tagBytes;
                byte[] lengthBytes;
                byte[] valueBytes;

                // Bit 0x20 of the first tag byte marks a constructed tag, so its value is parsed
                // as nested TLVs.
                boolean buildTLVlist = (bytes[i] & (byte) 0x20) == (byte) 0x20;

                int j;

                // If the lower order bits are all 1, another byte follows.
                if ((bytes[i] & (byte) 0x1f) == (byte) 0x1f) {
                    // Continuation bytes have the high bit set. The loop stops at the first byte
                    // without it, and that byte is kept as the last byte of the tag. For example,
                    // "9F02…" gives the two-byte tag "9f02".
                    for (j = (i + 1); (bytes[j] & (byte) 0x80) == (byte) 0x80; j++)
                        ;
                    tagBytes = new byte[(j - i) + 1];
                    System.arraycopy(bytes, i, tagBytes, 0, tagBytes.length);
                    i += tagBytes.length;
                } else {
                    tagBytes = new byte[1];
                    System.arraycopy(bytes, i, tagBytes, 0, tagBytes.length);
                    i += tagBytes.length;

                    // A single-byte tag of 0x00 ends parsing, and any remaining bytes are ignored.
                    if (tagBytes[0] == 0) break;
                }

                // If the high bit of the first length byte is set, its low seven bits say how many
                // more length bytes follow. For example, "82 01 00" is three length bytes.
                if ((bytes[i] & (byte) 0x80) == (byte) 0x80) {
                    int lengthFieldDataLength = bytes[i] & (byte) 0x7f;
                    lengthBytes = new byte[lengthFieldDataLength + 1];
                    System.arraycopy(bytes, i, lengthBytes, 0, lengthFieldDataLength + 1);
                    i += lengthBytes.length;
                } else {
                    lengthBytes = new byte[1];
                    System.arraycopy(bytes, i, lengthBytes, 0, lengthBytes.length);
                    i += lengthBytes.length;
                }
                // The decoded integer is used only to size the value. tlv.length keeps the raw
                // length bytes as hex, not this number.
                int length = getLengthInt(lengthBytes);
                valueBytes = new byte[length];
                System.arraycopy(bytes, i, valueBytes, 0, valueBytes.length);
                i += valueBytes.length;

                TLV tlv = new TLV();
                // toHexString writes lower case, so tags come out as "9f02" rather than "9F02".
                tlv.tag = CoreUtil.toHexString(tagBytes);
                tlv.length = CoreUtil.toHexString(lengthBytes);
                tlv.value = CoreUtil.toHexString(valueBytes);
                tlv.isNested = buildTLVlist;

                if (buildTLVlist) {
                    tlv.tlvList = getTLVList(valueBytes);
                }

                tlvList.add(tlv);
            }

            return tlvList;
        }

        /**
         * Short form: the byte itself, for example 0x06 gives 6. Long form: the following bytes
         * read big-endian, for example "81 C8" gives 200 and "82 01 00" gives 256.
         */
        private static int getLengthInt(byte[] lengthBytes) {
            int value = 0;

            if ((lengthBytes[0] & (byte) 0x80) == (byte) 0x80) {
                int dataBytes = lengthBytes[0] & (byte) 0x7f;

                for (int i = 1; i < dataBytes + 1; i++) {
                    value <<= 8;
                    value |= lengthBytes[i] & 0xff;
                }
            } else {
                value = lengthBytes[0] & 0xff;
            }
            return value;
        }

        /**
         * Null is treated as empty input, which gives an empty list. The loop stops before a lone
         * trailing character, so an odd final digit is ignored.
         */
        private static byte[] hexToByteArray(String hexString) {
            hexString = (hexString == null) ? "" : hexString;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            for (int j = 0; j < hexString.length() - 1; j += 2) {
                bos.write(Integer.parseInt(hexString.substring(j, j + 2), 16));
            }

            return bos.toByteArray();
        }

        /**
         * One parsed element. tlvList is filled only when isNested is true and stays null
         * otherwise.
         */
        public static class TLV {
            public String tag;
            public String length;
            public String value;
            public boolean isNested;
            public List<TLV> tlvList;
        }
    }

    /**
     * Bit 0 is the least significant bit. For example, isBitSet((byte) 0x20, 5) is true. Bit 7
     * also works for negative bytes, because sign extension keeps that bit set.
     */
    public static boolean isBitSet(byte b,
                                   int bit) {
        return (b & (1 << bit)) != 0;
    }

}
