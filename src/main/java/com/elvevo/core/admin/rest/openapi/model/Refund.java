/*
 * Models a refund record: terminal, gateway reference, optional order id, customer account,
 * transaction result, security check, EMV tags and custom fields, each bound to a JSON key through
 * Gson. Scalar and object fields are set by fluent methods or setters, while the two collections
 * start null and are created on the first add. equals and hashCode cover all eight fields, and
 * toString prints each one, nesting multi-line values through toIndentedString.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * A refund as the gateway holds it.
 */
@ApiModel(description = "A refund as the gateway holds it.")
public class Refund {
    /**
     * Each constant is the JSON key of the field annotated just below it; the key, not the Java
     * field name, is what appears on the wire.
     */
    public static final String SERIALIZED_NAME_TERMINAL = "terminal";
    @SerializedName(SERIALIZED_NAME_TERMINAL)
    private String terminal;

    public static final String SERIALIZED_NAME_UNIQUE_REFERENCE = "uniqueReference";
    @SerializedName(SERIALIZED_NAME_UNIQUE_REFERENCE)
    private String uniqueReference;

    public static final String SERIALIZED_NAME_ORDER_ID = "orderId";
    @SerializedName(SERIALIZED_NAME_ORDER_ID)
    private String orderId;

    public static final String SERIALIZED_NAME_CUSTOMER_ACCOUNT = "customerAccount";
    @SerializedName(SERIALIZED_NAME_CUSTOMER_ACCOUNT)
    private CustomerAccount customerAccount;

    public static final String SERIALIZED_NAME_TRANSACTION_RESULT = "transactionResult";
    @SerializedName(SERIALIZED_NAME_TRANSACTION_RESULT)
    private TransactionResult transactionResult;

    public static final String SERIALIZED_NAME_SECURITY_CHECK = "securityCheck";
    @SerializedName(SERIALIZED_NAME_SECURITY_CHECK)
    private SecurityCheck securityCheck;

    public static final String SERIALIZED_NAME_EMV_TAGS = "emvTags";
    /**
     * Stays null until emvTags, setEmvTags or addEmvTagsItem assigns it, so getEmvTags on a new
     * refund returns null rather than an empty list.
     */
    @SerializedName(SERIALIZED_NAME_EMV_TAGS)
    private List<EmvTag> emvTags = null;

    public static final String SERIALIZED_NAME_ADDITIONAL_DATA_FIELDS = "additionalDataFields";
    /**
     * Also null by default; being a Set, it keeps each CustomField only once, with duplicates
     * judged by CustomField.equals.
     */
    @SerializedName(SERIALIZED_NAME_ADDITIONAL_DATA_FIELDS)
    private Set<CustomField> additionalDataFields = null;


    /**
     * Leaves every field null; required fields such as terminal and transactionResult are not
     * enforced here.
     */
    public Refund() {
    }

    public Refund terminal(String terminal) {
        this.terminal = terminal;
        return this;
    }

    /**
     * The terminal number.
     *
     * @return terminal
     **/
    @ApiModelProperty(required = true, value = "The terminal number.")
    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public Refund uniqueReference(String uniqueReference) {
        this.uniqueReference = uniqueReference;
        return this;
    }

    /**
     * Reference the gateway gave the refund.
     *
     * @return uniqueReference
     **/
    @ApiModelProperty(required = true, value = "Reference the gateway gave the refund.")
    public String getUniqueReference() {
        return uniqueReference;
    }

    public void setUniqueReference(String uniqueReference) {
        this.uniqueReference = uniqueReference;
    }

    public Refund orderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    /**
     * The merchant's order id.
     *
     * @return orderId
     **/
    @Nullable
    @ApiModelProperty(value = "The merchant's order id.")
    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Typed as CustomerAccount, unlike RefundRequest, which takes a Payload under the same
     * customerAccount key.
     */
    public Refund customerAccount(CustomerAccount customerAccount) {
        this.customerAccount = customerAccount;
        return this;
    }

    /**
     * Get customerAccount
     *
     * @return customerAccount
     **/
    @Nullable
    @ApiModelProperty(value = "")
    public CustomerAccount getCustomerAccount() {
        return customerAccount;
    }

    public void setCustomerAccount(CustomerAccount customerAccount) {
        this.customerAccount = customerAccount;
    }

    public Refund transactionResult(TransactionResult transactionResult) {
        this.transactionResult = transactionResult;
        return this;
    }

    /**
     * Get transactionResult
     *
     * @return transactionResult
     **/
    @ApiModelProperty(required = true, value = "")
    public TransactionResult getTransactionResult() {
        return transactionResult;
    }

    public void setTransactionResult(TransactionResult transactionResult) {
        this.transactionResult = transactionResult;
    }

    public Refund securityCheck(SecurityCheck securityCheck) {
        this.securityCheck = securityCheck;
        return this;
    }

    /**
     * Get securityCheck
     *
     * @return securityCheck
     **/
    @Nullable
    @ApiModelProperty(value = "")
    public SecurityCheck getSecurityCheck() {
        return securityCheck;
    }

    public void setSecurityCheck(SecurityCheck securityCheck) {
        this.securityCheck = securityCheck;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up in this refund and
     * the reverse.
     */
    public Refund emvTags(List<EmvTag> emvTags) {
        this.emvTags = emvTags;
        return this;
    }

    public Refund addEmvTagsItem(EmvTag emvTagsItem) {
        // Creates an ArrayList on the first add. If a list was passed in earlier, items go into
        // that list instead, and a list that does not support add makes this call throw.
        if (this.emvTags == null) {
            this.emvTags = new ArrayList<>();
        }
        // Order is kept and duplicates are allowed, so adding the same tag twice gives two
        // entries.
        this.emvTags.add(emvTagsItem);
        return this;
    }

    /**
     * EMV tags for the card.
     *
     * @return emvTags
     **/
    @Nullable
    @ApiModelProperty(value = "EMV tags for the card.")
    public List<EmvTag> getEmvTags() {
        return emvTags;
    }

    public void setEmvTags(List<EmvTag> emvTags) {
        this.emvTags = emvTags;
    }

    /**
     * Keeps a reference to the caller's set rather than building a new one.
     */
    public Refund additionalDataFields(Set<CustomField> additionalDataFields) {
        this.additionalDataFields = additionalDataFields;
        return this;
    }

    public Refund addAdditionalDataFieldsItem(CustomField additionalDataFieldsItem) {
        if (this.additionalDataFields == null) {
            // LinkedHashSet keeps insertion order for output, e.g. adding fields a, b, a yields
            // [a, b].
            this.additionalDataFields = new LinkedHashSet<>();
        }
        // A duplicate makes add return false and is dropped without notice; the method still
        // returns this.
        this.additionalDataFields.add(additionalDataFieldsItem);
        return this;
    }

    /**
     * Custom fields of the refund.
     *
     * @return additionalDataFields
     **/
    @Nullable
    @ApiModelProperty(value = "Custom fields of the refund.")
    public Set<CustomField> getAdditionalDataFields() {
        return additionalDataFields;
    }

    public void setAdditionalDataFields(Set<CustomField> additionalDataFields) {
        this.additionalDataFields = additionalDataFields;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Needs an exact class match, so a subclass instance with the same fields is not equal to
        // this one.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Refund refund = (Refund) o;
        // Null and an empty collection differ here: a refund whose emvTags is null is not equal to
        // one holding an empty list, even though neither has any tags.
        return Objects.equals(this.terminal, refund.terminal) &&
                Objects.equals(this.uniqueReference, refund.uniqueReference) &&
                Objects.equals(this.orderId, refund.orderId) &&
                Objects.equals(this.customerAccount, refund.customerAccount) &&
                Objects.equals(this.transactionResult, refund.transactionResult) &&
                Objects.equals(this.securityCheck, refund.securityCheck) &&
                Objects.equals(this.emvTags, refund.emvTags) &&
                Objects.equals(this.additionalDataFields, refund.additionalDataFields);
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares, so equal refunds share a hash.
        return Objects.hash(terminal, uniqueReference, orderId, customerAccount, transactionResult, securityCheck, emvTags, additionalDataFields);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class Refund {\n");
        sb.append("    terminal: ").append(toIndentedString(terminal)).append("\n");
        sb.append("    uniqueReference: ").append(toIndentedString(uniqueReference)).append("\n");
        sb.append("    orderId: ").append(toIndentedString(orderId)).append("\n");
        sb.append("    customerAccount: ").append(toIndentedString(customerAccount)).append("\n");
        sb.append("    transactionResult: ").append(toIndentedString(transactionResult)).append("\n");
        sb.append("    securityCheck: ").append(toIndentedString(securityCheck)).append("\n");
        // Lists and sets print through their own toString, e.g. [a, b], and any inner line breaks
        // are indented.
        sb.append("    emvTags: ").append(toIndentedString(emvTags)).append("\n");
        sb.append("    additionalDataFields: ").append(toIndentedString(additionalDataFields)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // A null field prints as the word null instead of throwing.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

}
