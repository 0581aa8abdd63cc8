/*
 * Carries chip card data as a subtype of Payload. The EMV tags come either as one TLV string or as
 * a list of EmvTag entries, and nothing here stops both or neither from being set. Alongside them
 * are an optional device, first PAN digit, cardholder signature and a downgrade target entry mode.
 * The constructor stamps the inherited payloadType before any field is set. equals, hashCode and
 * toString combine this class's six fields with the Payload parts through super calls.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Card data read from a chip. The fields are those of EmvPayloadAllOf.
 */
@ApiModel(description = "Card data read from a chip. The fields are those of EmvPayloadAllOf.")
public class EmvPayload extends Payload {
    /**
     * This field gives clients the ability to reprocess offline transactions that were not approved initially in a different entry mode.
     */
    @JsonAdapter(DowngradeToEnum.Adapter.class)
    public enum DowngradeToEnum {
        MAG_STRIPE("MAG_STRIPE"),

        KEYED("KEYED");

        /**
         * The wire string for the constant, used by both fromValue and the adapter.
         */
        private String value;

        DowngradeToEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }

        /**
         * Case-sensitive linear search. "KEYED" returns KEYED, and any other string, or null,
         * throws IllegalArgumentException.
         */
        public static DowngradeToEnum fromValue(String value) {
            for (DowngradeToEnum b : DowngradeToEnum.values()) {
                if (b.value.equals(value)) {
                    return b;
                }
            }
            throw new IllegalArgumentException("Unexpected value '" + value + "'");
        }

        /**
         * Lets Gson write the downgrade target as its plain string value and parse it back through
         * fromValue.
         */
        public static class Adapter extends TypeAdapter<DowngradeToEnum> {
            @Override
            public void write(final JsonWriter jsonWriter, final DowngradeToEnum enumeration) throws IOException {
                jsonWriter.value(enumeration.getValue());
            }

            @Override
            public DowngradeToEnum read(final JsonReader jsonReader) throws IOException {
                String value = jsonReader.nextString();
                return DowngradeToEnum.fromValue(value);
            }
        }
    }

    public static final String SERIALIZED_NAME_DOWNGRADE_TO = "downgradeTo";
    @SerializedName(SERIALIZED_NAME_DOWNGRADE_TO)
    private DowngradeToEnum downgradeTo;

    public static final String SERIALIZED_NAME_DEVICE = "device";
    @SerializedName(SERIALIZED_NAME_DEVICE)
    private EncryptionCapableDevice device;

    public static final String SERIALIZED_NAME_TLV = "tlv";
    @SerializedName(SERIALIZED_NAME_TLV)
    private String tlv;

    public static final String SERIALIZED_NAME_TAGS = "tags";
    @SerializedName(SERIALIZED_NAME_TAGS)
    private List<EmvTag> tags = null;

    public static final String SERIALIZED_NAME_FIRST_DIGIT_OF_PAN = "firstDigitOfPan";
    @SerializedName(SERIALIZED_NAME_FIRST_DIGIT_OF_PAN)
    private String firstDigitOfPan;

    public static final String SERIALIZED_NAME_CARDHOLDER_SIGNATURE = "cardholderSignature";
    @SerializedName(SERIALIZED_NAME_CARDHOLDER_SIGNATURE)
    private String cardholderSignature;


    /**
     * getSimpleName() is taken from the runtime class, so this records "EmvPayload" here, and a
     * subclass would record its own simple name instead.
     */
    public EmvPayload() {
        super();
        this.payloadType = this.getClass().getSimpleName();
    }

    public EmvPayload downgradeTo(DowngradeToEnum downgradeTo) {
        this.downgradeTo = downgradeTo;
        return this;
    }

    /**
     * This field gives clients the ability to reprocess offline transactions that were not approved initially in a different entry mode.
     *
     * @return downgradeTo
     **/
    @Nullable
    @ApiModelProperty(value = "This field gives clients the ability to reprocess offline transactions that were not approved initially in a different entry mode.")
    public DowngradeToEnum getDowngradeTo() {
        return downgradeTo;
    }

    public void setDowngradeTo(DowngradeToEnum downgradeTo) {
        this.downgradeTo = downgradeTo;
    }

    public EmvPayload device(EncryptionCapableDevice device) {
        this.device = device;
        return this;
    }

    /**
     * Get device
     *
     * @return device
     **/
    @Nullable
    @ApiModelProperty(value = "")
    public EncryptionCapableDevice getDevice() {
        return device;
    }

    public void setDevice(EncryptionCapableDevice device) {
        this.device = device;
    }

    public EmvPayload tlv(String tlv) {
        this.tlv = tlv;
        return this;
    }

    /**
     * The EMV tags in TLV form. Either tlv or tags is sent.
     *
     * @return tlv
     **/
    @Nullable
    @ApiModelProperty(value = "The EMV tags in TLV form. Either tlv or tags is sent.")
    public String getTlv() {
        return tlv;
    }

    public void setTlv(String tlv) {
        this.tlv = tlv;
    }

    /**
     * Stores the caller's list itself, not a copy. Later addTagsItem calls append to that same
     * list, and an unmodifiable list makes them throw UnsupportedOperationException.
     */
    public EmvPayload tags(List<EmvTag> tags) {
        this.tags = tags;
        return this;
    }

    /**
     * Creates the list on first use. For example, new EmvPayload().addTagsItem(a).addTagsItem(b)
     * leaves tags as an ArrayList holding [a, b].
     */
    public EmvPayload addTagsItem(EmvTag tagsItem) {
        if (this.tags == null) {
            this.tags = new ArrayList<>();
        }
        this.tags.add(tagsItem);
        return this;
    }

    /**
     * The EMV tags one by one. Either tlv or tags is sent.
     *
     * @return tags
     **/
    @Nullable
    @ApiModelProperty(value = "The EMV tags one by one. Either tlv or tags is sent.")
    public List<EmvTag> getTags() {
        return tags;
    }

    public void setTags(List<EmvTag> tags) {
        this.tags = tags;
    }

    /**
     * Kept as a string, not a digit type, and nothing checks that it holds a single character.
     */
    public EmvPayload firstDigitOfPan(String firstDigitOfPan) {
        this.firstDigitOfPan = firstDigitOfPan;
        return this;
    }

    /**
     * First digit of the card number.
     *
     * @return firstDigitOfPan
     **/
    @Nullable
    @ApiModelProperty(value = "First digit of the card number.")
    public String getFirstDigitOfPan() {
        return firstDigitOfPan;
    }

    public void setFirstDigitOfPan(String firstDigitOfPan) {
        this.firstDigitOfPan = firstDigitOfPan;
    }

    public EmvPayload cardholderSignature(String cardholderSignature) {
        this.cardholderSignature = cardholderSignature;
        return this;
    }

    /**
     * Cardholder signature, when it was captured with the card data.
     *
     * @return cardholderSignature
     **/
    @Nullable
    @ApiModelProperty(value = "Cardholder signature, when it was captured with the card data.")
    public String getCardholderSignature() {
        return cardholderSignature;
    }

    public void setCardholderSignature(String cardholderSignature) {
        this.cardholderSignature = cardholderSignature;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requiring the exact same runtime class means an EmvPayload never equals a plain Payload
        // or another Payload subtype.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EmvPayload emvPayload = (EmvPayload) o;
        // The own fields are checked first and short-circuit. super.equals(o) runs last, so two
        // payloads are equal only if their Payload parts also match.
        return Objects.equals(this.downgradeTo, emvPayload.downgradeTo) &&
                Objects.equals(this.device, emvPayload.device) &&
                Objects.equals(this.tlv, emvPayload.tlv) &&
                Objects.equals(this.tags, emvPayload.tags) &&
                Objects.equals(this.firstDigitOfPan, emvPayload.firstDigitOfPan) &&
                Objects.equals(this.cardholderSignature, emvPayload.cardholderSignature) &&
                super.equals(o);
    }

    @Override
    public int hashCode() {
        // Adds super.hashCode() as one more element, because equals also depends on the Payload
        // part.
        return Objects.hash(downgradeTo, device, tlv, tags, firstDigitOfPan, cardholderSignature, super.hashCode());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class EmvPayload {\n");
        // Places the Payload part's text first and indents it, so the inherited fields appear
        // nested inside this object's block.
        sb.append("    ").append(toIndentedString(super.toString())).append("\n");
        sb.append("    downgradeTo: ").append(toIndentedString(downgradeTo)).append("\n");
        sb.append("    device: ").append(toIndentedString(device)).append("\n");
        sb.append("    tlv: ").append(toIndentedString(tlv)).append("\n");
        sb.append("    tags: ").append(toIndentedString(tags)).append("\n");
        sb.append("    firstDigitOfPan: ").append(toIndentedString(firstDigitOfPan)).append("\n");
        sb.append("    cardholderSignature: ").append(toIndentedString(cardholderSignature)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // For the tags list, the list's own toString, such as "[...]", is indented the same way,
        // so each EmvTag's multi-line text lines up under "tags:".
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

}
