/*
 * Represents one printed receipt copy, for either the cardholder or the card acceptor. It holds a
 * header, three blocks of ordered receipt lines, a list of custom fields, a footer and optional
 * terms text. Gson reads and writes every field under its @SerializedName key, and the nested
 * CopyEnum has its own adapter, so the copy kind travels as a plain string. The four list fields
 * start as empty ArrayLists, which lets the add...Item methods append without creating them.
 * equals, hashCode and toString all walk the same eight fields in the same order.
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
 * The Swagger annotations only describe the model: fields marked required are not validated here,
 * so copy, header or footer may be null after construction or parsing.
 */
@ApiModel(description = "The customer and merchant receipt copies.")
public class TransactionReceipt   {
    
    
    /**
     * Each constant stores its wire string apart from its Java name; fromValue and the adapter
     * both go through that stored string, so changing a value changes what is accepted and
     * emitted.
     */
    @JsonAdapter(CopyEnum.Adapter.class)
    public enum CopyEnum {
        CARDHOLDER_COPY("CARDHOLDER_COPY"),
        
        CARD_ACCEPTOR_COPY("CARD_ACCEPTOR_COPY");
    
        private String value;
        
        CopyEnum(String value) {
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
         * Scans both constants with an exact, case-sensitive match; any other text, including
         * null, ends in an IllegalArgumentException that names the rejected value.
         */
        public static CopyEnum fromValue(String text) {
            for (CopyEnum b : CopyEnum.values()) {
                if (b.value.equals(text)) {
                    return b;
                }
            }
            throw new IllegalArgumentException("Unexpected value '" + text + "'");
        }
        
        public static class Adapter extends TypeAdapter<CopyEnum> {
            @Override
            public void write(final JsonWriter jsonWriter, final CopyEnum enumeration) throws IOException {
                jsonWriter.value(enumeration.getValue());
            }
            
            @Override
            public CopyEnum read(final JsonReader jsonReader) throws IOException {
                String value = jsonReader.nextString();
                return CopyEnum.fromValue(value);
            }
        }
    }
    
    @SerializedName("copy")
    private CopyEnum copy;
    
    
    @SerializedName("header")
    private String header;
    
    
    /**
     * The four list fields begin as empty ArrayLists, so a new receipt serializes them as empty
     * arrays and the add methods need no null check.
     */
    @SerializedName("merchantDetails")
    private List<ReceiptOrderedInfo> merchantDetails = new ArrayList<ReceiptOrderedInfo>();
    
    
    @SerializedName("transactionData")
    private List<ReceiptOrderedInfo> transactionData = new ArrayList<ReceiptOrderedInfo>();
    
    
    @SerializedName("customFields")
    private List<CustomField> customFields = new ArrayList<CustomField>();
    
    
    @SerializedName("iccData")
    private List<ReceiptOrderedInfo> iccData = new ArrayList<ReceiptOrderedInfo>();
    
    
    @SerializedName("footer")
    private String footer;
    
    
    /**
     * The only field not marked required; it is null by default, so under Gson's default the key
     * is left out of the JSON until a value is set.
     */
    @SerializedName("termsAndConditions")
    private String termsAndConditions;
    
    /**
     * String copies of the JSON keys for code that refers to fields by name; nothing ties them to
     * the annotations, so a key rename must update both places.
     */
    public static final String SERIALIZED_NAME_COPY = "copy";
    public static final String SERIALIZED_NAME_CUSTOM_FIELDS = "customFields";
    public static final String SERIALIZED_NAME_FOOTER = "footer";
    public static final String SERIALIZED_NAME_HEADER = "header";
    public static final String SERIALIZED_NAME_ICC_DATA = "iccData";
    public static final String SERIALIZED_NAME_MERCHANT_DETAILS = "merchantDetails";
    public static final String SERIALIZED_NAME_TERMS_AND_CONDITIONS = "termsAndConditions";
    public static final String SERIALIZED_NAME_TRANSACTION_DATA = "transactionData";
    
    public TransactionReceipt copy(CopyEnum copy) {
        this.copy = copy;
        return this;
    }
    
    /**
     * Get copy
     * @return copy
     **/
    @ApiModelProperty(required = true, value = "")
    
    public CopyEnum getCopy() {
        return copy;
    }
    
    public void setCopy(CopyEnum copy) {
        this.copy = copy;
    }
    
    public TransactionReceipt header(String header) {
        this.header = header;
        return this;
    }
    
    /**
     * Get header
     * @return header
     **/
    @ApiModelProperty(required = true, value = "")
    
    public String getHeader() {
        return header;
    }
    
    public void setHeader(String header) {
        this.header = header;
    }
    
    public TransactionReceipt merchantDetails(List<ReceiptOrderedInfo> merchantDetails) {
        this.merchantDetails = merchantDetails;
        return this;
    }
    
    /**
     * Appends to whichever list is currently stored, including one passed in through
     * merchantDetails or the setter; that list must be non-null and modifiable, or the add throws.
     */
    public TransactionReceipt addMerchantDetailsItem(ReceiptOrderedInfo merchantDetailsItem) {
        this.merchantDetails.add(merchantDetailsItem);
        return this;
    }
    
    /**
     * Get merchantDetails
     * @return merchantDetails
     **/
    @ApiModelProperty(required = true, value = "")
    
    public List<ReceiptOrderedInfo> getMerchantDetails() {
        // Returns the live list, so callers that modify it change this receipt's equality and hash
        // code.
        return merchantDetails;
    }
    
    public void setMerchantDetails(List<ReceiptOrderedInfo> merchantDetails) {
        this.merchantDetails = merchantDetails;
    }
    
    public TransactionReceipt transactionData(List<ReceiptOrderedInfo> transactionData) {
        this.transactionData = transactionData;
        return this;
    }
    
    /**
     * Same append rule as addMerchantDetailsItem; the order of calls becomes the order of lines in
     * transactionData.
     */
    public TransactionReceipt addTransactionDataItem(ReceiptOrderedInfo transactionDataItem) {
        this.transactionData.add(transactionDataItem);
        return this;
    }
    
    /**
     * Get transactionData
     * @return transactionData
     **/
    @ApiModelProperty(required = true, value = "")
    
    public List<ReceiptOrderedInfo> getTransactionData() {
        return transactionData;
    }
    
    public void setTransactionData(List<ReceiptOrderedInfo> transactionData) {
        this.transactionData = transactionData;
    }
    
    public TransactionReceipt customFields(List<CustomField> customFields) {
        this.customFields = customFields;
        return this;
    }
    
    public TransactionReceipt addCustomFieldsItem(CustomField customFieldsItem) {
        // Appends a custom field under the same non-null, modifiable-list requirement as the other
        // add methods.
        this.customFields.add(customFieldsItem);
        return this;
    }
    
    /**
     * Get customFields
     * @return customFields
     **/
    @ApiModelProperty(required = true, value = "")
    
    public List<CustomField> getCustomFields() {
        return customFields;
    }
    
    public void setCustomFields(List<CustomField> customFields) {
        this.customFields = customFields;
    }
    
    public TransactionReceipt iccData(List<ReceiptOrderedInfo> iccData) {
        this.iccData = iccData;
        return this;
    }
    
    public TransactionReceipt addIccDataItem(ReceiptOrderedInfo iccDataItem) {
        // Appends an ICC data line; as with the other lists, order is kept and duplicates are
        // allowed.
        this.iccData.add(iccDataItem);
        return this;
    }
    
    /**
     * Get iccData
     * @return iccData
     **/
    @ApiModelProperty(required = true, value = "")
    
    public List<ReceiptOrderedInfo> getIccData() {
        return iccData;
    }
    
    public void setIccData(List<ReceiptOrderedInfo> iccData) {
        this.iccData = iccData;
    }
    
    public TransactionReceipt footer(String footer) {
        this.footer = footer;
        return this;
    }
    
    /**
     * Get footer
     * @return footer
     **/
    @ApiModelProperty(required = true, value = "")
    
    public String getFooter() {
        return footer;
    }
    
    public void setFooter(String footer) {
        this.footer = footer;
    }
    
    public TransactionReceipt termsAndConditions(String termsAndConditions) {
        this.termsAndConditions = termsAndConditions;
        return this;
    }
    
    /**
     * Get termsAndConditions
     * @return termsAndConditions
     **/
    @ApiModelProperty(value = "")
    @Nullable
    public String getTermsAndConditions() {
        return termsAndConditions;
    }
    
    public void setTermsAndConditions(String termsAndConditions) {
        this.termsAndConditions = termsAndConditions;
    }
    
    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // The cast is safe after the exact-class check. All eight fields must match, and the four
        // lists compare element by element in order, so the same lines in another order make two
        // receipts unequal.
        TransactionReceipt transactionReceipt = (TransactionReceipt)o;
        return Objects.equals(this.copy, transactionReceipt.copy) &&
                Objects.equals(this.header, transactionReceipt.header) &&
                Objects.equals(this.merchantDetails, transactionReceipt.merchantDetails) &&
                Objects.equals(this.transactionData, transactionReceipt.transactionData) &&
                Objects.equals(this.customFields, transactionReceipt.customFields) &&
                Objects.equals(this.iccData, transactionReceipt.iccData) &&
                Objects.equals(this.footer, transactionReceipt.footer) &&
                Objects.equals(this.termsAndConditions, transactionReceipt.termsAndConditions);
    }
    
    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals uses, so equal receipts always get equal
        // hashes.
        return Objects.hash(copy, header, merchantDetails, transactionData, customFields, iccData, footer, termsAndConditions);
    }
    
    
    @Override
    public String toString()  {
        // Builds a multi-line dump in field declaration order; list fields print through their own
        // toString, re-indented by toIndentedString.
        StringBuilder sb = new StringBuilder();
        sb.append("class TransactionReceipt {\n");
        sb.append("    copy: ").append(toIndentedString(copy)).append("\n");
        sb.append("    header: ").append(toIndentedString(header)).append("\n");
        sb.append("    merchantDetails: ").append(toIndentedString(merchantDetails)).append("\n");
        sb.append("    transactionData: ").append(toIndentedString(transactionData)).append("\n");
        sb.append("    customFields: ").append(toIndentedString(customFields)).append("\n");
        sb.append("    iccData: ").append(toIndentedString(iccData)).append("\n");
        sb.append("    footer: ").append(toIndentedString(footer)).append("\n");
        sb.append("    termsAndConditions: ").append(toIndentedString(termsAndConditions)).append("\n");
        sb.append("}");
        return sb.toString();
    }
    
    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {
        // Returns null as text; otherwise it adds four spaces after each newline, so a nested
        // value printed as three lines keeps its second and third lines indented under its label.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
    
}
