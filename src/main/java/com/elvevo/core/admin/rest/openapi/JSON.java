/*
 * Configures Gson for the OpenAPI model classes, so that JSON bodies are read into the right
 * concrete subclass and dates are read and written in a chosen format. createGson registers a
 * GsonFire type selector for each polymorphic model type. Each selector reads one discriminator
 * field from the incoming JSON object through getDiscriminatorValue and resolves its upper-cased
 * value to a class through getClassByDiscriminator. The constructor extends that builder with a
 * java.util.Date adapter and a java.sql.Date adapter, then creates the Gson instance. Both
 * adapters are held in fields and shared with that Gson, so setDateFormat and setSqlDateFormat
 * change their formats in place without rebuilding it.
 */
package com.elvevo.core.admin.rest.openapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.util.ISO8601Utils;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.elvevo.core.admin.rest.openapi.model.CardDetails;
import com.elvevo.core.admin.rest.openapi.model.DigitalWalletPayload;
import com.elvevo.core.admin.rest.openapi.model.EmvPayload;
import com.elvevo.core.admin.rest.openapi.model.EncryptedMagStripeDataFormat;
import com.elvevo.core.admin.rest.openapi.model.FullyEncryptedKeyedDataFormat;
import com.elvevo.core.admin.rest.openapi.model.KeyedDataFormat;
import com.elvevo.core.admin.rest.openapi.model.KeyedPayload;
import com.elvevo.core.admin.rest.openapi.model.MagStripeDataFormat;
import com.elvevo.core.admin.rest.openapi.model.MagStripePayload;
import com.elvevo.core.admin.rest.openapi.model.MotoPaymentRequest;
import com.elvevo.core.admin.rest.openapi.model.MotoRefundRequest;
import com.elvevo.core.admin.rest.openapi.model.PartiallyEncryptedKeyedDataFormat;
import com.elvevo.core.admin.rest.openapi.model.Payload;
import com.elvevo.core.admin.rest.openapi.model.PaymentRequest;
import com.elvevo.core.admin.rest.openapi.model.PlainTextKeyedDataFormat;
import com.elvevo.core.admin.rest.openapi.model.PlainTextMagStripeDataFormat;
import com.elvevo.core.admin.rest.openapi.model.PosPaymentRequest;
import com.elvevo.core.admin.rest.openapi.model.PosRefundRequest;
import com.elvevo.core.admin.rest.openapi.model.ProcessingRulePredicate;
import com.elvevo.core.admin.rest.openapi.model.RawDeviceOutputPayload;
import com.elvevo.core.admin.rest.openapi.model.RefundRequest;
import com.elvevo.core.admin.rest.openapi.model.SecureCredentialsPayload;
import com.elvevo.core.admin.rest.openapi.model.TenderTypePredicate;
import com.elvevo.core.admin.rest.openapi.model.UpdatablePayload;
import com.elvevo.core.admin.rest.openapi.model.WebPaymentRequest;

import io.gsonfire.GsonFireBuilder;
import io.gsonfire.TypeSelector;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class JSON {
    /**
     * Kept as a field because the Gson built in the constructor holds this same instance;
     * setDateFormat changes its format, and the change applies to that Gson on its next read or
     * write.
     */
    private DateTypeAdapter dateTypeAdapter = new DateTypeAdapter();
    /**
     * Shared with the constructed Gson in the same way as dateTypeAdapter, but for java.sql.Date
     * values and driven by setSqlDateFormat.
     */
    private SqlDateTypeAdapter sqlDateTypeAdapter = new SqlDateTypeAdapter();
    /**
     * Set in the constructor and replaced wholesale by setGson; a replacement uses whatever
     * adapters it was built with, not necessarily the two fields above.
     */
    private Gson gson;

    public JSON() {
    // The date adapters go onto the same builder that already carries the type selectors, so one
    // Gson both picks subclasses and formats dates. Each JSON instance gets its own adapter pair,
    // so a format set on one instance does not affect another.
    gson = createGson()
                    .registerTypeAdapter(java.util.Date.class, dateTypeAdapter)
                    .registerTypeAdapter(java.sql.Date.class, sqlDateTypeAdapter)
                    .create();
    }

    public static GsonBuilder createGson() {
        // When Gson deserializes a value whose declared type is one of the registered classes,
        // GsonFire hands the parsed JSON element to that class's selector and deserializes into
        // the class it returns. Every selector below rebuilds its lookup map on each call, with
        // keys upper-cased using Locale.ROOT.
        GsonFireBuilder fireBuilder = new GsonFireBuilder()
        .registerTypeSelector(CardDetails.class, new TypeSelector() {
        // Selector for CardDetails: reads the "source" field and accepts "CARD" or the class name
        // "CardDetails", both resolving to CardDetails. Any other value makes
        // getClassByDiscriminator throw.
        @Override
        public Class getClassForElement(JsonElement readElement) {
                Map classByDiscriminatorValue = new HashMap();
                // Both sides of the lookup are upper-cased, so matching ignores case: an incoming
                // "source" of "card" becomes "CARD" and resolves to CardDetails. Locale.ROOT keeps
                // the result independent of the default locale; under Turkish rules a lower-case i
                // would upper-case to a dotted capital and no longer match.
                classByDiscriminatorValue.put(("CARD").toUpperCase(Locale.ROOT), CardDetails.class);
                classByDiscriminatorValue.put(("CardDetails").toUpperCase(Locale.ROOT), CardDetails.class);
                // A missing "source" field fails inside getDiscriminatorValue before any lookup
                // happens.
                return getClassByDiscriminator(
                        classByDiscriminatorValue,
                        getDiscriminatorValue(readElement, "source"));
            }
        })
        .registerTypeSelector(DigitalWalletPayload.class, new TypeSelector() {
        // Selector for DigitalWalletPayload, keyed on "payloadType". Each of the six payload-type
        // values maps to its own payload class, and the class name "DigitalWalletPayload" also
        // maps here. A value declared as DigitalWalletPayload whose JSON says "KEYED" therefore
        // resolves to KeyedPayload.
        @Override
        public Class getClassForElement(JsonElement readElement) {
                Map classByDiscriminatorValue = new HashMap();
                classByDiscriminatorValue.put(("DIGITAL_WALLET").toUpperCase(Locale.ROOT), DigitalWalletPayload.class);
                classByDiscriminatorValue.put(("EMV").toUpperCase(Locale.ROOT), EmvPayload.class);
                classByDiscriminatorValue.put(("KEYED").toUpperCase(Locale.ROOT), KeyedPayload.class);
                classByDiscriminatorValue.put(("MAG_STRIPE").toUpperCase(Locale.ROOT), MagStripePayload.class);
                classByDiscriminatorValue.put(("RAW").toUpperCase(Locale.ROOT), RawDeviceOutputPayload.class);
                classByDiscriminatorValue.put(("SECURE_CREDENTIALS").toUpperCase(Locale.ROOT), SecureCredentialsPayload.class);
                classByDiscriminatorValue.put(("DigitalWalletPayload").toUpperCase(Locale.ROOT), DigitalWalletPayload.class);
                return getClassByDiscriminator(
                        classByDiscriminatorValue,
                        getDiscriminatorValue(readElement, "payloadType"));
            }
        })
        .registerTypeSelector(EmvPayload.class, new TypeSelector() {
        // Takes the same six "payloadType" values as the DigitalWalletPayload selector, plus the
        // class name "EmvPayload". Other payload class names, such as "KeyedPayload", are not keys
        // here and are rejected.
        @Override
        public Class getClassForElement(JsonElement readElement) {
                Map classByDiscriminatorValue = new HashMap();
                classByDiscriminatorValue.put(("DIGITAL_WALLET").toUpperCase(Locale.ROOT), DigitalWalletPayload.class);
                classByDiscriminatorValue.put(("EMV").toUpperCase(Locale.ROOT), EmvPayload.class);
                classByDiscriminatorValue.put(("KEYED").toUpperCase(Locale.ROOT), KeyedPayload.class);
                classByDiscriminatorValue.put(("MAG_STRIPE").toUpperCase(Locale.ROOT), MagStripePayload.class);
                classByDiscriminatorValue.put(("RAW").toUpperCase(Locale.ROOT), RawDeviceOutputPayload.class);
                classByDiscriminatorValue.put(("SECURE_CREDENTIALS").toUpperCase(Locale.ROOT), SecureCredentialsPayload.class);
                classByDiscriminatorValue.put(("EmvPayload").toUpperCase(Locale.ROOT), EmvPayload.class);
                return getClassByDiscriminator(
                        classByDiscriminatorValue,
                        getDiscriminatorValue(readElement, "payloadType"));
            }
        })
        .registerTypeSelector(EncryptedMagStripeDataFormat.class, new TypeSelector() {
        // Selector for EncryptedMagStripeDataFormat on "dataFormat": "ENCRYPTED" and "PLAIN_TEXT"
        // choose the encrypted or the plain-text mag-stripe class. Only this class's own name is
        // accepted as a class name.
        @Override
        public Class getClassForElement(JsonElement readElement) {
                Map classByDiscriminatorValue = new HashMap();
                classByDiscriminatorValue.put(("ENCRYPTED").toUpperCase(Locale.ROOT), EncryptedMagStripeDataFormat.class);
                classByDiscriminatorValue.put(("PLAIN_TEXT").toUpperCase(Locale.ROOT), PlainTextMagStripeDataFormat.class);
                classByDiscriminatorValue.put(("EncryptedMagStripeDataFormat").toUpperCase(Locale.ROOT), EncryptedMagStripeDataFormat.class);
                return getClassByDiscriminator(
                        classByDiscriminatorValue,
                        getDiscriminatorValue(readElement, "dataFormat"));
            }
        })
        .registerTypeSelector(FullyEncryptedKeyedDataFormat.class, new TypeSelector() {
        // Keyed-data-format selector on "dataFormat" with the three format values
        // "FULLY_ENCRYPTED", "PARTIALLY_ENCRYPTED" and "PLAIN_TEXT", plus only this class's own
        // name.
        @Override
        public Class getClassForElement(JsonElement readElement) {
                Map classByDiscriminatorValue = new HashMap();
                classByDiscriminatorValue.put(("FULLY_ENCRYPTED").toUpperCase(Locale.ROOT), FullyEncryptedKeyedDataFormat.class);
                classByDiscriminatorValue.put(("PARTIALLY_ENCRYPTED").toUpperCase(Locale.ROOT), PartiallyEncryptedKeyedDataFormat.class);
                classByDiscriminatorValue.put(("PLAIN_TEXT").toUpperCase(Locale.ROOT), PlainTextKeyedDataFormat.class);
                classByDiscriminatorValue.put(("FullyEncryptedKeyedDataFormat").toUpperCase(Locale.ROOT), FullyEncryptedKeyedDataFormat.class);
                return getClassByDiscriminator(
                        classByDiscriminatorValue,
                        getDiscriminatorValue(readElement, "dataFormat"));
            }
        })
        .registerTypeSelector(KeyedDataFormat.class, new TypeSelector() {
        // Base selector for KeyedDataFormat. Besides the three format values, it accepts the names
        // of all three subclasses and "KeyedDataFormat" itself; the last resolves to the base
        // class rather than to a subclass.
        @Override
        public Class getClassForElement(JsonElement readElement) {
                Map classByDiscriminatorValue = new HashMap();
                classByDiscriminatorValue.put(("FULLY_ENCRYPTED").toUpperCase(Locale.ROOT), FullyEncryptedKeyedDataFormat.class);
                classByDiscriminatorValue.put(("FullyEncryptedKeyedDataFormat").toUpperCase(Locale.ROOT), FullyEncryptedKeyedDataFormat.class);
                classByDiscriminatorValue.put(("PARTIALLY_ENCRYPTED").toUpperCase(Locale.ROOT), PartiallyEncryptedKeyedDataFormat.class);
                classByDiscriminatorValue.put(("PLAIN_TEXT").toUpperCase(Locale.ROOT), PlainTextKeyedDataFormat.class);
                classByDiscriminatorValue.put(("PartiallyEncryptedKeyedDataFormat").toUpperCase(Locale.ROOT), PartiallyEncryptedKeyedDataFormat.class);
                classByDiscriminatorValue.put(("PlainTextKeyedDataFormat").toUpperCase(Locale.ROOT), PlainTextKeyedDataFormat.class);
                classByDiscriminatorValue.put(("KeyedDataFormat").toUpperCase(Locale.ROOT), KeyedDataFormat.class);
                return getClassByDiscriminator(
                        classByDiscriminatorValue,
                        getDiscriminatorValue(readElement, "dataFormat"));
            }
        })
        .registerTypeSelector(KeyedPayload.class, new TypeSelector() {
        // "payloadType" selector for KeyedPayload with the six type values and the name
        // "KeyedPayload".
        @Override
        public Class getClassForElement(JsonElement readElement) {
                Map classByDiscriminatorValue = new HashMap();
                classByDiscriminatorValue.put(("DIGITAL_WALLET").toUpperCase(Locale.ROOT), DigitalWalletPayload.class);
                classByDiscriminatorValue.put(("EMV").toUpperCase(Locale.ROOT), EmvPayload.class);
                classByDiscriminatorValue.put(("KEYED").toUpperCase(Locale.ROOT), KeyedPayload.class);
                classByDiscriminatorValue.put(("MAG_STRIPE").toUpperCase(Locale.ROOT), MagStripePayload.class);
                classByDiscriminatorValue.put(("RAW").toUpperCase(Locale.ROOT), RawDeviceOutputPayload.class);
                classByDiscriminatorValue.put(("SECURE_CREDENTIALS").toUpperCase(Locale.ROOT), SecureCredentialsPayload.class);
                classByDiscriminatorValue.put(("KeyedPayload").toUpperCase(Locale.ROOT), KeyedPayload.class);
                return getClassByDiscriminator(
                        classByDiscriminatorValue,
                        getDiscriminatorValue(readElement, "payloadType"));
            }
        })
        .registerTypeSelector(MagStripeDataFormat.class, new TypeSelector() {
        // Base selector for MagStripeDataFormat on "dataFormat". It accepts "ENCRYPTED",
        // "PLAIN_TEXT", both subclass names, and "MagStripeDataFormat" itself, which resolves to
        // the base class.
        @Override
        public Class getClassForElement(JsonElement readElement) {
                Map classByDiscriminatorValue = new HashMap();
                classByDiscriminatorValue.put(("ENCRYPTED").toUpperCase(Locale.ROOT), EncryptedMagStripeDataFormat.class);
                classByDiscriminatorValue.put(("EncryptedMagStripeDataFormat").toUpperCase(Locale.ROOT), EncryptedMagStripeDataFormat.class);
                classByDiscriminatorValue.put(("PLAIN_TEXT").toUpperCase(Locale.ROOT), PlainTextMagStripeDataFormat.class);
                classByDiscriminatorValue.put(("PlainTextMagStripeDataFormat").toUpperCase(Locale.ROOT), PlainTextMagStripeDataFormat.class);
                classByDiscriminatorValue.put(("MagStripeDataFormat").toUpperCase(Locale.ROOT), MagStripeDataFormat.class);
                return getClassByDiscriminator(
                        classByDiscriminatorValue,
                        getDiscriminatorValue(readElement, "dataFormat"));
            }
        })
        .registerTypeSelector(MagStripePayload.class, new TypeSelector() {
        // "payloadType" selector for MagStripePayload with the six type values and the name
        // "MagStripePayload".
        @Override
        public Class getClassForElement(JsonElement readElement) {
                Map classByDiscriminatorValue = new HashMap();
                classByDiscriminatorValue.put(("DIGITAL_WALLET").toUpperCase(Locale.ROOT), DigitalWalletPayload.class);
                classByDiscriminatorValue.put(("EMV").toUpperCase(Locale.ROOT), EmvPayload.class);
                classByDiscriminatorValue.put(("KEYED").toUpperCase(Locale.ROOT), KeyedPayload.class);
                classByDiscriminatorValue.put(("MAG_STRIPE").toUpperCase(Locale.ROOT), MagStripePayload.class);
                classByDiscriminatorValue.put(("RAW").toUpperCase(Locale.ROOT), RawDeviceOutputPayload.class);
                classByDiscriminatorValue.put(("SECURE_CREDENTIALS").toUpperCase(Locale.ROOT), SecureCredentialsPayload.class);
                classByDiscriminatorValue.put(("MagStripePayload").toUpperCase(Locale.ROOT), MagStripePayload.class);
                return getClassByDiscriminator(
                        classByDiscriminatorValue,
                        getDiscriminatorValue(readElement, "payloadType"));
            }
        })
        .registerTypeSelector(MotoPaymentRequest.class, new TypeSelector() {
        // Selector for MotoPaymentRequest on "channel": "MOTO", "POS" and "WEB" each pick the
        // matching payment request class, and the name "MotoPaymentRequest" is also accepted.
        @Override
        public Class getClassForElement(JsonElement readElement) {
                Map classByDiscriminatorValue = new HashMap();
                classByDiscriminatorValue.put(("MOTO").toUpperCase(Locale.ROOT), MotoPaymentRequest.class);
                classByDiscriminatorValue.put(("POS").toUpperCase(Locale.ROOT), PosPaymentRequest.class);
                classByDiscriminatorValue.put(("WEB").toUpperCase(Locale.ROOT), WebPaymentRequest.class);
                classByDiscriminatorValue.put(("MotoPaymentRequest").toUpperCase(Locale.ROOT), MotoPaymentRequest.class);
                return getClassByDiscriminator(
                        classByDiscriminatorValue,
                        getDiscriminatorValue(readElement, "channel"));
            }
        })
        .registerTypeSelector(MotoRefundRequest.class, new TypeSelector() {
        // Refund selector on "channel" with only "MOTO" and "POS" among channel values. A refund
        // body with channel "WEB" has no key, so getClassByDiscriminator throws
        // IllegalArgumentException.
        @Override
        public Class getClassForElement(JsonElement readElement) {
                Map classByDiscriminatorValue = new HashMap();
                classByDiscriminatorValue.put(("MOTO").toUpperCase(Locale.ROOT), MotoRefundRequest.class);
                classByDiscriminatorValue.put(("POS").toUpperCase(Locale.ROOT), PosRefundRequest.class);
                classByDiscriminatorValue.put(("MotoRefundRequest").toUpperCase(Locale.ROOT), MotoRefundRequest.class);
                return getClassByDiscriminator(
                        classByDiscriminatorValue,
                        getDiscriminatorValue(readElement, "channel"));
            }
        })
        .registerTypeSelector(PartiallyEncryptedKeyedDataFormat.class, new TypeSelector() {
        // "dataFormat" selector for PartiallyEncryptedKeyedDataFormat with the three keyed format
        // values and its own class name.
        @Override
        public Class getClassForElement(JsonElement readElement) {
                Map classByDiscriminatorValue = new HashMap();
                classByDiscriminatorValue.put(("FULLY_ENCRYPTED").toUpperCase(Locale.ROOT), FullyEncryptedKeyedDataFormat.class);
                classByDiscriminatorValue.put(("PARTIALLY_ENCRYPTED").toUpperCase(Locale.ROOT), PartiallyEncryptedKeyedDataFormat.class);
                classByDiscriminatorValue.put(("PLAIN_TEXT").toUpperCase(Locale.ROOT), PlainTextKeyedDataFormat.class);
                classByDiscriminatorValue.put(("PartiallyEncryptedKeyedDataFormat").toUpperCase(Locale.ROOT), PartiallyEncryptedKeyedDataFormat.class);
                return getClassByDiscriminator(
                        classByDiscriminatorValue,
                        getDiscriminatorValue(readElement, "dataFormat"));
            }
        })
        .registerTypeSelector(Payload.class, new TypeSelector() {
        // Base selector for Payload: it accepts all six "payloadType" values, every subclass name,
        // and "Payload" itself. For example, a "payloadType" of "Emv" upper-cases to "EMV" and
        // yields EmvPayload, while "payload" yields the base Payload class.
        @Override
        public Class getClassForElement(JsonElement readElement) {
                Map classByDiscriminatorValue = new HashMap();
                classByDiscriminatorValue.put(("DIGITAL_WALLET").toUpperCase(Locale.ROOT), DigitalWalletPayload.class);
                classByDiscriminatorValue.put(("DigitalWalletPayload").toUpperCase(Locale.ROOT), DigitalWalletPayload.class);
                classByDiscriminatorValue.put(("EMV").toUpperCase(Locale.ROOT), EmvPayload.class);
                classByDiscriminatorValue.put(("EmvPayload").toUpperCase(Locale.ROOT), EmvPayload.class);
                classByDiscriminatorValue.put(("KEYED").toUpperCase(Locale.ROOT), KeyedPayload.class);
                classByDiscriminatorValue.put(("KeyedPayload").toUpperCase(Locale.ROOT), KeyedPayload.class);
                classByDiscriminatorValue.put(("MAG_STRIPE").toUpperCase(Locale.ROOT), MagStripePayload.class);
                classByDiscriminatorValue.put(("MagStripePayload").toUpperCase(Locale.ROOT), MagStripePayload.class);
                classByDiscriminatorValue.put(("RAW").toUpperCase(Locale.ROOT), RawDeviceOutputPayload.class);
                classByDiscriminatorValue.put(("RawDeviceOutputPayload").toUpperCase(Locale.ROOT), RawDeviceOutputPayload.class);
                classByDiscriminatorValue.put(("SECURE_CREDENTIALS").toUpperCase(Locale.ROOT), SecureCredentialsPayload.class);
                classByDiscriminatorValue.put(("SecureCredentialsPayload").toUpperCase(Locale.ROOT), SecureCredentialsPayload.class);
                classByDiscriminatorValue.put(("Payload").toUpperCase(Locale.ROOT), Payload.class);
                return getClassByDiscriminator(
                        classByDiscriminatorValue,
                        getDiscriminatorValue(readElement, "payloadType"));
            }
        })
        .registerTypeSelector(PaymentRequest.class, new TypeSelector() {
        // Base selector for PaymentRequest on "channel": it accepts the three channel values, the
        // three subclass names, and "PaymentRequest", which resolves to the base class.
        @Override
        public Class getClassForElement(JsonElement readElement) {
                Map classByDiscriminatorValue = new HashMap();
                classByDiscriminatorValue.put(("MOTO").toUpperCase(Locale.ROOT), MotoPaymentRequest.class);
                classByDiscriminatorValue.put(("MotoPaymentRequest").toUpperCase(Locale.ROOT), MotoPaymentRequest.class);
                classByDiscriminatorValue.put(("POS").toUpperCase(Locale.ROOT), PosPaymentRequest.class);
                classByDiscriminatorValue.put(("PosPaymentRequest").toUpperCase(Locale.ROOT), PosPaymentRequest.class);
                classByDiscriminatorValue.put(("WEB").toUpperCase(Locale.ROOT), WebPaymentRequest.class);
                classByDiscriminatorValue.put(("WebPaymentRequest").toUpperCase(Locale.ROOT), WebPaymentRequest.class);
                classByDiscriminatorValue.put(("PaymentRequest").toUpperCase(Locale.ROOT), PaymentRequest.class);
                return getClassByDiscriminator(
                        classByDiscriminatorValue,
                        getDiscriminatorValue(readElement, "channel"));
            }
        })
        .registerTypeSelector(PlainTextKeyedDataFormat.class, new TypeSelector() {
        // "dataFormat" selector for PlainTextKeyedDataFormat with the three keyed format values
        // and its own class name.
        @Override
        public Class getClassForElement(JsonElement readElement) {
                Map classByDiscriminatorValue = new HashMap();
                classByDiscriminatorValue.put(("FULLY_ENCRYPTED").toUpperCase(Locale.ROOT), FullyEncryptedKeyedDataFormat.class);
                classByDiscriminatorValue.put(("PARTIALLY_ENCRYPTED").toUpperCase(Locale.ROOT), PartiallyEncryptedKeyedDataFormat.class);
                classByDiscriminatorValue.put(("PLAIN_TEXT").toUpperCase(Locale.ROOT), PlainTextKeyedDataFormat.class);
                classByDiscriminatorValue.put(("PlainTextKeyedDataFormat").toUpperCase(Locale.ROOT), PlainTextKeyedDataFormat.class);
                return getClassByDiscriminator(
                        classByDiscriminatorValue,
                        getDiscriminatorValue(readElement, "dataFormat"));
            }
        })
        .registerTypeSelector(PlainTextMagStripeDataFormat.class, new TypeSelector() {
        // "dataFormat" selector for PlainTextMagStripeDataFormat with the two mag-stripe format
        // values and its own class name.
        @Override
        public Class getClassForElement(JsonElement readElement) {
                Map classByDiscriminatorValue = new HashMap();
                classByDiscriminatorValue.put(("ENCRYPTED").toUpperCase(Locale.ROOT), EncryptedMagStripeDataFormat.class);
                classByDiscriminatorValue.put(("PLAIN_TEXT").toUpperCase(Locale.ROOT), PlainTextMagStripeDataFormat.class);
                classByDiscriminatorValue.put(("PlainTextMagStripeDataFormat").toUpperCase(Locale.ROOT), PlainTextMagStripeDataFormat.class);
                return getClassByDiscriminator(
                        classByDiscriminatorValue,
                        getDiscriminatorValue(readElement, "dataFormat"));
            }
        })
        .registerTypeSelector(PosPaymentRequest.class, new TypeSelector() {
        // "channel" selector for PosPaymentRequest with the three payment channels and its own
        // class name.
        @Override
        public Class getClassForElement(JsonElement readElement) {
                Map classByDiscriminatorValue = new HashMap();
                classByDiscriminatorValue.put(("MOTO").toUpperCase(Locale.ROOT), MotoPaymentRequest.class);
                classByDiscriminatorValue.put(("POS").toUpperCase(Locale.ROOT), PosPaymentRequest.class);
                classByDiscriminatorValue.put(("WEB").toUpperCase(Locale.ROOT), WebPaymentRequest.class);
                classByDiscriminatorValue.put(("PosPaymentRequest").toUpperCase(Locale.ROOT), PosPaymentRequest.class);
                return getClassByDiscriminator(
                        classByDiscriminatorValue,
                        getDiscriminatorValue(readElement, "channel"));
            }
        })
        .registerTypeSelector(PosRefundRequest.class, new TypeSelector() {
        // "channel" selector for PosRefundRequest; like the MotoRefundRequest selector, it knows
        // only "MOTO" and "POS" among channels.
        @Override
        public Class getClassForElement(JsonElement readElement) {
                Map classByDiscriminatorValue = new HashMap();
                classByDiscriminatorValue.put(("MOTO").toUpperCase(Locale.ROOT), MotoRefundRequest.class);
                classByDiscriminatorValue.put(("POS").toUpperCase(Locale.ROOT), PosRefundRequest.class);
                classByDiscriminatorValue.put(("PosRefundRequest").toUpperCase(Locale.ROOT), PosRefundRequest.class);
                return getClassByDiscriminator(
                        classByDiscriminatorValue,
                        getDiscriminatorValue(readElement, "channel"));
            }
        })
        .registerTypeSelector(ProcessingRulePredicate.class, new TypeSelector() {
        // Selector for ProcessingRulePredicate keyed on the "when" field: "TENDER_TYPE" and
        // "TenderTypePredicate" give TenderTypePredicate, and "ProcessingRulePredicate" gives the
        // base class.
        @Override
        public Class getClassForElement(JsonElement readElement) {
                Map classByDiscriminatorValue = new HashMap();
                classByDiscriminatorValue.put(("TENDER_TYPE").toUpperCase(Locale.ROOT), TenderTypePredicate.class);
                classByDiscriminatorValue.put(("TenderTypePredicate").toUpperCase(Locale.ROOT), TenderTypePredicate.class);
                classByDiscriminatorValue.put(("ProcessingRulePredicate").toUpperCase(Locale.ROOT), ProcessingRulePredicate.class);
                return getClassByDiscriminator(
                        classByDiscriminatorValue,
                        getDiscriminatorValue(readElement, "when"));
            }
        })
        .registerTypeSelector(RawDeviceOutputPayload.class, new TypeSelector() {
        // "payloadType" selector for RawDeviceOutputPayload with the six type values and its own
        // class name.
        @Override
        public Class getClassForElement(JsonElement readElement) {
                Map classByDiscriminatorValue = new HashMap();
                classByDiscriminatorValue.put(("DIGITAL_WALLET").toUpperCase(Locale.ROOT), DigitalWalletPayload.class);
                classByDiscriminatorValue.put(("EMV").toUpperCase(Locale.ROOT), EmvPayload.class);
                classByDiscriminatorValue.put(("KEYED").toUpperCase(Locale.ROOT), KeyedPayload.class);
                classByDiscriminatorValue.put(("MAG_STRIPE").toUpperCase(Locale.ROOT), MagStripePayload.class);
                classByDiscriminatorValue.put(("RAW").toUpperCase(Locale.ROOT), RawDeviceOutputPayload.class);
                classByDiscriminatorValue.put(("SECURE_CREDENTIALS").toUpperCase(Locale.ROOT), SecureCredentialsPayload.class);
                classByDiscriminatorValue.put(("RawDeviceOutputPayload").toUpperCase(Locale.ROOT), RawDeviceOutputPayload.class);
                return getClassByDiscriminator(
                        classByDiscriminatorValue,
                        getDiscriminatorValue(readElement, "payloadType"));
            }
        })
        .registerTypeSelector(RefundRequest.class, new TypeSelector() {
        // Base selector for RefundRequest on "channel": it accepts "MOTO", "POS", both subclass
        // names, and "RefundRequest" for the base class.
        @Override
        public Class getClassForElement(JsonElement readElement) {
                Map classByDiscriminatorValue = new HashMap();
                classByDiscriminatorValue.put(("MOTO").toUpperCase(Locale.ROOT), MotoRefundRequest.class);
                classByDiscriminatorValue.put(("MotoRefundRequest").toUpperCase(Locale.ROOT), MotoRefundRequest.class);
                classByDiscriminatorValue.put(("POS").toUpperCase(Locale.ROOT), PosRefundRequest.class);
                classByDiscriminatorValue.put(("PosRefundRequest").toUpperCase(Locale.ROOT), PosRefundRequest.class);
                classByDiscriminatorValue.put(("RefundRequest").toUpperCase(Locale.ROOT), RefundRequest.class);
                return getClassByDiscriminator(
                        classByDiscriminatorValue,
                        getDiscriminatorValue(readElement, "channel"));
            }
        })
        .registerTypeSelector(SecureCredentialsPayload.class, new TypeSelector() {
        // "payloadType" selector for SecureCredentialsPayload with the six type values and its own
        // class name.
        @Override
        public Class getClassForElement(JsonElement readElement) {
                Map classByDiscriminatorValue = new HashMap();
                classByDiscriminatorValue.put(("DIGITAL_WALLET").toUpperCase(Locale.ROOT), DigitalWalletPayload.class);
                classByDiscriminatorValue.put(("EMV").toUpperCase(Locale.ROOT), EmvPayload.class);
                classByDiscriminatorValue.put(("KEYED").toUpperCase(Locale.ROOT), KeyedPayload.class);
                classByDiscriminatorValue.put(("MAG_STRIPE").toUpperCase(Locale.ROOT), MagStripePayload.class);
                classByDiscriminatorValue.put(("RAW").toUpperCase(Locale.ROOT), RawDeviceOutputPayload.class);
                classByDiscriminatorValue.put(("SECURE_CREDENTIALS").toUpperCase(Locale.ROOT), SecureCredentialsPayload.class);
                classByDiscriminatorValue.put(("SecureCredentialsPayload").toUpperCase(Locale.ROOT), SecureCredentialsPayload.class);
                return getClassByDiscriminator(
                        classByDiscriminatorValue,
                        getDiscriminatorValue(readElement, "payloadType"));
            }
        })
        .registerTypeSelector(TenderTypePredicate.class, new TypeSelector() {
        // Selector for TenderTypePredicate on "when", accepting only "TENDER_TYPE" and its own
        // class name.
        @Override
        public Class getClassForElement(JsonElement readElement) {
                Map classByDiscriminatorValue = new HashMap();
                classByDiscriminatorValue.put(("TENDER_TYPE").toUpperCase(Locale.ROOT), TenderTypePredicate.class);
                classByDiscriminatorValue.put(("TenderTypePredicate").toUpperCase(Locale.ROOT), TenderTypePredicate.class);
                return getClassByDiscriminator(
                        classByDiscriminatorValue,
                        getDiscriminatorValue(readElement, "when"));
            }
        })
        .registerTypeSelector(UpdatablePayload.class, new TypeSelector() {
        // Base selector for UpdatablePayload on "source": "CARD" and "CardDetails" give
        // CardDetails, and "UpdatablePayload" gives the base class.
        @Override
        public Class getClassForElement(JsonElement readElement) {
                Map classByDiscriminatorValue = new HashMap();
                classByDiscriminatorValue.put(("CARD").toUpperCase(Locale.ROOT), CardDetails.class);
                classByDiscriminatorValue.put(("CardDetails").toUpperCase(Locale.ROOT), CardDetails.class);
                classByDiscriminatorValue.put(("UpdatablePayload").toUpperCase(Locale.ROOT), UpdatablePayload.class);
                return getClassByDiscriminator(
                        classByDiscriminatorValue,
                        getDiscriminatorValue(readElement, "source"));
            }
        })
        .registerTypeSelector(WebPaymentRequest.class, new TypeSelector() {
        // "channel" selector for WebPaymentRequest with the three payment channels and its own
        // class name.
        @Override
        public Class getClassForElement(JsonElement readElement) {
                Map classByDiscriminatorValue = new HashMap();
                classByDiscriminatorValue.put(("MOTO").toUpperCase(Locale.ROOT), MotoPaymentRequest.class);
                classByDiscriminatorValue.put(("POS").toUpperCase(Locale.ROOT), PosPaymentRequest.class);
                classByDiscriminatorValue.put(("WEB").toUpperCase(Locale.ROOT), WebPaymentRequest.class);
                classByDiscriminatorValue.put(("WebPaymentRequest").toUpperCase(Locale.ROOT), WebPaymentRequest.class);
                return getClassByDiscriminator(
                        classByDiscriminatorValue,
                        getDiscriminatorValue(readElement, "channel"));
            }
        });
        // Returns a builder rather than a built Gson, so callers such as the constructor can
        // register further adapters first. The returned builder has no date adapters of its own.
        return fireBuilder.createGsonBuilder();
    }

    /**
     * Extracts the discriminator as a string from the element being deserialized. The element must
     * be a JSON object, since getAsJsonObject throws IllegalStateException for arrays, primitives
     * and JSON null.
     */
    private static String getDiscriminatorValue(JsonElement readElement, String discriminatorField) {
        JsonElement element = readElement.getAsJsonObject().get(discriminatorField);
        // Only an absent field is caught here. A field present with a JSON null value comes back
        // as JsonNull, which is not Java null, so it passes this check.
        if (null == element) {
            throw new IllegalArgumentException("missing discriminator field: <" + discriminatorField + ">");
        }
        // A numeric discriminator is returned as its text, for example 5 becomes "5", and that
        // text then matches no key in any selector map.
        return element.getAsString();
    }

    /**
     * Returns the Java class that implements the OpenAPI schema for the specified discriminator value.
     *
     * @param classByDiscriminatorValue The map of discriminator values to Java classes.
     * @param discriminatorValue The value of the OpenAPI discriminator in the input data.
     * @return The Java class that implements the OpenAPI schema
     */
    private static Class getClassByDiscriminator(Map classByDiscriminatorValue, String discriminatorValue) {
        // The incoming value is upper-cased the same way the map keys were, so "moto" and "Moto"
        // both look up "MOTO"; in the PaymentRequest selector that yields MotoPaymentRequest.
        Class clazz = (Class) classByDiscriminatorValue.get((discriminatorValue).toUpperCase(Locale.ROOT));
        // An unknown value is rejected rather than falling back to the declared type, so
        // deserialization stops with this exception.
        if (null == clazz) {
            throw new IllegalArgumentException("cannot determine model class of name: <" + discriminatorValue + ">");
        }
        return clazz;
    }

    /**
     * Returns the Gson built in the constructor, unless setGson has replaced it.
     */
    public Gson getGson() {
        return gson;
    }

    /**
     * Returns this for chaining. The date format setters keep acting on this class's own adapter
     * fields, so they affect a replacement Gson only if it was registered with those same adapter
     * instances.
     */
    public JSON setGson(Gson gson) {
        this.gson = gson;
        return this;
    }


    /**
     * Changes the shared java.util.Date adapter in place, so the current Gson picks up the new
     * format without a rebuild. Passing null restores ISO 8601 formatting and parsing.
     */
    public JSON setDateFormat(DateFormat dateFormat) {
        dateTypeAdapter.setFormat(dateFormat);
        return this;
    }

    /**
     * Makes the same in-place update for java.sql.Date. Passing null restores toString for writing
     * and ISO 8601 parsing for reading.
     */
    public JSON setSqlDateFormat(DateFormat dateFormat) {
        sqlDateTypeAdapter.setFormat(dateFormat);
        return this;
    }


    /**
     * Gson TypeAdapter for java.util.Date type
     * If the dateFormat is null, ISO8601Utils will be used.
     */
    public static class DateTypeAdapter extends TypeAdapter<java.util.Date> {
        /**
         * Read on every write and read call, so a change made through setFormat applies to the
         * next value processed.
         */
        private DateFormat dateFormat;

        /**
         * Leaves dateFormat null, which selects the ISO 8601 path in both write and read.
         */
        public DateTypeAdapter() {
        }

        public DateTypeAdapter(DateFormat dateFormat) {
            this.dateFormat = dateFormat;
        }

        /**
         * Accepts null to switch back to ISO 8601.
         */
        public void setFormat(DateFormat dateFormat) {
            this.dateFormat = dateFormat;
        }

        @Override
        public void write(JsonWriter out, java.util.Date date) throws IOException {
            // A null Date is written as JSON null rather than as a string.
            if (date == null) {
                out.nullValue();
            } else {
                String value;
                if (dateFormat != null) {
                    value = dateFormat.format(date);
                } else {
                    // The true argument includes milliseconds; this overload of
                    // ISO8601Utils.format writes in UTC with a trailing Z.
                    value = ISO8601Utils.format(date, true);
                }
                out.value(value);
            }
        }

        @Override
        public java.util.Date read(JsonReader in) throws IOException {
            try {
                // A JSON null token must be consumed with nextNull so the reader advances past it;
                // it maps to a null Date.
                switch (in.peek()) {
                case NULL:
                    in.nextNull();
                    return null;
                default:
                    // nextString also accepts a number token and returns its text, which then goes
                    // to the parser like any other string.
                    String date = in.nextString();
                    try {
                        if (dateFormat != null) {
                            // When a custom format is set it is the only parser used; ISO 8601
                            // parsing is not tried as a second attempt.
                            return dateFormat.parse(date);
                        }
                        // Parsing starts at position 0; ISO8601Utils accepts a date-only form as
                        // well as date-time forms.
                        return ISO8601Utils.parse(date, new ParsePosition(0));
                    } catch (ParseException e) {
                        // ParseException is checked and is not an IOException, so it is wrapped to
                        // leave the method as Gson's unchecked JsonParseException.
                        throw new JsonParseException(e);
                    }
                }
            } catch (IllegalArgumentException e) {
                // Any IllegalArgumentException raised while reading or parsing is also turned into
                // JsonParseException, so callers handle one exception type for bad date text.
                throw new JsonParseException(e);
            }
        }
    }


    /**
     * Gson TypeAdapter for java.sql.Date type
     * If the dateFormat is null, Date.toString() is used for writing
     * and ISO8601Utils for reading.
     */
    public static class SqlDateTypeAdapter extends TypeAdapter<java.sql.Date> {
        /**
         * Null means values are written with java.sql.Date.toString and read with ISO8601Utils.
         */
        private DateFormat dateFormat;

        public SqlDateTypeAdapter() {
        }

        public SqlDateTypeAdapter(DateFormat dateFormat) {
            this.dateFormat = dateFormat;
        }

        /**
         * Accepts null to return to the toString and ISO 8601 behaviour.
         */
        public void setFormat(DateFormat dateFormat) {
            this.dateFormat = dateFormat;
        }

        @Override
        public void write(JsonWriter out, java.sql.Date date) throws IOException {
            if (date == null) {
                // A null value is written as JSON null.
                out.nullValue();
            } else {
                String value;
                if (dateFormat != null) {
                    value = dateFormat.format(date);
                } else {
                    // java.sql.Date.toString writes the year-month-day form, which the ISO 8601
                    // branch of read accepts as a date-only value.
                    value = date.toString();
                }
                out.value(value);
            }
        }

        @Override
        public java.sql.Date read(JsonReader in) throws IOException {
            // Unlike DateTypeAdapter.read, this method has no outer catch, so an
            // IllegalArgumentException leaves it unwrapped.
            switch (in.peek()) {
            case NULL:
                // Consumes the null token so the reader moves on, and returns a null date.
                in.nextNull();
                return null;
            default:
                String date = in.nextString();
                try {
                    if (dateFormat != null) {
                        // The parsed java.util.Date is converted through its millisecond value.
                        // The java.sql.Date constructor keeps that value as given, including any
                        // time of day.
                        return new java.sql.Date(dateFormat.parse(date).getTime());
                    }
                    // Uses the same ISO 8601 parse as DateTypeAdapter, then converts the result
                    // through its millisecond value in the same way.
                    return new java.sql.Date(ISO8601Utils.parse(date, new ParsePosition(0)).getTime());
                } catch (ParseException e) {
                    // The checked ParseException is rethrown as Gson's unchecked
                    // JsonParseException, matching DateTypeAdapter.
                    throw new JsonParseException(e);
                }
            }
        }
    }
}
