/*
 * Translates between the SDK's Core objects and the generated REST model, in both directions.
 * Outbound, parse(CoreSale, CoreTerminal) builds a PaymentRequest from an order and its computed
 * total, a customer, and a card payload chosen by the sale's subtype. Refunds, reversals, updates,
 * balance inquiries and stored-credential requests are built the same way. Inbound, Payment,
 * Refund, Balance, Terminal and SecureCredentials replies become CoreResponse, CoreSettings and
 * CoreSecureCardResponse objects, and nested parts that are missing are left unset. Every method
 * is static; the only shared state is one date formatter and one IPv6 pattern, and parse(Terminal,
 * AccessToken) leaves the EMV lists empty until parse(CoreSettings, DeviceType) fills them.
 */
package com.elvevo.core.admin.rest;

import com.elvevo.core.CoreAndroidWallet;
import com.elvevo.core.CoreApplication;
import com.elvevo.core.CoreAvailableBalance;
import com.elvevo.core.CoreBalanceInquiryEbt;
import com.elvevo.core.CoreCaCertificate;
import com.elvevo.core.CoreCloseBatchResponse;
import com.elvevo.core.CoreCustomField;
import com.elvevo.core.CoreEmvSecureCard;
import com.elvevo.core.CoreEmvTag;
import com.elvevo.core.CoreKeyedSecureCard;
import com.elvevo.core.CoreMerchantDetails;
import com.elvevo.core.CoreOCRSecureCard;
import com.elvevo.core.CoreRefund;
import com.elvevo.core.CoreRefundResponse;
import com.elvevo.core.CoreResponse;
import com.elvevo.core.CoreReversal;
import com.elvevo.core.CoreReversalEbt;
import com.elvevo.core.CoreSale;
import com.elvevo.core.CoreSaleEbt;
import com.elvevo.core.CoreSaleEmv;
import com.elvevo.core.CoreSaleKeyed;
import com.elvevo.core.CoreSaleResponse;
import com.elvevo.core.CoreSaleTrack;
import com.elvevo.core.CoreSaleTrackContactless;
import com.elvevo.core.CoreSecureCard;
import com.elvevo.core.CoreSecureCardResponse;
import com.elvevo.core.CoreSetting;
import com.elvevo.core.CoreSettings;
import com.elvevo.core.CoreSignature;
import com.elvevo.core.CoreSurcharge;
import com.elvevo.core.CoreTax;
import com.elvevo.core.CoreTerminal;
import com.elvevo.core.CoreTerminalUpdate;
import com.elvevo.core.CoreTip;
import com.elvevo.core.CoreTokenMethod;
import com.elvevo.core.CoreTrackSecureCard;
import com.elvevo.core.CoreTransactionFilter;
import com.elvevo.core.CoreTransactionSummary;
import com.elvevo.core.CoreUnreferencedRefund;
import com.elvevo.core.CoreUnreferencedRefundEbt;
import com.elvevo.core.CoreUpdate;
import com.elvevo.core.CoreUtil;
import com.elvevo.core.CoreVoucher;
import com.elvevo.core.admin.AdminLogger;
import com.elvevo.core.admin.rest.openapi.model.AccessToken;
import com.elvevo.core.admin.rest.openapi.model.AccountBalance;
import com.elvevo.core.admin.rest.openapi.model.Address;
import com.elvevo.core.admin.rest.openapi.model.AddressVerificationSystem;
import com.elvevo.core.admin.rest.openapi.model.Balance;
import com.elvevo.core.admin.rest.openapi.model.BalanceInquiryRequest;
import com.elvevo.core.admin.rest.openapi.model.CardDetails;
import com.elvevo.core.admin.rest.openapi.model.CredentialOnFile;
import com.elvevo.core.admin.rest.openapi.model.Customer;
import com.elvevo.core.admin.rest.openapi.model.CustomerAccount;
import com.elvevo.core.admin.rest.openapi.model.CustomerUpdatableData;
import com.elvevo.core.admin.rest.openapi.model.Device;
import com.elvevo.core.admin.rest.openapi.model.DeviceType;
import com.elvevo.core.admin.rest.openapi.model.DigitalWalletPayload;
import com.elvevo.core.admin.rest.openapi.model.DukptPinDetails;
import com.elvevo.core.admin.rest.openapi.model.EbtDetails;
import com.elvevo.core.admin.rest.openapi.model.EmvApplication;
import com.elvevo.core.admin.rest.openapi.model.EmvCertificate;
import com.elvevo.core.admin.rest.openapi.model.EmvPayload;
import com.elvevo.core.admin.rest.openapi.model.EmvTag;
import com.elvevo.core.admin.rest.openapi.model.EncryptedMagStripeDataFormat;
import com.elvevo.core.admin.rest.openapi.model.EncryptionCapableDevice;
import com.elvevo.core.admin.rest.openapi.model.FullyEncryptedKeyedDataFormat;
import com.elvevo.core.admin.rest.openapi.model.KeyedPayload;
import com.elvevo.core.admin.rest.openapi.model.MagStripePayload;
import com.elvevo.core.admin.rest.openapi.model.MerchantDetails;
import com.elvevo.core.admin.rest.openapi.model.MotoRefundRequest;
import com.elvevo.core.admin.rest.openapi.model.OfflineProcessing;
import com.elvevo.core.admin.rest.openapi.model.Order;
import com.elvevo.core.admin.rest.openapi.model.OrderBreakdown;
import com.elvevo.core.admin.rest.openapi.model.OrderBreakdownUpdatableData;
import com.elvevo.core.admin.rest.openapi.model.PartiallyEncryptedKeyedDataFormat;
import com.elvevo.core.admin.rest.openapi.model.Payload;
import com.elvevo.core.admin.rest.openapi.model.Payment;
import com.elvevo.core.admin.rest.openapi.model.PaymentRequest;
import com.elvevo.core.admin.rest.openapi.model.PlainTextKeyedDataFormat;
import com.elvevo.core.admin.rest.openapi.model.PosPaymentRequest;
import com.elvevo.core.admin.rest.openapi.model.PosRefundRequest;
import com.elvevo.core.admin.rest.openapi.model.Refund;
import com.elvevo.core.admin.rest.openapi.model.RefundPaymentRequest;
import com.elvevo.core.admin.rest.openapi.model.RefundRequest;
import com.elvevo.core.admin.rest.openapi.model.ReversePaymentRequest;
import com.elvevo.core.admin.rest.openapi.model.SecureCredentials;
import com.elvevo.core.admin.rest.openapi.model.SecureCredentialsPayload;
import com.elvevo.core.admin.rest.openapi.model.SecureCredentialsSettings;
import com.elvevo.core.admin.rest.openapi.model.SecurityCheck;
import com.elvevo.core.admin.rest.openapi.model.StoreCredentialsRequest;
import com.elvevo.core.admin.rest.openapi.model.Surcharge;
import com.elvevo.core.admin.rest.openapi.model.Terminal;
import com.elvevo.core.admin.rest.openapi.model.TerminalBankSettings;
import com.elvevo.core.admin.rest.openapi.model.TerminalFeatures;
import com.elvevo.core.admin.rest.openapi.model.TerminalFraudDetection;
import com.elvevo.core.admin.rest.openapi.model.TerminalTax;
import com.elvevo.core.admin.rest.openapi.model.TerminalTip;
import com.elvevo.core.admin.rest.openapi.model.Tip;
import com.elvevo.core.admin.rest.openapi.model.TransactionCompact;
import com.elvevo.core.admin.rest.openapi.model.TransactionResult;
import com.elvevo.core.admin.rest.openapi.model.UpdatablePayload;
import com.elvevo.core.admin.rest.openapi.model.UpdateCredentialsRequest;
import com.elvevo.core.admin.rest.openapi.model.UpdatePaymentRequest;
import com.elvevo.core.admin.rest.openapi.model.UpdateTerminalRequest;
import com.elvevo.core.admin.rest.openapi.model.Voucher;
import com.elvevo.core.admin.rest.openapi.model.WebPaymentRequest;
import com.elvevo.core.common.enums.AvsResponseCode;
import com.elvevo.core.common.enums.CardAccount;
import com.elvevo.core.common.enums.CoreTransactionState;
import com.elvevo.core.common.enums.Currency;
import com.elvevo.core.common.enums.CvvResponseCode;
import com.elvevo.core.common.enums.DebitAccountType;
import com.elvevo.core.common.enums.DownGradeType;
import com.elvevo.core.common.enums.FallbackReason;
import com.elvevo.core.common.enums.InputMethod;
import com.elvevo.core.common.enums.LogLevel;
import com.elvevo.core.common.enums.SaleRequestType;
import com.elvevo.core.common.enums.TerminalCategory;
import com.elvevo.core.common.enums.TerminalType;
import com.elvevo.core.common.enums.TipType;
import com.elvevo.core.common.enums.TransactionType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Class used to convert this SDK model to open-API Core model.
 *
 */
class ParserUtil {
    /**
     * Shared by parseDateTime, parseOfflineOperation and parseCloseBatch, so one pattern both
     * formats outgoing timestamps and parses the offline sale time. The Z letter writes and reads
     * a numeric offset such as -0500. parseCloseBatch clones this formatter instead of changing
     * this instance's time zone.
     */
    private final static SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
    // IPv6 pattern of standard notation
    private static final Pattern IPV6_STD_PATTERN
            = Pattern.compile(
            "^(?:[0-9a-fA-F]{1,4}:){7}[0-9a-fA-F]{1,4}$");

    /**
     * Builds a short order id when the caller gives none; getOrder and the unreferenced refund
     * parse use it. Casting the millisecond clock to int keeps only its low 32 bits, so the value
     * can be negative. Integer.toString with radix 36 then writes digits 0-9 and a-z, with a
     * leading minus sign when the value is negative.
     */
    private static String generateOrderId() {
        // Base36 of the current time truncated to an int, without sign
        Long tsLong = (long) (int) new Date().getTime();
        String orderId = Integer.toString(tsLong.intValue(), 36);
        // Drops the minus sign that a negative int produces. For example, -35 in base 36 is "-z",
        // which becomes "z" here and "Z" after the upper-casing below.
        orderId = orderId.replaceAll("-", "");
        orderId = orderId.toUpperCase();
        return orderId;
    }

    /**
     * Copies the device type's EMV applications, CA certificates, revoked certificates and default
     * tags into existing settings, replacing the empty lists that parse(Terminal, AccessToken) put
     * there. Nothing happens when either argument is null. The ArrayList casts hold because
     * parseCaCertificates always builds an ArrayList.
     */
    static void parse(CoreSettings terminalSettings, DeviceType deviceType) {
        if (terminalSettings != null && deviceType != null) {
            terminalSettings.setApplications(parseEmvApplications(deviceType.getApplications()));
            terminalSettings.setCaCertificates((ArrayList<CoreCaCertificate>) parseCaCertificates(deviceType.getCertificates()));
            // The declared type of getDefaultEmvTags picks the parseEmvTags overload. The Set
            // overload returns null for a null set, while the List overload returns an empty list.
            terminalSettings.setEmvTags(parseEmvTags(deviceType.getDefaultEmvTags()));
            terminalSettings.setRevokedCaCertificates((ArrayList<CoreCaCertificate>) parseCaCertificates(deviceType.getRevokedCertificates()));
        }
    }

    /**
     * Returns the caller's list itself when present, not a copy, so later changes to either list
     * are seen by both. Only null is replaced, with a new empty list, so the settings never
     * receive null here.
     */
    private static List<String> parseSupportedDeviceTypes(List<String> supportedDeviceTypes) {
        List<String> ret;
        if (supportedDeviceTypes == null) {
            ret = new ArrayList<>();
        } else {
            ret = supportedDeviceTypes;
        }
        return ret;
    }

    /**
     * Maps the REST tip type to the SDK enum by constant. Null input, or any constant other than
     * the two listed, gives null.
     */
    public static TipType parseTipType(Tip.TypeEnum type) {
        TipType ret = null;
        if (type != null) {
            switch (type) {
                case PERCENTAGE:
                    ret = TipType.PERCENTAGE;
                    break;
                case FIXED_AMOUNT:
                    ret = TipType.FIXED_AMOUNT;
                    break;
            }
        }

        return ret;
    }

    /**
     * Reads the terminal-wide surcharge rate through doubleValue and BigDecimal.valueOf(double),
     * which uses the double's shortest decimal string, so 3.5 becomes 3.5 and not a long binary
     * expansion. Returns null when the features, the surcharge block or its percentage is missing.
     */
    private static BigDecimal parseSurcharge(TerminalFeatures tf) {
        BigDecimal percent = null;

        if (tf != null && tf.getSurcharge() != null && tf.getSurcharge().getPercentage() != null) {
            percent = BigDecimal.valueOf(tf.getSurcharge().getPercentage().doubleValue());
        }

        return percent;
    }

    /**
     * Builds settings from the terminal record. Taxes and tips become CoreSetting lists, and
     * feature flags come from the features, bank settings, fraud detection and access token
     * together. Merchant details, supported device types and the surcharge rate are copied. t must
     * be non-null because it is dereferenced at once; at may be null.
     */
    static CoreSettings parse(Terminal t, AccessToken at) {
        CoreSettings ts = new CoreSettings();

        //Taxes Setting
        ArrayList<CoreSetting> taxs = parseTaxes(t.getTerminalTaxes());
        ts.setTaxList(taxs);

        //Tip Setting
        ArrayList<CoreSetting> tips = parseTips(t.getTerminalTips());
        ts.setTipList(tips);

        Map<String, Boolean> feats = parse(t.getTerminalFeatures(), t.getBankSettings(), t.getFraudDetection(), at);
        ts.setFeatures(feats);
        ts.setMerchantDetails(parse(t.getMerchantDetails()));
        ts.setSupportedDeviceTypes(parseSupportedDeviceTypes(t.getSupportedDeviceTypes()));
        ts.setSurchargePercentage(parseSurcharge(t.getTerminalFeatures()));
        // Currency is set only when the bank settings carry a base currency. The REST constant's
        // name, not its value string, is passed to Currency.fromValue.
        if (t.getBankSettings() != null) {
            if (t.getBankSettings().getBaseCurrency() != null) {
                ts.setCurrency(Currency.fromValue(t.getBankSettings().getBaseCurrency().name()));
            }
        }

        // Set empty here
        ts.setApplications(new ArrayList<>());
        // These lists start empty, not null, so callers can iterate them. parse(CoreSettings,
        // DeviceType) is the method in this class that fills them from a device type.
        ts.setCaCertificates(new ArrayList<>());
        ts.setEmvTags(new ArrayList<>());
        ts.setRevokedCaCertificates(new ArrayList<>());
        return ts;
    }

    /**
     * Copies the list into a HashSet, so entries equal by equals collapse into one and list order
     * is lost. A null list gives an empty set.
     */
    static Set<TerminalTax> getTaxSet(List<TerminalTax> taxList) {
        if (taxList == null) {
            return new HashSet<>();
        } else {
            return new HashSet<>(taxList);
        }
    }

    /**
     * Same as getTaxSet, for tips: null gives an empty set, otherwise a HashSet copy with equal
     * entries merged.
     */
    static Set<TerminalTip> getTipSet(List<TerminalTip> tipList) {
        if (tipList == null) {
            return new HashSet<>();
        } else {
            return new HashSet<>(tipList);
        }
    }

    /**
     * Always returns a CoreMerchantDetails. A null merchant or a null address leaves the matching
     * fields null instead of failing. The constructor takes name, city, two address lines, postal
     * code, country and phone, in that order.
     */
    private static CoreMerchantDetails parse(MerchantDetails m) {
        String name = null;
        String city = null;
        String line1 = null;
        String line2 = null;
        String code = null;
        String country = null;
        String telephone = null;

        if (m != null) {
            name = m.getName();

            telephone = m.getPhone();

            Address a = m.getAddress();

            if (a != null) {
                city = a.getCity();
                country = a.getCountry();
                line1 = a.getLine1();
                line2 = a.getLine2();
                code = a.getPostalCode();
            }
        }

        return new CoreMerchantDetails(name, city, line1, line2, code, country, telephone);
    }

    /**
     * Builds the feature flag map that the settings carry. A key is present only when its source
     * object is non-null, so a missing section leaves its keys absent, which a reader must tell
     * apart from false. Values are whatever the getters return, including null. The access token
     * adds only the receipt flag.
     */
    private static Map<String, Boolean> parse(TerminalFeatures tf, TerminalBankSettings tbs, TerminalFraudDetection tfd, AccessToken at) {
        Map<String, Boolean> features = new HashMap<>();
        if (at != null) {
            features.put("enableCardHolderReceipt", at.getEnableReceipts());
        }

        if (tf != null) {
            //feature
            features.put("allowTip", tf.getAllowTip());
            features.put("allowTax", tf.getAllowTax());
            features.put("allowKeyed", tf.getAllowKeyed());
            // allowMsrFallback and allowMagStripeFallback, a few lines down, are both read from
            // the same getter, so they always hold the same value.
            features.put("allowMsrFallback", tf.getAllowMagStripeFallback());
            features.put("allowOfflineSales", tf.getAllowOfflineSales());
            features.put("allowPartialRefund", tf.getAllowPartialRefund());
            features.put("allowGooglePay", tf.getAllowGooglePay());
            features.put("allowApplePay", tf.getAllowApplePay());
            features.put("allowEmv", tf.getAllowEmv());
            features.put("allowMagStripe", tf.getAllowMagStripe());
            features.put("allowMagStripeFallback", tf.getAllowMagStripeFallback());
            // The desktop and mobile surcharge flags share one enable value. When there is no
            // surcharge block, both are written as an explicit false rather than left absent.
            if (tf.getSurcharge() != null) {
                features.put("allowSurcharges", tf.getSurcharge().getEnable());
                features.put("allowSurchargesForMobile", tf.getSurcharge().getEnable());
            } else {
                features.put("allowSurcharges", false);
                features.put("allowSurchargesForMobile", false);
            }
            // Without a secure-credentials block, none of the three secure-credential keys is
            // written.
            if (tf.getSecureCredentials() != null) {
                SecureCredentialsSettings scf = tf.getSecureCredentials();
                features.put("allowSecureCredentials", scf.getEnable());
                features.put("allowSecureCredentialsValidation", scf.getEnableSecureCardValidation());
                features.put("allowSecureCredentialsForceValidation", scf.getForceSecureCardValidation());
            }
        }

        if (tbs != null) {
            features.put("enableAutomaticSettle", tbs.getEnableAutomaticSettle());
        }

        if (tfd != null) {
            features.put("allowCardholderSignatureBypass", tfd.getAllowCardholderSignatureBypass());
            features.put("allowUnreferenced", tfd.getAllowUnreferencedRefunds());

            AddressVerificationSystem avs = tfd.getAddressVerification();

            // The three AVS keys appear only when fraud detection includes an address verification
            // block.
            if(avs != null) {
                features.put("avsEnabled", avs.getEnable());
                features.put("avsCompulsory", avs.getCompulsory());
                features.put("avsAutoDeclineOnFailure", avs.getAutoDeclineOnFailure());
            }
        }

        return features;
    }

    /**
     * A null set stays null here, unlike the List overload. A non-null set is copied to a list in
     * its iteration order and converted element by element.
     */
    private static ArrayList<CoreEmvTag> parseEmvTags(Set<EmvTag> emvTags) {
        return emvTags == null ? null : parseEmvTags(new ArrayList<EmvTag>(emvTags));
    }

    /**
     * Copies the hex and value of each REST tag. A null or empty list gives an empty list.
     */
    private static ArrayList<CoreEmvTag> parseEmvTags(List<EmvTag> emvTags) {
        ArrayList<CoreEmvTag> tags = new ArrayList<>();

        if (emvTags != null) {
            for (EmvTag emvTag : emvTags) {
                CoreEmvTag tag = new CoreEmvTag();
                tag.setHex(emvTag.getHex());
                tag.setValue(emvTag.getValue());
                tags.add(tag);
            }
        }

        return tags;
    }

    /**
     * Converts each certificate's data, exponent and RID. Never returns null: a null input gives
     * an empty ArrayList, which the callers' casts depend on.
     */
    private static List<CoreCaCertificate> parseCaCertificates(List<EmvCertificate> emvCas) {
        List<CoreCaCertificate> ecas = new ArrayList<>();

        if (emvCas != null) {
            for (EmvCertificate ec : emvCas) {
                CoreCaCertificate eca = new CoreCaCertificate();
                eca.setCertificate(ec.getCertificate());
                eca.setExponent(ec.getExponent());
                eca.setRid(ec.getRid());
                ecas.add(eca);
            }
        }

        return ecas;
    }

    /**
     * Copies card, identifier and version for each application and encodes the match type as an
     * int: FULL is 1, PARTIAL_VISA 2, PARTIAL_EUROPAY 3. A null match type, or any other constant,
     * leaves the application match type unset.
     */
    private static ArrayList<CoreApplication> parseEmvApplications(List<EmvApplication> emvApplications) {
        ArrayList<CoreApplication> apps = new ArrayList<>();
        if (emvApplications != null) {
            for (EmvApplication ea : emvApplications) {
                CoreApplication a = new CoreApplication();
                a.setCard(ea.getCard());
                a.setIdentifier(ea.getIdentifier());
                a.setVersion(ea.getVersion());
                if (ea.getMatchType() != null) {
                    switch (ea.getMatchType()) {
                        case FULL:
                            a.setApplicationMatchType(1);
                            break;
                        case PARTIAL_VISA:
                            a.setApplicationMatchType(2);
                            break;
                        case PARTIAL_EUROPAY:
                            a.setApplicationMatchType(3);
                            break;
                    }
                }
                apps.add(a);
            }
        }

        return apps;
    }

    /**
     * Builds the reversal body from amount and reason and returns null for a null reversal. Only
     * the EBT subclass carries an operator, so other reversals send none.
     */
    static ReversePaymentRequest parseReversePaymentRequest(final CoreReversal rev) {
        ReversePaymentRequest req = null;

        if (rev != null) {
            req = new ReversePaymentRequest();
            req.setReversalAmount(rev.getAmount());
            req.setReversalReason(rev.getReason());
            if (rev instanceof CoreReversalEbt) {
                req.setOperator(((CoreReversalEbt) rev).getOperator());
            }
        }

        return req;
    }

    /**
     * Each tax keeps its name, unique reference and rate. The rate must be non-null because
     * doubleValue is called on it without a check. It is stored as a BigDecimal percentage, so a
     * rate of 8.25 becomes 8.25.
     */
    private static ArrayList<CoreSetting> parseTaxes(List<TerminalTax> taxList) {
        ArrayList<CoreSetting> taxs = new ArrayList<>();

        if (taxList != null) {
            for (TerminalTax tax : taxList) {
                CoreTax t = new CoreTax();
                t.setName(tax.getName());
                t.setPercentage(BigDecimal.valueOf(tax.getRate().doubleValue()));
                t.setUid(tax.getUniqueReference());
                taxs.add(t);
            }
        }

        return taxs;
    }

    /**
     * Percentage and amount are copied only when present, so a percentage tip leaves amount unset
     * and a fixed tip leaves percentage unset. The tip type is required: getType is dereferenced,
     * and its value string picks the TipType.
     */
    private static ArrayList<CoreSetting> parseTips(List<TerminalTip> tipList) {
        ArrayList<CoreSetting> tips = new ArrayList<>();

        if (tipList != null) {
            for (TerminalTip terminalTip : tipList) {
                CoreTip tipItem = new CoreTip();
                tipItem.setUid(terminalTip.getUniqueReference());
                if (terminalTip.getPercentage() != null) {
                    tipItem.setPercentage(BigDecimal.valueOf(terminalTip.getPercentage().doubleValue()));
                }
                if (terminalTip.getAmount() != null) {
                    tipItem.setAmount(terminalTip.getAmount());
                }
                tipItem.setTipType(TipType.fromValue(terminalTip.getType().getValue()));
                tips.add(tipItem);
            }
        }
        return tips;
    }

    /**
     * Turns list rows into summaries in which status, type, description, code and currency are
     * never null; each missing value becomes an empty string. State, expiry, card type and
     * approval code are not read from the row and are set to empty strings for every summary. A
     * null list gives an empty list.
     */
    static ArrayList<CoreTransactionSummary> parseTxnCompactList(List<TransactionCompact> list) {
        ArrayList<CoreTransactionSummary> txnList = new ArrayList<>();

        if (list != null) {
            for (TransactionCompact txn : list) {
                CoreTransactionSummary c = new CoreTransactionSummary();
                c.setTerminalId(txn.getTerminal());
                c.setUniqueRef(txn.getUniqueReference());

                c.setAmount(txn.getAmount());
                c.setCurrency(txn.getCurrency() != null ? txn.getCurrency().getValue() : "");
                c.setCardHolderName(txn.getCustomerName());
                c.setCardNumber(txn.getMaskedPan());

                c.setOrderId(txn.getOrderId());

                c.setTransactionDate(txn.getDateTime());
                c.setTransactionStatus(txn.getStatus() != null ? txn.getStatus().toString() : "");
                c.setTransactionType(formatRequiredStringField(txn.getType()));
                c.setDescription(formatRequiredStringField(txn.getDescription()));
                c.setCode(txn.getResultCode() != null ? txn.getResultCode().toString() : "");

                c.setTransactionState("");
                c.setExpiryDate("");
                c.setCardType("");
                c.setApprovalCode("");
                txnList.add(c);
            }
        }


        return txnList;
    }

    /**
     * Returns null when there is no surcharge. parseCurrency resolves the currency string by
     * constant name. A null or empty string leaves the currency unset, and an unknown name sets it
     * to null.
     */
    private static CoreSurcharge parseSurcharge(OrderBreakdown ob, String currency) {
        if (ob == null || ob.getSurcharge() == null) {
            return null;
        }
        CoreSurcharge ret = new CoreSurcharge();
        ret.setAmount(ob.getSurcharge().getAmount());
        if (ob.getSurcharge().getPercentage() != null) {
            ret.setPercentage(BigDecimal.valueOf(ob.getSurcharge().getPercentage().doubleValue()));
        }
        if (!CoreUtil.isNullOrEmpty(currency)) {
            ret.setCurrency(parseCurrency(currency));
        }
        return ret;
    }

    /**
     * Builds the response tip from the order breakdown. The amount is computed by calcTipAmount
     * rather than read, so a percentage tip gets its amount from subtotal plus taxes. A null
     * currency string makes parseCurrency return null, and a percentage tip then comes out as
     * zero.
     */
    private static CoreTip parseTips(OrderBreakdown ob, String currency) {
        if (ob == null || ob.getTip() == null) {
            return null;
        }
        CoreTip ret = new CoreTip();
        ret.setTipType(parseTipType(ob.getTip().getType()));
        ret.setAmount(calcTipAmount(ob, parseCurrency(currency)));
        if (ob.getTip().getPercentage() != null) {
            ret.setPercentage(BigDecimal.valueOf(ob.getTip().getPercentage().doubleValue()));
        }
        return ret;
    }

    /**
     * Parse the Core Payment response to the expected CoreSaleResponse return value.
     *
     * @param payment the payment returned by the API
     * @param isPaymentAdjustment if payment is adjustment
     * @return the converted Object CoreSaleResponse.
     */
    static CoreResponse parse(com.elvevo.core.admin.rest.openapi.model.Payment payment, boolean isPaymentAdjustment) {
        // Always returns a response; a null payment gives an empty CoreSaleResponse. Each nested
        // part (transaction result, security check, order, customer account, tags, custom fields)
        // is copied only when present, so missing parts leave fields unset.
        CoreSaleResponse resp = new CoreSaleResponse();

        if (payment != null) {
            resp.setTerminalId(payment.getTerminal());
            resp.setUniqueRef(payment.getUniqueReference());

            TransactionResult tr = payment.getTransactionResult();

            if (tr != null) {
                resp.setApprovalCode(tr.getApprovalCode());
                resp.setAuthorizedAmount(tr.getAuthorizedAmount());
                resp.setBankResponseCode(tr.getProcessorResultCode());
                resp.setDescription(tr.getResultMessage());
                resp.setDateTime(tr.getDateTime());

                if (tr.getType() != null) {
                    resp.setType(tr.getType().name());
                }
                if (tr.getStatus() != null) {
                    resp.setStatus(tr.getStatus().name());
                }
                if (tr.getCurrency() != null) {
                    resp.setCurrency(tr.getCurrency().getValue());
                }
                if (tr.getResultCode() != null) {
                    resp.setCode(tr.getResultCode().getValue());
                }
                // When the result carries stored credentials, their merchant reference and
                // credentials number fill the secure-card fields of the response.
                if (tr.getStoredPaymentCredentials() != null) {
                    com.elvevo.core.admin.rest.openapi.model.SecureCredentials credentials = tr.getStoredPaymentCredentials();
                    resp.setSecureCardMerchantRef(credentials.getMerchantReference());
                    resp.setCardReferenceNumber(credentials.getCredentialsNumber());
                }
            }


            SecurityCheck sc = payment.getSecurityCheck();

            if (sc != null) {
                // Security results are mapped through each SDK enum's fromValue, using the REST
                // value string.
                if (sc.getCvvResult() != null) {
                    resp.setCvvResponseCode(CvvResponseCode.fromValue(sc.getCvvResult().getValue()));
                }

                if (sc.getAvsResult() != null) {
                    resp.setAvsResponseCode(AvsResponseCode.fromValue(sc.getAvsResult().getValue()));
                }
            }

            com.elvevo.core.admin.rest.openapi.model.Order order = payment.getOrder();

            if (order != null) {
                resp.setOrderId(order.getOrderId());

                // When set, the order currency overwrites the currency from the transaction
                // result. This toString text is what the surcharge and tip parsing below resolve
                // through parseCurrency by constant name.
                if (order.getCurrency() != null) {
                    resp.setCurrency(order.getCurrency().toString());
                }

                OrderBreakdown ob = order.getOrderBreakdown();
                if (ob != null) {
                    // resp.getCurrency() must be read after the currency lines above, since it
                    // supplies the exponent used to round the tip amount.
                    resp.setSurcharge(parseSurcharge(ob, resp.getCurrency()));
                    resp.setTip(parseTips(ob, resp.getCurrency()));
                }
            }

            com.elvevo.core.admin.rest.openapi.model.CustomerAccount cc = payment.getCustomerAccount();

            if (cc != null) {
                resp.setCardHolderName(cc.getCardholderName());
                resp.setCardNumber(cc.getMaskedPan());
                resp.setCardType(cc.getCardType());
                resp.setExpiryDate(cc.getExpiryDate());
                // The entry method text is mapped by exact match; unknown text leaves the input
                // method null.
                resp.setInputMethod(getInputMethodFromText(cc.getEntryMethod()));
            }

            // The tag list is always set, even when empty, so callers get a list rather than null.
            java.util.ArrayList<CoreEmvTag> tags = new java.util.ArrayList<>();

            Set<com.elvevo.core.admin.rest.openapi.model.EmvTag> btags = payment.getEmvTags();

            if (btags != null) {
                for (com.elvevo.core.admin.rest.openapi.model.EmvTag bt : btags) {
                    CoreEmvTag t = new CoreEmvTag();
                    t.setHex(bt.getHex());
                    t.setValue(bt.getValue());
                    tags.add(t);
                }
            }

            resp.setEmvTags(tags);

            Set<com.elvevo.core.admin.rest.openapi.model.CustomField> customFields = payment.getAdditionalDataFields();
            if (customFields != null) {
                for (com.elvevo.core.admin.rest.openapi.model.CustomField customField : customFields) {
                    // Only the custom field named ORDER_NUM is read. If several share that name,
                    // the last one iterated wins, and the set's iteration order decides which one
                    // that is.
                    if ("ORDER_NUM".equals(customField.getName())) {
                        resp.setOrderNumber(customField.getValue());
                    }
                }
            }

            // For adjustments, the description taken from the result message is replaced. Result
            // code A gives the success text; any other code, or a missing code, gives the failure
            // text.
            if (isPaymentAdjustment) {
                if (resp.getCode() != null && "A".equals(resp.getCode())) {
                    resp.setDescription("Amount adjustment performed successfully.");
                } else {
                    resp.setDescription("Amount adjustment failed.");
                }
            }
        }
        return resp;
    }

    /**
     * Case-sensitive exact match of the entry-method text. Null, empty or unlisted text gives
     * null. Plain SWIPED maps to the MSR signature method, and SWIPED FALLBACK to the fallback
     * method.
     */
    private static InputMethod getInputMethodFromText(final String text) {
        InputMethod ret = null;
        if (!CoreUtil.isNullOrEmpty(text)) {
            switch (text) {
                case "ICC":
                    ret = InputMethod.INPUT_METHOD_ICC;
                    break;
                case "KEYED":
                    ret = InputMethod.INPUT_METHOD_KEYED;
                    break;
                case "SWIPED":
                    ret = InputMethod.INPUT_METHOD_MSR_SIGNATURE;
                    break;
                case "SWIPED FALLBACK":
                    ret = InputMethod.INPUT_METHOD_MSR_FALLBACK;
                    break;
                case "CONTACTLESS MSR":
                    ret = InputMethod.INPUT_METHOD_CONTACTLESS_MSR;
                    break;
                case "CONTACTLESS ICC":
                    ret = InputMethod.INPUT_METHOD_CONTACTLESS_ICC;
                    break;
            }
        }

        return ret;
    }

    /**
     * Mirrors the payment parse for refunds, with three differences: the order id is read directly
     * from the refund, no input method is set, and card reference and secure-card merchant
     * reference are always empty strings. A null refund gives an empty response.
     */
    static CoreResponse parse(com.elvevo.core.admin.rest.openapi.model.Refund refund) {
        CoreRefundResponse refundResponse = new CoreRefundResponse();

        if (refund != null) {
            refundResponse.setOrderId(refund.getOrderId());

            refundResponse.setUniqueRef(refund.getUniqueReference());
            refundResponse.setEmvTags(parseEmvTags(refund.getEmvTags()));
            TransactionResult tr = refund.getTransactionResult();

            if (tr != null) {
                refundResponse.setApprovalCode(tr.getApprovalCode());
                refundResponse.setAuthorizedAmount(tr.getAuthorizedAmount());
                refundResponse.setBankResponseCode(tr.getProcessorResultCode());
                refundResponse.setDescription(tr.getResultMessage());
                refundResponse.setDateTime(tr.getDateTime());

                if (tr.getType() != null) {
                    refundResponse.setType(tr.getType().name());
                }
                if (tr.getStatus() != null) {
                    refundResponse.setStatus(tr.getStatus().name());
                }
                if (tr.getCurrency() != null) {
                    refundResponse.setCurrency(tr.getCurrency().getValue());
                }
                if (tr.getResultCode() != null) {
                    refundResponse.setCode(tr.getResultCode().getValue());
                }
            }

            SecurityCheck sc = refund.getSecurityCheck();

            if (sc != null) {
                if (sc.getCvvResult() != null) {
                    refundResponse.setCvvResponseCode(CvvResponseCode.fromValue(sc.getCvvResult().getValue()));
                }

                if (sc.getAvsResult() != null) {
                    refundResponse.setAvsResponseCode(AvsResponseCode.fromValue(sc.getAvsResult().getValue()));
                }
            }

            Set<com.elvevo.core.admin.rest.openapi.model.CustomField> customFields = refund.getAdditionalDataFields();
            if (customFields != null) {
                for (com.elvevo.core.admin.rest.openapi.model.CustomField customField : customFields) {
                    if ("ORDER_NUM".equals(customField.getName())) {
                        refundResponse.setOrderNumber(customField.getValue());
                    }
                }
            }

            CustomerAccount cc = refund.getCustomerAccount();

            if (cc != null) {
                refundResponse.setCardHolderName(cc.getCardholderName());
                refundResponse.setCardNumber(cc.getMaskedPan());
                refundResponse.setCardType(cc.getCardType());
                refundResponse.setExpiryDate(cc.getExpiryDate());
            }

            refundResponse.setCardReferenceNumber("");
            refundResponse.setSecureCardMerchantRef("");
        }


        return refundResponse;
    }

    /**
     * Get batchType-param value.
     *
     * @param transactionFilter
     * @return the filter state as string value. Null if not applicable.
     */
    static String getBatchType(CoreTransactionFilter transactionFilter) {
        // The state is sent only when it narrows the search. ALL, a missing filter or a missing
        // state gives null, so no batch type is sent.
        if (transactionFilter != null && transactionFilter.getState() != null && !CoreTransactionState.ALL.equals(transactionFilter.getState())) {
            return transactionFilter.getState().value();
        }
        return null;
    }

    /**
     * Never returns null: a null refund gives an empty request.
     */
    static RefundPaymentRequest parse(CoreRefund refund) {
        RefundPaymentRequest refundPaymentRequest = new RefundPaymentRequest();

        if (refund != null) {
            refundPaymentRequest.setRefundAmount(refund.getAmount());
            refundPaymentRequest.setRefundReason(refund.getReason());
            refundPaymentRequest.setOperator(refund.getOperator());
        }

        return refundPaymentRequest;
    }

    /**
     * Internet terminals send a MOTO refund; every other terminal type sends a POS refund.
     * coreTerminal must be non-null whenever refund is. The amount is rounded HALF_EVEN to the
     * currency exponent: at exponent 2, 10.005 becomes 10.00 and 10.015 becomes 10.02. A null
     * refund gives a bare RefundRequest with nothing set.
     */
    static RefundRequest parse(CoreUnreferencedRefund refund, CoreTerminal coreTerminal) {
        RefundRequest refundRequest;

        if (refund != null) {
            if (TerminalType.INTERNET.equals(coreTerminal.getTerminalType())) {
                refundRequest = new MotoRefundRequest();
                refundRequest.setChannel("MOTO");
            } else {
                refundRequest = new PosRefundRequest();
                refundRequest.setChannel("POS");
            }
            refundRequest.setTerminal(coreTerminal.getTerminalId());

            refundRequest.setRefundReason(refund.getReason());
            refundRequest.setRefundAmount(refund.getAmount().setScale(coreTerminal.getCurrency().getExponent(), RoundingMode.HALF_EVEN));
            // A missing order id is replaced with one from generateOrderId.
            refundRequest.setOrderId(refund.getOrderId() != null ? refund.getOrderId() : generateOrderId());

            // operator
            refundRequest.setOperator(refund.getOperator());

            // customerAccount
            refundRequest.setCustomerAccount(getPayload(refund));

            // currency
            refundRequest.setCurrency(RefundRequest.CurrencyEnum.valueOf(coreTerminal.getCurrency().name()));
        } else {
            refundRequest = new RefundRequest();
        }

        return refundRequest;
    }

    /**
     * Maps attended and unattended categories. Null or any other category gives null, leaving the
     * device category unset.
     */
    private static EncryptionCapableDevice.CategoryEnum getDeviceCategory(final TerminalCategory terminalCategory) {
        EncryptionCapableDevice.CategoryEnum ret = null;
        if (terminalCategory != null) {
            switch (terminalCategory) {
                case ATTENDED_TERMINAL:
                    ret = EncryptionCapableDevice.CategoryEnum.ATTENDED;
                    break;
                case UNATTENDED_TERMINAL:

                    ret = EncryptionCapableDevice.CategoryEnum.UNATTENDED;
                    break;
            }
        }
        return ret;
    }

    /**
     * Chooses the card payload from the card data the refund carries, tested in this order. A TLV
     * string gives an EMV payload. Encrypted track data with no expiry gives a mag stripe payload.
     * A card number, expiry or encrypted PAN gives a keyed payload. Failing all of these, an EBT
     * refund gives a keyed voucher payload, and anything else returns null. PIN and EBT details
     * are built only for EBT refunds.
     */
    private static Payload getPayload(CoreUnreferencedRefund refund) {
        Payload payPayload = null;
        if (refund != null) {
            DukptPinDetails dukptPinDetails = null;
            EbtDetails ebtDetails = null;
            if (refund instanceof CoreUnreferencedRefundEbt) {
                CoreUnreferencedRefundEbt ebt = (CoreUnreferencedRefundEbt) refund;
                dukptPinDetails = getDukptPinDetails(ebt.getEncryptedPinBlock(), ebt.getPinBlockKsn());
                ebtDetails = new EbtDetails();
                ebtDetails.setBenefitCategory(getBenefitCategory(ebt.getCardAccount()));
            }

            // Built once and shared by every branch that needs an encryption-capable device. The
            // firmware version is passed as null for refunds.
            EncryptionCapableDevice encryptionCapableDevice = getEncryptionCapableDevice(refund.getDeviceType(), refund.getKsn(), refund.getSerial(), refund.getTerminalCategory(), null);
            // The EMV branch takes precedence over any other card data, and it attaches no PIN or
            // EBT details.
            if (refund.getTlvString() != null) {
                EmvPayload dst = new EmvPayload();
                payPayload = dst;
                dst.setPayloadType("EMV");
                dst.setTlv(refund.getTlvString());
                dst.setFirstDigitOfPan(formatFirstDigitOfPan(refund.getFirstDigitOfPan()));
                dst.setDevice(encryptionCapableDevice);
            } else if (refund.getEncryptedTrackData() != null && refund.getExpiryDate() == null) {
                MagStripePayload dst = new MagStripePayload();
                payPayload = dst;
                dst.payloadType("MAG_STRIPE");
                dst.setCardholderName(refund.getCardHolderName());
                dst.setPinDetails(dukptPinDetails);
                dst.setEbtDetails(ebtDetails);
                EncryptedMagStripeDataFormat cardDetails = new EncryptedMagStripeDataFormat();
                cardDetails.setEncryptedData(refund.getEncryptedTrackData());
                cardDetails.setDevice(encryptionCapableDevice);
                cardDetails.setFirstDigitOfPan(formatFirstDigitOfPan(refund.getFirstDigitOfPan()));
                // On this path a true fallback flag always reports the TECHNICAL reason; the
                // refund's own reason is not consulted.
                if (refund.getFallback() != null && refund.getFallback()) {
                    cardDetails.setFallback(true);
                    cardDetails.setFallbackReason(EncryptedMagStripeDataFormat.FallbackReasonEnum.TECHNICAL);
                }
                dst.setCardDetails(cardDetails);
            } else if (refund.getCardNumber() != null ||
                    refund.getExpiryDate() != null ||
                    refund.getEncryptedPAN() != null) {
                KeyedPayload dst = new KeyedPayload();
                payPayload = dst;
                dst.setPayloadType("KEYED");
                dst.setCardholderName(refund.getCardHolderName());
                dst.setPinDetails(dukptPinDetails);
                dst.setEbtDetails(ebtDetails);
                // Within the keyed branch a clear card number wins over an encrypted PAN. Spaces
                // are stripped from the number.
                if (refund.getCardNumber() != null) {
                    PlainTextKeyedDataFormat cardDetails = new PlainTextKeyedDataFormat();
                    cardDetails.setDataFormat("PLAIN_TEXT");
                    cardDetails.setCardNumber(formatCardNumber(refund.getCardNumber()));
                    cardDetails.setExpiryDate(refund.getExpiryDate());
                    cardDetails.setCvv(refund.getCardCvv());
                    dst.setCardDetails(cardDetails);
                } else if (refund.getEncryptedPAN() != null) {
                    PartiallyEncryptedKeyedDataFormat cardDetails = new PartiallyEncryptedKeyedDataFormat();
                    cardDetails.setDataFormat("PARTIALLY_ENCRYPTED");
                    cardDetails.setEncryptedPan(refund.getEncryptedPAN());
                    cardDetails.setExpiryDate(refund.getExpiryDate());
                    cardDetails.setMaskedPan(formatMaskedPan(refund.getMaskedPAN()));
                    cardDetails.setDevice(encryptionCapableDevice);
                    dst.setCardDetails(cardDetails);
                } else {
                    // Reached when neither a card number nor an encrypted PAN is set, so the
                    // expiry date led here. Whatever encrypted track data is set fills the
                    // encrypted-data field.
                    FullyEncryptedKeyedDataFormat cardDetails = new FullyEncryptedKeyedDataFormat();
                    cardDetails.setDataFormat("FULLY_ENCRYPTED");
                    cardDetails.setFirstDigitOfPan(formatFirstDigitOfPan(refund.getFirstDigitOfPan()));
                    cardDetails.setEncryptedData(refund.getEncryptedTrackData());
                    cardDetails.setDevice(encryptionCapableDevice);
                    dst.setCardDetails(cardDetails);
                }
            } else if (refund instanceof CoreUnreferencedRefundEbt) {
                // ebtDetails is non-null here because the same instanceof test at the top created
                // it. This voucher branch attaches no PIN details, and its device is a plain
                // Device with type and serial only.
                CoreUnreferencedRefundEbt ebt = (CoreUnreferencedRefundEbt) refund;
                KeyedPayload dst = new KeyedPayload();
                payPayload = dst;
                dst.setPayloadType("KEYED");
                dst.setCardholderName(refund.getCardHolderName());
                dst.setEbtDetails(ebtDetails);
                PlainTextKeyedDataFormat cardDetails = new PlainTextKeyedDataFormat();
                cardDetails.setDataFormat("PLAIN_TEXT");
                dst.setCardDetails(cardDetails);
                cardDetails.setDevice(getDevice(refund.getDeviceType(), refund.getSerial()));
                CoreVoucher voucher = ebt.getVoucher();
                if (voucher != null) {
                    cardDetails.setCardNumber(voucher.getCardNumber());
                    // The voucher's card account replaces the benefit category taken from the
                    // refund's own card account.
                    ebtDetails.setBenefitCategory(getBenefitCategory(voucher.getCardAccount()));
                    Voucher dstVoucher = new Voucher();
                    dstVoucher.setSerialNumber(voucher.getVoucherNumber());
                    dstVoucher.setApprovalCode(voucher.getVoucherApprovalCode());
                    ebtDetails.setVoucher(dstVoucher);
                }
            }
        }
        return payPayload;
    }

    /**
     * update must be non-null. Each section is added only when it has data, so anything absent
     * from the update is left out of the request rather than sent empty.
     */
    static UpdatePaymentRequest parse(CoreUpdate update) {
        UpdatePaymentRequest updatePaymentRequest = new UpdatePaymentRequest();

        if (update.getSignature() != null) {
            update.getSignature().signatureText();
            updatePaymentRequest.setCardholderSignature(update.getSignature().getSignature());
        }

        // Customer data is sent when either email or mobile is non-empty. An empty one of the pair
        // becomes null through formatStringField.
        if (!CoreUtil.isNullOrEmpty(update.getEmail()) ||
                !CoreUtil.isNullOrEmpty(update.getMobile())) {
            CustomerUpdatableData customer = new CustomerUpdatableData();
            customer.setEmail(formatStringField(update.getEmail()));
            customer.setPhone(formatStringField(update.getMobile()));
            updatePaymentRequest.setCustomer(customer);
        }

        if (update.getTip() != null) {
            OrderBreakdownUpdatableData orderBreakdown = new OrderBreakdownUpdatableData();
            Tip tip = new Tip();
            // The tip type must be set, since its value string picks the REST constant. The amount
            // is copied without rounding, and the percentage is sent as a double.
            tip.setType(Tip.TypeEnum.fromValue((update.getTip().getTipType()).value()));
            tip.setAmount(update.getTip().getAmount());
            if (update.getTip().getPercentage() != null) {
                tip.setPercentage(update.getTip().getPercentage().doubleValue());
            }
            orderBreakdown.setTip(tip);
            updatePaymentRequest.setOrderBreakdown(orderBreakdown);
        }

        return updatePaymentRequest;
    }

    /**
     * Edits updateTerminalRequest in place from terminalUpdate's create, update and delete lists,
     * in that order. Null tip and tax sets are first replaced with empty sets so the loops below
     * can add and remove. coreTerminal supplies the currency for every tip and must be non-null
     * when tips are created or updated.
     */
    static void parse(UpdateTerminalRequest updateTerminalRequest, CoreTerminalUpdate terminalUpdate, CoreTerminal coreTerminal) {
        if (terminalUpdate != null && updateTerminalRequest != null) {
            if (updateTerminalRequest.getTerminalTips() == null) {
                updateTerminalRequest.setTerminalTips(new HashSet<>());
            }
            if (updateTerminalRequest.getTerminalTaxes() == null) {
                updateTerminalRequest.setTerminalTaxes(new HashSet<>());
            }
            // New taxes and tips are added without a unique reference.
            if (terminalUpdate.getSettingCreate() != null) {
                for (CoreSetting setting : terminalUpdate.getSettingCreate()) {
                    if (setting instanceof com.elvevo.core.CoreTax) {
                        com.elvevo.core.CoreTax coreTax = (com.elvevo.core.CoreTax) setting;
                        TerminalTax tax = new TerminalTax();
                        tax.setName(coreTax.getName());
                        tax.setRate(coreTax.getPercentage().doubleValue());
                        updateTerminalRequest.addTerminalTaxesItem(tax);
                    } else if (setting instanceof CoreTip) {
                        CoreTip ct = (CoreTip) setting;
                        TerminalTip tip = new TerminalTip();
                        tip.setType(TerminalTip.TypeEnum.fromValue(ct.getTipType().value()));
                        tip.setCurrency(TerminalTip.CurrencyEnum.fromValue(coreTerminal.getCurrency().value()));
                        // Only the field that matches the tip type is filled: a percentage tip
                        // needs a non-null percentage, and a fixed tip copies its amount.
                        switch (ct.getTipType()) {
                            case PERCENTAGE:
                                tip.setPercentage(ct.getPercentage().doubleValue());
                                break;
                            case FIXED_AMOUNT:
                                tip.setAmount(ct.getAmount());
                                break;
                        }
                        updateTerminalRequest.addTerminalTipsItem(tip);
                    }
                }
            }

            // The lookup maps are built after creation and keyed by unique reference. Entries
            // whose reference is null are left out, so only entries that carry a reference can be
            // updated or deleted. When two entries share a reference, the later one overwrites the
            // earlier in the map.
            Map<String, TerminalTax> terminalTaxMap = new HashMap<>();

            for (TerminalTax terminalTax : updateTerminalRequest.getTerminalTaxes()) {
                if (terminalTax.getUniqueReference() != null) {
                    terminalTaxMap.put(terminalTax.getUniqueReference(), terminalTax);
                }
            }

            Map<String, TerminalTip> terminalTipMap = new HashMap<>();
            for (TerminalTip terminalTip : updateTerminalRequest.getTerminalTips()) {
                if (terminalTip.getUniqueReference() != null) {
                    terminalTipMap.put(terminalTip.getUniqueReference(), terminalTip);
                }
            }

            // Updates change the mapped objects directly, so the changes land in the request's
            // sets. A uid that matches no entry is ignored.
            if (terminalUpdate.getSettingUpdate() != null) {
                for (CoreSetting setting : terminalUpdate.getSettingUpdate()) {
                    if (setting instanceof com.elvevo.core.CoreTax) {
                        com.elvevo.core.CoreTax coreTax = (com.elvevo.core.CoreTax) setting;
                        if (terminalTaxMap.containsKey(coreTax.getUid())) {
                            TerminalTax terminalTax = terminalTaxMap.get(coreTax.getUid());
                            terminalTax.setName(coreTax.getName());
                            terminalTax.setRate(coreTax.getPercentage().doubleValue());
                        }
                    } else if (setting instanceof CoreTip) {
                        CoreTip coreTip = (CoreTip) setting;
                        if (terminalTipMap.containsKey(coreTip.getUid())) {
                            TerminalTip terminalTip = terminalTipMap.get(coreTip.getUid());
                            terminalTip.setType(TerminalTip.TypeEnum.fromValue(coreTip.getTipType().value()));
                            terminalTip.setCurrency(TerminalTip.CurrencyEnum.fromValue(coreTerminal.getCurrency().value()));
                            switch (coreTip.getTipType()) {
                                case PERCENTAGE:
                                    terminalTip.setPercentage(coreTip.getPercentage().doubleValue());
                                    break;
                                case FIXED_AMOUNT:
                                    terminalTip.setAmount(coreTip.getAmount());
                                    break;
                            }
                        }
                    }
                }
            }

            // Deletes remove the exact instance found in the map; unknown uids are ignored.
            if (terminalUpdate.getSettingDelete() != null) {
                for (CoreSetting setting : terminalUpdate.getSettingDelete()) {
                    if (setting instanceof com.elvevo.core.CoreTax) {
                        com.elvevo.core.CoreTax coreTax = (com.elvevo.core.CoreTax) setting;
                        if(terminalTaxMap.containsKey(coreTax.getUid())) {
                            updateTerminalRequest.getTerminalTaxes().remove(terminalTaxMap.get(coreTax.getUid()));
                        }
                    } else if (setting instanceof CoreTip) {
                        CoreTip coreTip = (CoreTip) setting;
                        if(terminalTipMap.containsKey(coreTip.getUid())) {
                            updateTerminalRequest.getTerminalTips().remove(terminalTipMap.get(coreTip.getUid()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Formats a date with the shared pattern in the JVM default time zone; null gives an empty
     * string. The Calendar round trip yields the same instant as the input.
     */
    private static String parseDateTime(final Date dateTime) {
        String ret = "";
        if (dateTime != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateTime);
            ret = DATE_TIME_FORMAT.format(cal.getTime());
        }
        return ret;
    }

    /**
     * Current instant; parseCloseBatch takes its batch time from here.
     */
    static Date now() {
        return new Date(System.currentTimeMillis());
    }

    /**
     * Wraps one SDK tax in the list that the order breakdown expects. The list is empty, not null,
     * when the tax or its percentage is missing.
     */
    private static List<com.elvevo.core.admin.rest.openapi.model.Tax> parse(CoreTax coreTax) {
        List<com.elvevo.core.admin.rest.openapi.model.Tax> tax = new ArrayList<>();
        if (coreTax != null && coreTax.getPercentage() != null) {
            com.elvevo.core.admin.rest.openapi.model.Tax taxes = new com.elvevo.core.admin.rest.openapi.model.Tax();
            taxes.setName(coreTax.getName());
            taxes.setRate(coreTax.getPercentage().doubleValue());
            tax.add(taxes);
        }

        return tax;
    }

    /**
     * A null tip gives null, so the breakdown has no tip. The tip type must be set. A fixed amount
     * is rounded HALF_EVEN to the currency exponent, so 2.345 becomes 2.34 at exponent 2. currency
     * must be non-null whenever an amount is present.
     */
    private static com.elvevo.core.admin.rest.openapi.model.Tip parse(CoreTip coreTip, Currency currency) {
        if (coreTip == null) {
            return null;
        }
        com.elvevo.core.admin.rest.openapi.model.Tip tip = new com.elvevo.core.admin.rest.openapi.model.Tip();
        tip.setType(com.elvevo.core.admin.rest.openapi.model.Tip.TypeEnum.fromValue(coreTip.getTipType().value()));
        if (coreTip.getAmount() != null) {
            tip.setAmount(coreTip.getAmount().setScale(currency.getExponent(), RoundingMode.HALF_EVEN));
        }
        if (coreTip.getPercentage() != null) {
            tip.setPercentage(coreTip.getPercentage().doubleValue());
        }

        return tip;
    }

    /**
     * Resolves by enum constant name. Any exception, such as an unknown name or a null string,
     * gives null instead of propagating.
     */
    private static Currency parseCurrency(String currency) {
        Currency c;
        try {
            c = Currency.valueOf(currency);
        } catch (Exception e) {
            c = null;
        }
        return c;
    }

    /**
     * Sums each tax as subtotal times rate over 100, rounding each term HALF_EVEN to the currency
     * exponent before adding. At exponent 2, a subtotal of 19.99 with rates 7.5 and 2 gives
     * 1.49925, rounded to 1.50, plus 0.3998, rounded to 0.40, for 1.90. A missing breakdown,
     * currency, subtotal or tax list gives zero, and each rate must be non-null.
     */
    private static BigDecimal calcTaxesAmount(OrderBreakdown ob, Currency currency) {
        BigDecimal tax = BigDecimal.ZERO;

        if (ob != null && currency != null && ob.getSubtotalAmount() != null && ob.getTaxes() != null) {
            for (com.elvevo.core.admin.rest.openapi.model.Tax t : ob.getTaxes()) {
                tax = tax.add(ob.getSubtotalAmount().multiply(BigDecimal.valueOf(t.getRate().doubleValue())).divide(BigDecimal.valueOf(100), currency.getExponent(), RoundingMode.HALF_EVEN));
            }
        }

        return tax;
    }

    /**
     * A percentage tip is taken of subtotal plus taxes and rounded to the currency exponent: a
     * subtotal of 100.00, one 10% tax and a 15% tip give 110.00 times 15 over 100, which is 16.50.
     * A missing percentage, subtotal or currency gives zero. A fixed tip is returned as stored,
     * without rounding.
     */
    private static BigDecimal calcTipAmount(OrderBreakdown ob, Currency currency) {
        BigDecimal tip = BigDecimal.ZERO;

        if (ob != null && ob.getTip() != null && ob.getTip().getType() != null) {
            switch (ob.getTip().getType()) {
                case PERCENTAGE:
                    if (ob.getTip().getPercentage() != null && ob.getSubtotalAmount() != null && currency != null) {
                        tip = ob.getSubtotalAmount().add(calcTaxesAmount(ob, currency)).multiply(BigDecimal.valueOf(ob.getTip().getPercentage().doubleValue())).divide(BigDecimal.valueOf(100), currency.getExponent(), RoundingMode.HALF_EVEN);
                    }
                    break;
                case FIXED_AMOUNT:
                    if (ob.getTip().getAmount() != null) {
                        tip = ob.getTip().getAmount();
                    }
                    break;
            }

        }
        return tip;
    }

    /**
     * Builds the order total in a fixed order: subtotal, then each tax, then tip, then cashback,
     * then surcharge. Each computed share is rounded to the currency exponent, or to 2 when the
     * exponent is null. A percentage tip is taken of the running total, so it covers subtotal and
     * taxes, and the surcharge is taken of everything added before it. A null breakdown or
     * currency gives zero at scale 2.
     */
    private static BigDecimal calcTotalAmount(OrderBreakdown ob, Currency currency, Boolean bypassSurchage, CoreSurcharge surcharge) {
        BigDecimal total = BigDecimal.ZERO;
        int scale = 2;

        if (ob != null && currency != null) {
            if (currency.getExponent() != null) {
                scale = currency.getExponent();
            }

            if (ob.getSubtotalAmount() != null) {
                total = total.add(ob.getSubtotalAmount());
                if (ob.getTaxes() != null) {
                    for (com.elvevo.core.admin.rest.openapi.model.Tax t : ob.getTaxes()) {
                        // Each tax term is rounded on its own before adding, as in
                        // calcTaxesAmount, so the percentage tip below works from the same base
                        // that calcTipAmount uses.
                        total = total.add(ob.getSubtotalAmount().multiply(BigDecimal.valueOf(t.getRate().doubleValue())).divide(BigDecimal.valueOf(100), scale, RoundingMode.HALF_EVEN));
                    }
                }
            }

            if (ob.getTip() != null && ob.getTip().getType() != null) {
                switch (ob.getTip().getType()) {
                    case PERCENTAGE:
                        if (ob.getTip().getPercentage() != null) {
                            // Worked example: a subtotal of 100.00 and a 10% tax give 110.00, so a
                            // 15% tip adds 16.50, making 126.50.
                            total = total.add(total.multiply(BigDecimal.valueOf(ob.getTip().getPercentage().doubleValue())).divide(BigDecimal.valueOf(100), scale, RoundingMode.HALF_EVEN));
                        }
                        break;
                    case FIXED_AMOUNT:
                        if (ob.getTip().getAmount() != null) {
                            total = total.add(ob.getTip().getAmount());
                        }
                        break;
                }

            }

            if (ob.getCashbackAmount() != null) {
                total = total.add(ob.getCashbackAmount());
            }

            // A surcharge is added only when bypass is explicitly false; a null bypass adds none.
            // Continuing the example, 3% of 126.50 is 3.795, which rounds HALF_EVEN to 3.80, for a
            // total of 130.30.
            if ((bypassSurchage != null && !bypassSurchage) && surcharge != null && surcharge.getPercentage() != null) {
                total = total.add(total.multiply(surcharge.getPercentage()).divide(BigDecimal.valueOf(100), scale, RoundingMode.HALF_EVEN));
            }
        }

        // The final rescale brings any unrounded fixed tip or cashback to the currency's scale, so
        // a zero total still comes out as 0.00 at exponent 2.
        return total.setScale(scale, RoundingMode.HALF_EVEN);
    }

    private static Customer parseCustomer(CoreSale sale) {
        Customer customer = new Customer();
        Address address = new Address();
        if (sale != null) {
            if (sale.getCoreSecureCard() != null) {
                CoreSecureCard card = sale.getCoreSecureCard();
                customer.setEmail(formatStringField(card.getEmail()));
                customer.setPhone(formatStringField(card.getMobileNumber()));
                address.setCity(formatStringField(card.getCity()));
                address.setState(formatStringField(card.getRegion()));
                address.setCountry(formatStringField(card.getCountry()));
            }

            if (sale instanceof CoreSaleKeyed) {
                CoreSaleKeyed coreSaleKeyed = (CoreSaleKeyed) sale;
                address.setLine1(formatStringField(coreSaleKeyed.getAvsAddress1()));
                address.setPostalCode(formatStringField(coreSaleKeyed.getAvsPostCode()));
            }

            if (address.getLine1() != null
                    || address.getPostalCode() != null
                    || address.getCity() != null
                    || address.getState() != null
                    || address.getCountry() != null) {
                customer.setBillingAddress(address);
            }
        }

        if (customer.getEmail() == null && customer.getPhone() == null && customer.getBillingAddress() == null) {
            customer = null;
        }

        return customer;
    }

    /**
     * A null card gives null, leaving the request without an IP address.
     */
    private static com.elvevo.core.admin.rest.openapi.model.IpAddress getIpAddress(CoreSecureCard coreSecureCard) {
        if (coreSecureCard == null) {
            return null;
        }
        return getIpAddress(coreSecureCard.getIpAddress());
    }

    /**
     * Null or empty text gives null. IPv6 is recognised only in the full eight-group notation that
     * IPV6_STD_PATTERN requires; any other non-empty text is stored in the IPv4 field.
     */
    private static com.elvevo.core.admin.rest.openapi.model.IpAddress getIpAddress(String value) {
        if (CoreUtil.isNullOrEmpty(value)) {
            return null;
        }
        com.elvevo.core.admin.rest.openapi.model.IpAddress ipAddress = new com.elvevo.core.admin.rest.openapi.model.IpAddress();
        if (IPV6_STD_PATTERN.matcher(value).matches()) {
            ipAddress.setIpv6(value);
        } else {
            ipAddress.setIpv4(value);
        }

        return ipAddress;
    }

    /**
     * Removes spaces only, so "1234 5678" becomes "12345678". Dashes and any other characters pass
     * through unchanged.
     */
    private static String formatCardNumber(String cardNumber) {
        if (cardNumber == null) {
            return null;
        }

        return cardNumber.replace(" ", "");
    }

    /**
     * Zero is treated as not provided and gives null, so the field is omitted; any other int is
     * written in decimal.
     */
    private static String formatFirstDigitOfPan(int val) {
        String ret = null;

        if (val != 0) {
            ret = Integer.toString(val);
        }

        return ret;
    }

    /**
     * Upper-cases the KSN, so "abc123" becomes "ABC123"; null stays null.
     */
    private static String formatKsn(String ksn) {
        String ret = null;
        if (ksn != null) {
            ret = ksn.toUpperCase();
        }
        return ret;
    }

    /**
     * A null signature gives null, leaving the payload without a cardholder signature.
     */
    private static String getSignature(CoreSignature signature) {
        if (signature == null) {
            return null;
        }

        return signature.getSignature();
    }

    /**
     * Always returns a device object, even when every argument is null. The KSN is upper-cased and
     * the category is mapped through getDeviceCategory.
     */
    private static EncryptionCapableDevice getEncryptionCapableDevice(String deviceType, String ksn, String serialNum, TerminalCategory terminalCategory, String firmware) {
        EncryptionCapableDevice device = new EncryptionCapableDevice();
        device.setType(deviceType);
        device.setDataKsn(formatKsn(ksn));
        device.setSerialNumber(serialNum);
        device.setCategory(getDeviceCategory(terminalCategory));
        device.setFirmwareVersion(firmware);
        return device;
    }

    /**
     * PIN details are sent only when both the encrypted block and its KSN are present. If either
     * is missing, the result is null.
     */
    private static DukptPinDetails getDukptPinDetails(String encryptedPinBlock, String pinBlockKsn) {
        DukptPinDetails dukptPinDetails = null;
        if (encryptedPinBlock != null && pinBlockKsn != null) {
            dukptPinDetails = new DukptPinDetails();
            dukptPinDetails.setPin(encryptedPinBlock);
            dukptPinDetails.setPinKsn(pinBlockKsn);
        }

        return dukptPinDetails;
    }

    /**
     * Does nothing unless fallback is true. The reason's toString text selects the REST enum
     * value; a null reason is sent as TECHNICAL.
     */
    private static void setFallbackFields(final EncryptedMagStripeDataFormat cardDetails, final Boolean fallback, final FallbackReason fallbackReason) {
        if (fallback != null && fallback) {
            cardDetails.setFallback(true);
            if (fallbackReason != null) {
                cardDetails.setFallbackReason(EncryptedMagStripeDataFormat.FallbackReasonEnum.fromValue(fallbackReason.toString()));
            } else {
                cardDetails.setFallbackReason(EncryptedMagStripeDataFormat.FallbackReasonEnum.TECHNICAL);
            }
        }
    }

    /**
     * Used for responses; never returns null, since a null list gives an empty one.
     */
    private static List<CoreSecureCard.CoreCustomField> parseCoreCustomFields(List<com.elvevo.core.admin.rest.openapi.model.CustomField> customFields) {
        List<CoreSecureCard.CoreCustomField> coreCustomFields = new ArrayList<>();
        if (customFields != null) {
            for (com.elvevo.core.admin.rest.openapi.model.CustomField customField : customFields) {
                CoreSecureCard.CoreCustomField coreCustomField = new CoreSecureCard.CoreCustomField();
                coreCustomField.setName(customField.getName());
                coreCustomField.setValue(customField.getValue());

                coreCustomFields.add(coreCustomField);
            }
        }
        return coreCustomFields;
    }

    /**
     * Used for requests; null or empty input gives null, so the request omits the field rather
     * than sending an empty list.
     */
    private static List<com.elvevo.core.admin.rest.openapi.model.CustomField> parseCustomFields(List<CoreCustomField> customFields) {
        List<com.elvevo.core.admin.rest.openapi.model.CustomField> compactFields = null;
        if (customFields != null && !customFields.isEmpty()) {
            compactFields = new ArrayList<>();
            for (CoreCustomField coreCustomField : customFields) {
                com.elvevo.core.admin.rest.openapi.model.CustomField customField = new com.elvevo.core.admin.rest.openapi.model.CustomField();
                customField.setName(coreCustomField.getName());
                customField.setValue(coreCustomField.getValue());

                compactFields.add(customField);
            }
        }
        return compactFields;
    }

    /**
     * Same rule as parseCustomFields, applied to the secure card's own custom field type.
     */
    private static List<com.elvevo.core.admin.rest.openapi.model.CustomField> parseSecureCardCustomFields(List<CoreSecureCard.CoreCustomField> coreCustomFields) {
        List<com.elvevo.core.admin.rest.openapi.model.CustomField> compactFields = null;
        if (coreCustomFields != null && !coreCustomFields.isEmpty()) {
            compactFields = new ArrayList<>();
            for (CoreSecureCard.CoreCustomField coreCustomField : coreCustomFields) {
                com.elvevo.core.admin.rest.openapi.model.CustomField customField = new com.elvevo.core.admin.rest.openapi.model.CustomField();
                customField.setName(coreCustomField.getName());
                customField.setValue(coreCustomField.getValue());

                compactFields.add(customField);
            }
        }
        return compactFields;
    }

    /**
     * Stored-credential payload that carries only the card reference. When the reference is empty,
     * the payload still goes out with its type but without a credentials number.
     */
    private static Payload doSecureCard(final CoreSale coreSale) {
        SecureCredentialsPayload secureCard = new SecureCredentialsPayload();
        secureCard.setPayloadType("SECURE_CREDENTIALS");
        if (coreSale != null && coreSale.getCoreSecureCard() != null && !CoreUtil.isNullOrEmpty(coreSale.getCoreSecureCard().getCardReference())) {
            secureCard.setCredentialsNumber(coreSale.getCoreSecureCard().getCardReference());
        }
        return secureCard;
    }

    /**
     * Picks the payload for a sale; coreSale must be non-null. A non-empty card reference wins
     * over any card data the sale holds. The subtype checks then run in the order shown and the
     * first match decides, so a class that passes more than one check goes to the earliest. No
     * match gives null.
     */
    private static Payload getPayload(CoreSale coreSale) {
        if (coreSale.getCoreSecureCard() != null && !CoreUtil.isNullOrEmpty(coreSale.getCoreSecureCard().getCardReference())) {
            return doSecureCard(coreSale);
        } else if (coreSale instanceof CoreSaleTrack) {
            return doTrackData(coreSale);
        } else if (coreSale instanceof CoreSaleEmv) {
            return doEmv(coreSale);
        } else if (coreSale instanceof CoreSaleKeyed) {
            return doKeyed(coreSale);
        } else if (coreSale instanceof CoreAndroidWallet) {
            return doDigitalWallet(coreSale);
        } else if (coreSale instanceof CoreSaleEbt) {
            return doEbt(coreSale);
        }
        return null;
    }

    /**
     * Turns X or x mask characters into asterisks, so "1234XXXX5678" becomes "1234****5678".
     */
    private static String formatMaskedPan(String maskedPan) {
        if (maskedPan == null) {
            return null;
        }

        return maskedPan.replaceAll("[Xx]", "*");
    }

    /**
     * Maps by the card account's value string; null gives null.
     */
    private static com.elvevo.core.admin.rest.openapi.model.EbtDetails.BenefitCategoryEnum getBenefitCategory(final CardAccount cardAccount) {
        if (cardAccount == null) {
            return null;
        } else {
            return com.elvevo.core.admin.rest.openapi.model.EbtDetails.BenefitCategoryEnum.fromValue(cardAccount.value());
        }
    }

    /**
     * A plain device with type and serial only, used for voucher payloads that carry no encryption
     * data.
     */
    private static Device getDevice(String type, String serial) {
        Device device = new Device();
        device.setType(type);
        device.setSerialNumber(serial);
        return device;
    }

    /**
     * Builds an EBT payload; the sale must be a CoreSaleEbt, since it is cast without a check. A
     * card number or encrypted PAN selects a keyed payload, otherwise encrypted track data selects
     * mag stripe, and otherwise a keyed voucher payload is sent. The withdrawal flag is true only
     * for CASH_WITHDRAWAL requests.
     */
    private static Payload doEbt(CoreSale coreSale) {
        Payload retPayload = null;

        if (coreSale != null) {
            CoreSaleEbt coreSaleEbt = (CoreSaleEbt) coreSale;
            final EncryptionCapableDevice encryptionCapableDevice = getEncryptionCapableDevice(coreSaleEbt.getDeviceType(), coreSaleEbt.getKsn(), coreSaleEbt.getSerial(), coreSaleEbt.getTerminalCategory(), coreSale.getDeviceFirmware());
            final DukptPinDetails dukptPinDetails = getDukptPinDetails(coreSaleEbt.getEncryptedPinBlock(), coreSaleEbt.getPinBlockKsn());
            final EbtDetails ebtDetails = new EbtDetails();
            ebtDetails.setWithdrawal(SaleRequestType.CASH_WITHDRAWAL.equals(coreSale.getSaleRequestType()));
            ebtDetails.setBenefitCategory(getBenefitCategory(coreSaleEbt.getCardAccount()));
            if (coreSaleEbt.getCardNumber() != null || coreSaleEbt.getEncryptedPAN() != null) {
                //Keyed
                KeyedPayload dst = new KeyedPayload();
                retPayload = dst;
                dst.setPayloadType("KEYED");
                dst.setCardholderName(coreSaleEbt.getCardHolderName());
                dst.setPinDetails(dukptPinDetails);
                dst.setEbtDetails(ebtDetails);
                dst.setAccountType(parseAccountType(coreSale.getDebitAccountType()));
                // A clear card number wins over an encrypted PAN and is sent without a device. The
                // encrypted-PAN form carries the encryption device.
                if (coreSaleEbt.getCardNumber() != null) {
                    PlainTextKeyedDataFormat cardDetails = new PlainTextKeyedDataFormat();
                    cardDetails.setDataFormat("PLAIN_TEXT");
                    cardDetails.setExpiryDate(coreSaleEbt.getExpiryDate());
                    cardDetails.setCardNumber(formatCardNumber(coreSaleEbt.getCardNumber()));
                    dst.setCardDetails(cardDetails);
                } else {
                    PartiallyEncryptedKeyedDataFormat cardDetails = new PartiallyEncryptedKeyedDataFormat();
                    cardDetails.setDataFormat("PARTIALLY_ENCRYPTED");
                    cardDetails.setMaskedPan(formatMaskedPan(coreSaleEbt.getMaskedPAN()));
                    cardDetails.setEncryptedPan(coreSaleEbt.getEncryptedPAN());
                    cardDetails.setExpiryDate(coreSaleEbt.getExpiryDate());
                    cardDetails.setDevice(encryptionCapableDevice);
                    dst.setCardDetails(cardDetails);
                }
            } else if (coreSaleEbt.getEncryptedTrackData() != null) {
                // msr
                MagStripePayload dst = new MagStripePayload();
                retPayload = dst;
                dst.payloadType("MAG_STRIPE");
                dst.setEbtDetails(ebtDetails);
                dst.setPinDetails(dukptPinDetails);
                dst.setDowngradeTo(parseDowngradeMagStripe(coreSale.getDownGradeType()));
                dst.setAccountType(parseAccountType(coreSale.getDebitAccountType()));
                EncryptedMagStripeDataFormat cardDetails = new EncryptedMagStripeDataFormat();
                cardDetails.setDevice(encryptionCapableDevice);
                cardDetails.setEncryptedData(coreSaleEbt.getEncryptedTrackData());
                setFallbackFields(cardDetails, coreSale.getFallback(), coreSale.getFallbackReason());
                dst.setCardDetails(cardDetails);
            } else {
                // ebt voucher
                KeyedPayload dst = new KeyedPayload();
                // The voucher branch has no PIN details. A present voucher supplies the card
                // number, and its card account overrides the benefit category set above.
                retPayload = dst;
                dst.setPayloadType("KEYED");
                dst.setCardholderName(coreSaleEbt.getCardHolderName());
                dst.setEbtDetails(ebtDetails);
                dst.setAccountType(parseAccountType(coreSale.getDebitAccountType()));
                PlainTextKeyedDataFormat cardDetails = new PlainTextKeyedDataFormat();
                cardDetails.setDataFormat("PLAIN_TEXT");
                cardDetails.setDevice(getDevice(coreSaleEbt.getDeviceType(), coreSaleEbt.getSerial()));
                dst.setCardDetails(cardDetails);
                CoreVoucher voucher = coreSaleEbt.getVoucher();
                if (voucher != null) {
                    cardDetails.setCardNumber(voucher.getCardNumber());
                    ebtDetails.setBenefitCategory(getBenefitCategory(voucher.getCardAccount()));
                    Voucher dstVoucher = new Voucher();
                    dstVoucher.setSerialNumber(voucher.getVoucherNumber());
                    dstVoucher.setApprovalCode(voucher.getVoucherApprovalCode());
                    ebtDetails.setVoucher(dstVoucher);
                }
            }
        }
        return retPayload;
    }

    /**
     * KEYED maps to KEYED and every other non-null downgrade type maps to MAG_STRIPE. Null gives
     * null, so no downgrade is sent.
     */
    private static MagStripePayload.DowngradeToEnum parseDowngradeMagStripe(final DownGradeType dowType) {
        MagStripePayload.DowngradeToEnum ret = null;

        if (dowType != null) {
            switch (dowType) {
                case KEYED:
                    ret = MagStripePayload.DowngradeToEnum.KEYED;
                    break;
                default:
                    ret = MagStripePayload.DowngradeToEnum.MAG_STRIPE;
                    break;
            }
        }
        return ret;
    }

    /**
     * The sale must be a CoreSaleTrack. A null sale still returns a bare MAG_STRIPE payload.
     * Contactless track sales also forward their additional tags as TLV data.
     */
    private static Payload doTrackData(CoreSale coreSale) {
        MagStripePayload magStripePayload = new MagStripePayload();
        magStripePayload.payloadType("MAG_STRIPE");

        if (coreSale != null) {
            CoreSaleTrack coreSaleTrack = (CoreSaleTrack) coreSale;

            magStripePayload.setCardholderName(coreSaleTrack.getCardHolderName());
            //signature
            magStripePayload.setCardholderSignature(getSignature(coreSaleTrack.getSignature()));
            // Downgrade
            magStripePayload.setDowngradeTo(parseDowngradeMagStripe(coreSale.getDownGradeType()));
            magStripePayload.setAccountType(parseAccountType(coreSale.getDebitAccountType()));

            //encrypted pin
            magStripePayload.setPinDetails(getDukptPinDetails(coreSaleTrack.getEncryptedPinBlock(), coreSaleTrack.getPinBlockKsn()));

            //cardDetails - encryptedData, firstDigitOfPan
            EncryptedMagStripeDataFormat cardDetails = new EncryptedMagStripeDataFormat();
            cardDetails.setEncryptedData(coreSaleTrack.getEncryptedTrackData());
            cardDetails.setFirstDigitOfPan(formatFirstDigitOfPan(coreSaleTrack.getFirstDigitOfPan()));
            setFallbackFields(cardDetails, coreSale.getFallback(), coreSale.getFallbackReason());
            //device
            cardDetails.setDevice(getEncryptionCapableDevice(coreSaleTrack.getDeviceType(), coreSaleTrack.getKsn(), coreSaleTrack.getSerial(), coreSaleTrack.getTerminalCategory(), coreSaleTrack.getDeviceFirmware()));
            //additionalTlvData
            if (coreSaleTrack instanceof CoreSaleTrackContactless) {
                CoreSaleTrackContactless coreSaleContactless = (CoreSaleTrackContactless) coreSaleTrack;
                magStripePayload.setAdditionalTlvData(coreSaleContactless.getAdditionalTags());
            }

            magStripePayload.setCardDetails(cardDetails);

        }

        return magStripePayload;
    }

    /**
     * The sale must be a CoreSaleKeyed. The encrypted route needs both encrypted data and a KSN.
     * Otherwise the plain-text format is sent, and encrypted data without a KSN is not included.
     */
    private static Payload doKeyed(CoreSale coreSale) {

        CoreSaleKeyed coreSaleKeyed = (CoreSaleKeyed) coreSale;
        KeyedPayload keyedPayload = new KeyedPayload();
        keyedPayload.setPayloadType("KEYED");

        //cardholderName
        keyedPayload.setCardholderName(coreSale.getCardHolderName());
        keyedPayload.setAccountType(parseAccountType(coreSale.getDebitAccountType()));
        // encrypted data with a KSN: partially or fully encrypted format
        if (coreSaleKeyed.getEncryptedData() != null && coreSaleKeyed.getKsn() != null) {
            //device
            EncryptionCapableDevice encryptionCapableDevice = getEncryptionCapableDevice(coreSaleKeyed.getDeviceType(), coreSaleKeyed.getKsn(), coreSaleKeyed.getSerial(), coreSaleKeyed.getTerminalCategory(), coreSaleKeyed.getDeviceFirmware());

            // With a masked PAN, the partially encrypted format is used: the encrypted data is
            // sent as the encrypted PAN, next to the masked PAN, CVV and expiry. Without one, the
            // fully encrypted format carries the data and the first PAN digit.
            if (coreSaleKeyed.getMaskedPAN() != null) {
                PartiallyEncryptedKeyedDataFormat cardDetails = new PartiallyEncryptedKeyedDataFormat();
                cardDetails.setDataFormat("PARTIALLY_ENCRYPTED");
                cardDetails.setMaskedPan(formatMaskedPan(coreSaleKeyed.getMaskedPAN()));
                cardDetails.setEncryptedPan(coreSaleKeyed.getEncryptedData());
                cardDetails.setCvv(coreSaleKeyed.getCardCvv());
                cardDetails.setExpiryDate(coreSaleKeyed.getExpiryDate());
                cardDetails.setDevice(encryptionCapableDevice);
                keyedPayload.setCardDetails(cardDetails);

            } else {
                FullyEncryptedKeyedDataFormat cardDetails = new FullyEncryptedKeyedDataFormat();
                cardDetails.setDataFormat("FULLY_ENCRYPTED");
                cardDetails.setEncryptedData(coreSaleKeyed.getEncryptedData());
                cardDetails.setDevice(encryptionCapableDevice);
                cardDetails.setFirstDigitOfPan(formatFirstDigitOfPan(coreSaleKeyed.getFirstDigitOfPan()));
                keyedPayload.setCardDetails(cardDetails);
            }
        }
        // otherwise plain text
        else {
            PlainTextKeyedDataFormat cardDetails = new PlainTextKeyedDataFormat();
            cardDetails.setDataFormat("PLAIN_TEXT");
            cardDetails.setExpiryDate(coreSaleKeyed.getExpiryDate());
            cardDetails.setCvv(coreSaleKeyed.getCardCvv());
            cardDetails.setCardNumber(formatCardNumber(coreSaleKeyed.getCardNumber()));
            keyedPayload.setCardDetails(cardDetails);
        }

        return keyedPayload;
    }

    /**
     * Converts the SDK tag map. Null or empty gives null, so the payload has no tag list. Keys are
     * upper-cased, and the order follows the map's iteration.
     */
    private static List<EmvTag> parseEmvTags(Map<String, String> emvTagHashmap) {
        List<EmvTag> emvTags = null;
        if (emvTagHashmap != null && !emvTagHashmap.isEmpty()) {
            emvTags = new ArrayList<>();
            Iterator<Map.Entry<String, String>> it = emvTagHashmap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> pair = it.next();
                EmvTag emvTag = new EmvTag();
                emvTag.setHex(pair.getKey().toUpperCase());
                emvTag.setValue(pair.getValue());
                emvTags.add(emvTag);
            }
        }
        return emvTags;
    }

    /**
     * Same rule as parseDowngradeMagStripe, for the EMV payload's enum.
     */
    private static EmvPayload.DowngradeToEnum parseDowngradeEmv(final DownGradeType dowType) {
        EmvPayload.DowngradeToEnum ret = null;

        if (dowType != null) {
            switch (dowType) {
                case KEYED:
                    ret = EmvPayload.DowngradeToEnum.KEYED;
                    break;
                default:
                    ret = EmvPayload.DowngradeToEnum.MAG_STRIPE;
                    break;
            }
        }
        return ret;
    }

    /**
     * NOTSPECIFIED and null give null. SAVINGS maps to SAVINGS, and every other account type maps
     * to CHECKING.
     */
    private static Payload.AccountTypeEnum parseAccountType(final DebitAccountType debitAccountType) {
        com.elvevo.core.admin.rest.openapi.model.Payload.AccountTypeEnum ret = null;
        if (debitAccountType != null && !DebitAccountType.NOTSPECIFIED.equals(debitAccountType)) {
            switch (debitAccountType) {
                case SAVINGS:
                    ret = Payload.AccountTypeEnum.SAVINGS;
                    break;
                default:
                    ret = Payload.AccountTypeEnum.CHECKING;
            }
        }
        return ret;
    }

    /**
     * The sale must be a CoreSaleEmv. When any individual tags exist they are sent instead of the
     * TLV string; the TLV is used only when the tag map is null or empty.
     */
    private static Payload doEmv(CoreSale coreSale) {
        EmvPayload emvPayload = new EmvPayload();
        emvPayload.setPayloadType("EMV");

        if (coreSale != null) {
            CoreSaleEmv coreSaleEmv = (CoreSaleEmv) coreSale;

            //firstDigitOfPan
            emvPayload.setFirstDigitOfPan(formatFirstDigitOfPan(coreSaleEmv.getFirstDigitOfPan()));
            // signature
            emvPayload.setCardholderSignature(getSignature(coreSaleEmv.getSignature()));
            // downgradeTo
            emvPayload.setDowngradeTo(parseDowngradeEmv(coreSale.getDownGradeType()));
            //AccountType
            emvPayload.setAccountType(parseAccountType(coreSale.getDebitAccountType()));
            //tags, or tlv when there are no tags
            if (coreSaleEmv.getEmvTags() == null || coreSaleEmv.getEmvTags().isEmpty()) {
                if (coreSaleEmv.getTlvString() != null) {
                    emvPayload.setTlv(coreSaleEmv.getTlvString());
                }
            } else {
                emvPayload.setTags(parseEmvTags(coreSaleEmv.getEmvTags()));
            }

            //device
            emvPayload.setDevice(getEncryptionCapableDevice(coreSaleEmv.getDeviceType(), coreSaleEmv.getKsn(), coreSaleEmv.getSerial(), coreSaleEmv.getTerminalCategory(), coreSaleEmv.getDeviceFirmware()));


        }

        return emvPayload;
    }

    /**
     * The sale must be a CoreAndroidWallet, since it is cast without a check.
     */
    private static Payload doDigitalWallet(CoreSale coreSale) {

        DigitalWalletPayload digitalWalletPayload = new DigitalWalletPayload();
        digitalWalletPayload.setPayloadType("DIGITAL_WALLET");

        if (coreSale != null) {
            CoreAndroidWallet coreAndroidWallet = (CoreAndroidWallet) coreSale;

            //Always Google
            digitalWalletPayload.setServiceProvider(DigitalWalletPayload.ServiceProviderEnum.GOOGLE);
            //CardholderName
            digitalWalletPayload.setCardholderName(coreAndroidWallet.getCardHolderName());
            //encryptedData = payload
            digitalWalletPayload.setEncryptedData(coreAndroidWallet.getPayload());
            //AccountType
            digitalWalletPayload.setAccountType(parseAccountType(coreSale.getDebitAccountType()));
        }

        return digitalWalletPayload;
    }

    /**
     * A null bypass gives null, so the breakdown has no surcharge block; otherwise applied is the
     * negation of bypass. The percentage is not sent here; calcTotalAmount reads it from the sale.
     */
    private static Surcharge getSurcharge(Boolean bypassSurcharge) {
        if (bypassSurcharge == null) {
            return null;
        }
        Surcharge surch = new Surcharge();
        surch.applied(!bypassSurcharge);
        return surch;
    }

    /**
     * Builds the order with subtotal, EBT cashback, at most one tax, the tip and the surcharge
     * flag, then computes the total from that breakdown. coreSale and coreTerminal must be
     * non-null and the terminal currency must be set, since its name picks the order currency
     * constant.
     */
    private static Order getOrder(CoreSale coreSale, CoreTerminal coreTerminal) {
        Order order = new Order();

        order.setOrderId(coreSale.getOrderId() != null ? coreSale.getOrderId() : generateOrderId());
        order.setCurrency(Order.CurrencyEnum.valueOf(coreTerminal.getCurrency().name()));
        OrderBreakdown orderBreakdown = new OrderBreakdown();
        orderBreakdown.setSubtotalAmount(coreSale.getAmount());
        orderBreakdown.setCashbackAmount(getCashbackAmount(coreSale));
        orderBreakdown.setTaxes(parse(coreSale.getTax()));
        orderBreakdown.setTip(parse(coreSale.getTip(), coreTerminal.getCurrency()));
        orderBreakdown.setSurcharge(getSurcharge(coreSale.getBypassSurcharge()));
        order.setOrderBreakdown(orderBreakdown);
        // The total must be computed after the breakdown is filled, because calcTotalAmount reads
        // subtotal, taxes, tip and cashback from it.
        order.setTotalAmount(calcTotalAmount(orderBreakdown, coreTerminal.getCurrency(), coreSale.getBypassSurcharge(), coreSale.getSurcharge()));
        return order;
    }

    /**
     * A tokenization request has a merchant reference but no card reference yet. With a card
     * reference, getPayload sends the sale as stored credentials through doSecureCard.
     */
    private static boolean isTokenizationRequest(CoreSecureCard coreSecureCard) {
        return coreSecureCard != null && !CoreUtil.isNullOrEmpty(coreSecureCard.getMerchantReference()) && CoreUtil.isNullOrEmpty(coreSecureCard.getCardReference());
    }

    private static CredentialOnFile parseCredentialOnFile(CoreSecureCard coreSecureCard) {
        CredentialOnFile credentialOnFile = null;
        if (isTokenizationRequest(coreSecureCard)) {
            credentialOnFile = new CredentialOnFile();
            credentialOnFile.setTokenize(true);
            credentialOnFile.setMerchantReference(coreSecureCard.getMerchantReference());
        }
        return credentialOnFile;
    }

    /**
     * SALE, PRE_AUTH and a null type need no offline block and give null. OFFLINE_DECLINE and
     * DEFERRED_AUTH set their operation; any other type gives an OfflineProcessing with no
     * operation.
     */
    private static OfflineProcessing parseOfflineOperation(CoreSale coreSale) {
        OfflineProcessing offlineProcessing = null;
        if (coreSale.getTransactionType() != null && !coreSale.getTransactionType().equals(TransactionType.SALE) &&
                !coreSale.getTransactionType().equals(TransactionType.PRE_AUTH)) {
            offlineProcessing = new OfflineProcessing();
            switch (coreSale.getTransactionType()) {
                case OFFLINE_DECLINE:
                    offlineProcessing.setOperation(OfflineProcessing.OperationEnum.OFFLINE_DECLINE);
                    break;
                case DEFERRED_AUTH:
                    offlineProcessing.setOperation(OfflineProcessing.OperationEnum.DEFERRED_AUTHORIZATION);
                    try {
                        // The sale's date-time string must follow the shared pattern: date, T,
                        // time and a numeric offset. On a parse failure an error is logged and the
                        // request goes without a date-time.
                        offlineProcessing.setDateTime(DATE_TIME_FORMAT.parse(coreSale.getDateTime()));
                    } catch (ParseException pe) {
                        AdminLogger.getInstance().log("Couldn't parse datetime for offline processing", LogLevel.LEVEL_ERROR);
                    }
                    break;
                default:
                    break;
            }
        }
        return offlineProcessing;
    }

    /**
     * Assembles the payment request and returns null when either argument is null. Internet
     * terminals start as a WEB request and all others as POS. The terminal type must be non-null,
     * since a switch on a null enum throws.
     */
    static PaymentRequest parse(CoreSale coreSale, CoreTerminal coreTerminal) {
        PaymentRequest paymentRequest = null;
        if (coreSale != null && coreTerminal != null) {

            switch (coreTerminal.getTerminalType()) {
                case INTERNET:
                    paymentRequest = new WebPaymentRequest();

                    paymentRequest.setChannel("WEB");
                    break;
                default:
                    paymentRequest = new PosPaymentRequest();

                    paymentRequest.setChannel("POS");
            }

            paymentRequest.setTerminal(coreTerminal.getTerminalId());

            // ipAddress
            paymentRequest.setIpAddress(getIpAddress(coreSale.getCoreSecureCard()));

            //autoCapture
            paymentRequest.setAutoCapture(coreSale.getAutoCapture());
            //processAsSale
            paymentRequest.setProcessAsSale(coreSale.getProcessAsSale());
            //order
            paymentRequest.setOrder(getOrder(coreSale, coreTerminal));

            // CredentialOnFile
            paymentRequest.setCredentialOnFile(parseCredentialOnFile(coreSale.getCoreSecureCard()));

            //customer
            paymentRequest.setCustomer(parseCustomer(coreSale));
            //additionalDataFields
            paymentRequest.setAdditionalDataFields(parseCustomFields(coreSale.getCustomFields()));
            //customerAccount
            paymentRequest.setCustomerAccount(getPayload(coreSale));
            // OfflineProcessing
            paymentRequest.setOfflineProcessing(parseOfflineOperation(coreSale));

            // This check must come after setCustomerAccount. A stored-credentials payload switches
            // the channel to WEB even for a POS terminal, while the object stays a
            // PosPaymentRequest.
            if (paymentRequest.getCustomerAccount() != null && "SECURE_CREDENTIALS".equals(paymentRequest.getCustomerAccount().getPayloadType())) {
                paymentRequest.setChannel("WEB");
            }

            if (coreSale instanceof CoreSaleEbt) {
                paymentRequest.setOperator(((CoreSaleEbt) coreSale).getOperator());
            }
        }
        return paymentRequest;
    }

    /**
     * Only EBT sales carry cashback. Other sales give null, which leaves cashback out of both the
     * breakdown and the total.
     */
    private static BigDecimal getCashbackAmount(CoreSale coreSale) {
        BigDecimal cashbackAmount = null;
        if (coreSale instanceof CoreSaleEbt) {
            cashbackAmount = ((CoreSaleEbt) coreSale).getCashBackAmount();
        }
        return cashbackAmount;
    }

    /**
     * Null or empty becomes null, so optional fields are dropped rather than sent empty.
     */
    private static String formatStringField(final String value) {
        if (CoreUtil.isNullOrEmpty(value)) {
            return null;
        }
        return value;
    }

    /**
     * Null or empty becomes an empty string, for fields that the summary must not leave null.
     */
    private static String formatRequiredStringField(final String value) {
        if (CoreUtil.isNullOrEmpty(value)) {
            return "";
        }
        return value;
    }

    /**
     * Secure-card variant of parseCustomer: the billing address holds only city, region and
     * country. coreSecureCard must be non-null. Returns null when no phone, email or address field
     * is set.
     */
    private static Customer parseCustomer(CoreSecureCard coreSecureCard) {
        com.elvevo.core.admin.rest.openapi.model.Customer customer = new Customer();
        customer.setPhone(formatStringField(coreSecureCard.getMobileNumber()));
        customer.setEmail(formatStringField(coreSecureCard.getEmail()));

        // billingAddress
        com.elvevo.core.admin.rest.openapi.model.Address address = new com.elvevo.core.admin.rest.openapi.model.Address();

        address.setCity(formatStringField(coreSecureCard.getCity()));
        address.setState(formatStringField(coreSecureCard.getRegion()));
        address.setCountry(formatStringField(coreSecureCard.getCountry()));

        if (address.getCity() != null || address.getState() != null || address.getCountry() != null) {
            customer.setBillingAddress(address);
        }

        if (customer.getPhone() == null && customer.getEmail() == null && customer.getBillingAddress() == null) {
            customer = null;
        }

        return customer;
    }

    /**
     * Returns an empty request when either argument is null. Otherwise it fills the terminal,
     * custom fields, customer and updatable card details, any of which may be null.
     */
    static UpdateCredentialsRequest parseUpdateCredentialsRequest(CoreSecureCard coreSecureCard, CoreTerminal coreTerminal) {
        UpdateCredentialsRequest updateCredentialsRequest = new UpdateCredentialsRequest();
        if (coreSecureCard != null && coreTerminal != null) {
            // terminal
            updateCredentialsRequest.setTerminal(formatStringField(coreTerminal.getTerminalId()));

            // additionalDataFields
            updateCredentialsRequest.setAdditionalDataFields(parseSecureCardCustomFields(coreSecureCard.getCustomFields()));

            // customer
            updateCredentialsRequest.setCustomer(parseCustomer(coreSecureCard));

            // customerAccount
            updateCredentialsRequest.setCustomerAccount(getUpdatablePayload(coreSecureCard));
        }

        return updateCredentialsRequest;
    }

    /**
     * Only keyed and OCR token methods can update card details, and keyed wins when both exist.
     * OCR sends no CVV. Any other token method, or none, gives null.
     */
    private static UpdatablePayload getUpdatablePayload(CoreSecureCard coreSecureCard) {
        UpdatablePayload updatablePayload = null;
        if ((coreSecureCard != null) && (coreSecureCard.getCoreTokenMethod() != null)) {
            CardDetails cardDetails = new CardDetails();
            if (coreSecureCard.getCoreTokenMethod().getKeyedSecureCard() != null) {
                CoreKeyedSecureCard keyedSecureCard = coreSecureCard.getCoreTokenMethod().getKeyedSecureCard();
                cardDetails.setExpiryDate(keyedSecureCard.getExpiryDate());
                cardDetails.setCvv(keyedSecureCard.getCvv());
                cardDetails.setCardNumber(formatCardNumber(keyedSecureCard.getCardNumber()));
                updatablePayload = cardDetails;
            } else if (coreSecureCard.getCoreTokenMethod().getOcrSecureCard() != null) {
                CoreOCRSecureCard ocrSecureCard = coreSecureCard.getCoreTokenMethod().getOcrSecureCard();
                cardDetails.setExpiryDate(ocrSecureCard.getExpiryDate());
                cardDetails.setCardNumber(formatCardNumber(ocrSecureCard.getCardNumber()));
                updatablePayload = cardDetails;
            }
        }
        return updatablePayload;
    }

    /**
     * Each balance's benefit category and currency must be non-null, since both are dereferenced.
     * A null list gives an empty list.
     */
    private static ArrayList<CoreAvailableBalance> parse(List<AccountBalance> accounts) {
        ArrayList<CoreAvailableBalance> balances = new ArrayList<>();
        if (accounts != null) {
            for (AccountBalance accountBalance : accounts) {
                CoreAvailableBalance balance = new CoreAvailableBalance();
                balance.setBalanceAmount(accountBalance.getAmount());
                balance.setCardAccount(CardAccount.fromValue(accountBalance.getBenefitCategory().getValue()));
                balance.setCurrency(Currency.fromValue(accountBalance.getCurrency().getValue()));
                balances.add(balance);
            }
        }
        return balances;
    }

    /**
     * Combines the request's card data with the bank reply. Unless both arguments are non-null,
     * the response comes back empty. Type and status are not read from the result here.
     */
    static CoreResponse parse(CoreBalanceInquiryEbt coreBalanceInquiryEbt, Balance balanceInquiryResponse) {
        CoreResponse response = new CoreResponse();
        if (coreBalanceInquiryEbt != null && balanceInquiryResponse != null) {
            response.setCashBackAmount(coreBalanceInquiryEbt.getCashBackAmount());
            response.setExpiryDate(coreBalanceInquiryEbt.getExpiryDate());
            response.setCardType(coreBalanceInquiryEbt.getCardType());
            response.setCardHolderName(coreBalanceInquiryEbt.getCardHolderName());
            response.setBalanceAmount(parse(balanceInquiryResponse.getAccountBalances()));
            // A masked PAN from the request is preferred, with its X marks turned into asterisks.
            // Otherwise the clear card number passes through CoreUtil.maskString before it is
            // stored.
            if (!CoreUtil.isNullOrEmpty(coreBalanceInquiryEbt.getMaskedPAN())) {
                response.setCardNumber(formatMaskedPan(coreBalanceInquiryEbt.getMaskedPAN()));
            } else if (!CoreUtil.isNullOrEmpty(coreBalanceInquiryEbt.getCardNumber())) {
                response.setCardNumber(CoreUtil.maskString(4, 4, coreBalanceInquiryEbt.getCardNumber()));
            }
            if (balanceInquiryResponse.getTransactionResult() != null) {
                TransactionResult result = balanceInquiryResponse.getTransactionResult();
                response.setAuthorizedAmount(result.getAuthorizedAmount());
                response.setApprovalCode(result.getApprovalCode());
                response.setDescription(result.getResultMessage());
                response.setBankResponseCode(result.getProcessorResultCode());
                response.setDateTime(result.getDateTime());

                if (result.getResultCode() != null) {
                    response.setCode(result.getResultCode().getValue());
                }

                if (result.getCurrency() != null) {
                    response.setCurrency(result.getCurrency().getValue());
                }

                if (result.getStoredPaymentCredentials() != null) {
                    com.elvevo.core.admin.rest.openapi.model.SecureCredentials credentials = result.getStoredPaymentCredentials();
                    response.setSecureCardMerchantRef(credentials.getMerchantReference());
                }
            }
        }

        return response;
    }

    /**
     * Both arguments must be non-null and the terminal currency must be set. The payload comes
     * from the getPayload overload that matches the inquiry's declared type.
     */
    static BalanceInquiryRequest parse(CoreBalanceInquiryEbt coreBalanceInquiryEbt, CoreTerminal coreTerminal) {
        BalanceInquiryRequest balanceInquiryRequest = new BalanceInquiryRequest();
        balanceInquiryRequest.setTerminal(coreTerminal.getTerminalId());
        balanceInquiryRequest.setCurrency(BalanceInquiryRequest.CurrencyEnum.valueOf(coreTerminal.getCurrency().name()));
        balanceInquiryRequest.setOperator(coreBalanceInquiryEbt.getOperator());
        balanceInquiryRequest.setCustomerAccount(getPayload(coreBalanceInquiryEbt));

        return balanceInquiryRequest;
    }

    /**
     * Returns an empty request when either argument is null. Otherwise the card data payload comes
     * from the secure card's token method.
     */
    static StoreCredentialsRequest parseStoreCredentialsRequest(CoreSecureCard coreSecureCard, CoreTerminal coreTerminal) {
        StoreCredentialsRequest storeCredentialsRequst = new StoreCredentialsRequest();
        if (coreSecureCard != null && coreTerminal != null) {
            // terminal
            storeCredentialsRequst.setTerminal(formatStringField(coreTerminal.getTerminalId()));

            // merchantReference
            storeCredentialsRequst.setMerchantReference(formatStringField(coreSecureCard.getMerchantReference()));

            // ipAddress
            storeCredentialsRequst.setIpAddress(getIpAddress(coreSecureCard));

            // additionalDataFields (customFields)
            storeCredentialsRequst.setAdditionalDataFields(parseSecureCardCustomFields(coreSecureCard.getCustomFields()));

            // customer
            storeCredentialsRequst.setCustomer(parseCustomer(coreSecureCard));

            // customerAccount
            storeCredentialsRequst.setCustomerAccount(getPayload(coreSecureCard));
        }

        return storeCredentialsRequst;
    }

    /**
     * Checks the token method for EMV, track, keyed and OCR data, in that order, and uses the
     * first one present. Device type and serial come from the secure card and the KSN from the
     * token method object; category and firmware are null. No token method, or none of the four,
     * gives null.
     */
    private static Payload getPayload(final CoreSecureCard coreSecureCard) {
        Payload payload = null;
        if ((coreSecureCard != null) && (coreSecureCard.getCoreTokenMethod() != null)) {
            if (coreSecureCard.getCoreTokenMethod().getEmvSecureCard() != null) {
                //EMV
                EmvPayload emvPayload = new EmvPayload();
                emvPayload.setPayloadType("EMV");

                //cardDetails - device, tags, tlv
                final CoreEmvSecureCard coreEmvSecureCard = coreSecureCard.getCoreTokenMethod().getEmvSecureCard();
                emvPayload.setDevice(getEncryptionCapableDevice(coreSecureCard.getDeviceType(), coreEmvSecureCard.getKsn(), coreSecureCard.getSerial(), null, null));
                // As in doEmv, tags take precedence over the TLV string.
                if (coreEmvSecureCard.getEmvTags() == null || coreEmvSecureCard.getEmvTags().isEmpty()) {
                    if (coreEmvSecureCard.getTlvString() != null) {
                        emvPayload.setTlv(coreEmvSecureCard.getTlvString());
                    }
                } else {
                    emvPayload.setTags(parseEmvTags(coreEmvSecureCard.getEmvTags()));
                }

                payload = emvPayload;
            } else if (coreSecureCard.getCoreTokenMethod().getTrackSecureCard() != null) {
                //TRACK
                MagStripePayload magStripePayload = new MagStripePayload();
                magStripePayload.payloadType("MAG_STRIPE");

                //cardholderName, pinBlockKsn, pinBlock
                final CoreTrackSecureCard coreTrackSecureCard = coreSecureCard.getCoreTokenMethod().getTrackSecureCard();
                magStripePayload.setCardholderName(coreTrackSecureCard.getCardHolderName());
                magStripePayload.setPinDetails(getDukptPinDetails(coreTrackSecureCard.getEncryptedPinBlock(), coreTrackSecureCard.getPinBlockKsn()));

                //cardDetails - device, encryptedData
                EncryptedMagStripeDataFormat cardDetails = new EncryptedMagStripeDataFormat();
                cardDetails.setEncryptedData(coreTrackSecureCard.getEncryptedTrackData());
                cardDetails.setDevice(getEncryptionCapableDevice(coreSecureCard.getDeviceType(), coreTrackSecureCard.getKsn(), coreSecureCard.getSerial(), null, null));
                magStripePayload.setCardDetails(cardDetails);

                payload = magStripePayload;
            } else if (coreSecureCard.getCoreTokenMethod().getKeyedSecureCard() != null) {
                //KEYED
                KeyedPayload keyedPayload = new KeyedPayload();
                keyedPayload.setPayloadType("KEYED");

                //cardholderName
                final CoreKeyedSecureCard coreKeyedSecureCard = coreSecureCard.getCoreTokenMethod().getKeyedSecureCard();
                keyedPayload.setCardholderName(coreKeyedSecureCard.getCardHolderName());

                //cardDetails - expiryDate, cvv, cardNumber
                PlainTextKeyedDataFormat cardDetails = new PlainTextKeyedDataFormat();
                cardDetails.setDataFormat("PLAIN_TEXT");
                cardDetails.setExpiryDate(coreKeyedSecureCard.getExpiryDate());
                cardDetails.setCvv(coreKeyedSecureCard.getCvv());
                cardDetails.setCardNumber(formatCardNumber(coreKeyedSecureCard.getCardNumber()));
                keyedPayload.setCardDetails(cardDetails);

                payload = keyedPayload;
            } else if (coreSecureCard.getCoreTokenMethod().getOcrSecureCard() != null) {
                //OCR
                KeyedPayload keyedPayload = new KeyedPayload();
                // OCR-captured data is sent as a plain-text keyed payload without a CVV.
                keyedPayload.setPayloadType("KEYED");

                //cardholderName
                final CoreOCRSecureCard coreOCRSecureCard = coreSecureCard.getCoreTokenMethod().getOcrSecureCard();
                keyedPayload.setCardholderName(coreOCRSecureCard.getCardHolderName());

                //cardDetails - expiryDate, cardNumber
                PlainTextKeyedDataFormat cardDetails = new PlainTextKeyedDataFormat();
                cardDetails.setDataFormat("PLAIN_TEXT");
                cardDetails.setExpiryDate(coreOCRSecureCard.getExpiryDate());
                cardDetails.setCardNumber(formatCardNumber(coreOCRSecureCard.getCardNumber()));
                keyedPayload.setCardDetails(cardDetails);

                payload = keyedPayload;
            }
        }

        return payload;
    }

    /**
     * Builds a response from the request card alone, with no server data: references, custom
     * fields and location are copied. The custom field list is the same object, not a copy.
     * coreSecureCard must be non-null.
     */
    static CoreSecureCardResponse parseCoreSecureCardResponse(CoreSecureCard coreSecureCard) {
        CoreSecureCardResponse r = new CoreSecureCardResponse();
        r.setSecureCardReference(coreSecureCard.getCardReference());
        CoreSecureCard card = new CoreSecureCard();
        card.setCardReference(coreSecureCard.getCardReference());
        card.setMerchantReference(coreSecureCard.getMerchantReference());
        card.setCustomFields(coreSecureCard.getCustomFields());
        card.setCity(coreSecureCard.getCity());
        card.setRegion(coreSecureCard.getRegion());
        card.setCountry(coreSecureCard.getCountry());
        r.setCoreSecureCard(card);
        return r;
    }

    /**
     * References and custom fields come from the server reply; location and token method come from
     * the request card. The security check value must name an SDK SecurityCheck constant, since
     * Enum.valueOf throws for unknown names. A request card without a token method gets an empty
     * CoreTokenMethod; with no request card the token method stays unset.
     */
    static CoreSecureCardResponse parse(SecureCredentials secureCredentials, CoreSecureCard coreSecureCard) {
        CoreSecureCardResponse r = new CoreSecureCardResponse();
        r.setSecureCardReference(secureCredentials.getCredentialsNumber());
        CoreSecureCard c = new CoreSecureCard();
        c.setCardReference(secureCredentials.getCredentialsNumber());
        c.setMerchantReference(secureCredentials.getMerchantReference());
        c.setCustomFields(parseCoreCustomFields(secureCredentials.getAdditionalDataFields()));
        if (secureCredentials.getSecurityCheck() != null) {
            c.setSecurityCheck(com.elvevo.core.common.enums.SecurityCheck.valueOf(secureCredentials.getSecurityCheck().getValue()));
        }
        if (coreSecureCard != null) {
            c.setCity(coreSecureCard.getCity());
            c.setRegion(coreSecureCard.getRegion());
            c.setCountry(coreSecureCard.getCountry());
            if (coreSecureCard.getCoreTokenMethod() != null) {
                c.setCoreTokenMethod(coreSecureCard.getCoreTokenMethod());
            } else {
                c.setCoreTokenMethod(new CoreTokenMethod());
            }
        }
        r.setCoreSecureCard(c);
        return r;
    }

    /**
     * Parse the open-api Refund object to the expected CoreResponse return value.
     *
     * @param coreReversal
     * @param refund
     * @return the converted Object CoreResponse.
     */
    static CoreResponse parse(CoreReversal coreReversal, Refund refund) {
        // Builds the refund response first, then replaces its description with the reversal reason
        // when a reversal is given.
        CoreResponse response = parse(refund);
        if (coreReversal != null){
            response.setDescription(coreReversal.getReason());
        }
        return response;
    }

    /**
     * Parse the open-api Payment object to the expected CoreResponse return value.
     *
     * @param coreReversal
     * @param payment
     * @return the converted Object CoreResponse.
     */
    static CoreResponse parse(CoreReversal coreReversal, Payment payment) {
        // isPaymentAdjustment is false, so the adjustment texts never apply here. When a reversal
        // is given, its reason replaces the description.
        CoreResponse response = parse(payment, false);
        if (coreReversal != null){
            response.setDescription(coreReversal.getReason());
        }
        return response;
    }

    /**
     * With a terminal time zone, the batch time is the current instant formatted in that zone,
     * with its offset at that instant. The offset includes daylight saving. A zone ID the JDK does
     * not know resolves to GMT, which has offset zero. Example: a zone at UTC-5 gives the wall
     * time there, labelled -0500.
     */
    static CoreCloseBatchResponse parseCloseBatch(Terminal bankTerminalDetails) {
        CoreCloseBatchResponse coreCloseBatchResponse = new CoreCloseBatchResponse();
        // The terminal zone is used only when there is a terminal, a location and a non-empty zone
        // id; otherwise the JVM default zone is used.
        if(bankTerminalDetails != null && bankTerminalDetails.getTerminalLocation() != null && !CoreUtil.isNullOrEmpty(bankTerminalDetails.getTerminalLocation().getTimeZone())) {
            coreCloseBatchResponse.setTimeZone(bankTerminalDetails.getTerminalLocation().getTimeZone());

            // Cloned so that setting a zone changes only this copy. The shared formatter stays on
            // the default zone for parseDateTime and parseOfflineOperation.
            SimpleDateFormat zoneFormat = (SimpleDateFormat) DATE_TIME_FORMAT.clone();
            zoneFormat.setTimeZone(TimeZone.getTimeZone(coreCloseBatchResponse.getTimeZone()));
            coreCloseBatchResponse.setBatchTime(zoneFormat.format(now()));
        } else {
            // Fallback path: the time is in the JVM default zone, and the zone is reported by its
            // long display name in the default locale, not by its id.
            coreCloseBatchResponse.setBatchTime(parseDateTime(now()));
            coreCloseBatchResponse.setTimeZone(TimeZone.getDefault().getDisplayName());
        }
        return coreCloseBatchResponse;
    }
}
