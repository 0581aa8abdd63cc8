/*
 * Models a payment as the gateway side stores it: terminal, the gateway's reference, order,
 * customer account, transaction result and security check, plus two optional collections of EMV
 * tags and custom fields. Each property has a chaining setter returning this and a plain setter.
 * The two collections also have add methods that create an insertion-ordered LinkedHashSet on
 * first use. Equality, hashing and text output each cover all eight fields.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * A payment as the gateway holds it.
 */
@ApiModel(description = "A payment as the gateway holds it.")
public class Payment {
    public static final String SERIALIZED_NAME_TERMINAL = "terminal";
    @SerializedName(SERIALIZED_NAME_TERMINAL)
    private String terminal;

    public static final String SERIALIZED_NAME_UNIQUE_REFERENCE = "uniqueReference";
    @SerializedName(SERIALIZED_NAME_UNIQUE_REFERENCE)
    private String uniqueReference;

    public static final String SERIALIZED_NAME_ORDER = "order";
    @SerializedName(SERIALIZED_NAME_ORDER)
    private Order order;

    public static final String SERIALIZED_NAME_CUSTOMER_ACCOUNT = "customerAccount";
    @SerializedName(SERIALIZED_NAME_CUSTOMER_ACCOUNT)
    private CustomerAccount customerAccount;

    public static final String SERIALIZED_NAME_TRANSACTION_RESULT = "transactionResult";
    @SerializedName(SERIALIZED_NAME_TRANSACTION_RESULT)
    private TransactionResult transactionResult;

    public static final String SERIALIZED_NAME_SECURITY_CHECK = "securityCheck";
    @SerializedName(SERIALIZED_NAME_SECURITY_CHECK)
    private SecurityCheck securityCheck;

    /**
     * Starts null rather than empty, so an untouched payment has no tag set at all; equals then
     * treats null and an empty set as different.
     */
    public static final String SERIALIZED_NAME_EMV_TAGS = "emvTags";
    @SerializedName(SERIALIZED_NAME_EMV_TAGS)
    private Set<EmvTag> emvTags = null;

    /**
     * Follows the same lazy rule as emvTags: it stays null until it is set or until the first
     * addAdditionalDataFieldsItem call.
     */
    public static final String SERIALIZED_NAME_ADDITIONAL_DATA_FIELDS = "additionalDataFields";
    @SerializedName(SERIALIZED_NAME_ADDITIONAL_DATA_FIELDS)
    private Set<CustomField> additionalDataFields = null;


    /**
     * Every field starts null, including the required terminal, uniqueReference and
     * transactionResult.
     */
    public Payment() {
    }

    public Payment terminal(String terminal) {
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

    /**
     * Chaining form of setUniqueReference; the value is stored as given, with no format check.
     */
    public Payment uniqueReference(String uniqueReference) {
        this.uniqueReference = uniqueReference;
        return this;
    }

    /**
     * Reference the gateway gave the payment.
     *
     * @return uniqueReference
     **/
    @ApiModelProperty(required = true, value = "Reference the gateway gave the payment.")
    public String getUniqueReference() {
        return uniqueReference;
    }

    public void setUniqueReference(String uniqueReference) {
        this.uniqueReference = uniqueReference;
    }

    public Payment order(Order order) {
        this.order = order;
        return this;
    }

    /**
     * Get order
     *
     * @return order
     **/
    @Nullable
    @ApiModelProperty(value = "")
    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public Payment customerAccount(CustomerAccount customerAccount) {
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

    public Payment transactionResult(TransactionResult transactionResult) {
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

    public Payment securityCheck(SecurityCheck securityCheck) {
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
     * Stores the caller's set itself, so a later addEmvTagsItem adds into that same set, and
     * throws UnsupportedOperationException if that set is unmodifiable.
     */
    public Payment emvTags(Set<EmvTag> emvTags) {
        this.emvTags = emvTags;
        return this;
    }

    /**
     * Creates a LinkedHashSet only while emvTags is null, then adds to it. Insertion order is
     * kept, and an item equal to one already present is dropped, so adding the same tag twice
     * leaves one entry.
     */
    public Payment addEmvTagsItem(EmvTag emvTagsItem) {
        if (this.emvTags == null) {
            this.emvTags = new LinkedHashSet<>();
        }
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
    public Set<EmvTag> getEmvTags() {
        // Returns the live set, not a copy, so changes made through it change this payment.
        return emvTags;
    }

    public void setEmvTags(Set<EmvTag> emvTags) {
        this.emvTags = emvTags;
    }

    public Payment additionalDataFields(Set<CustomField> additionalDataFields) {
        this.additionalDataFields = additionalDataFields;
        return this;
    }

    /**
     * Works like addEmvTagsItem: the first call creates the LinkedHashSet, and items equal under
     * CustomField's equals collapse into one entry.
     */
    public Payment addAdditionalDataFieldsItem(CustomField additionalDataFieldsItem) {
        if (this.additionalDataFields == null) {
            this.additionalDataFields = new LinkedHashSet<>();
        }
        this.additionalDataFields.add(additionalDataFieldsItem);
        return this;
    }

    /**
     * Custom fields of the payment.
     *
     * @return additionalDataFields
     **/
    @Nullable
    @ApiModelProperty(value = "Custom fields of the payment.")
    public Set<CustomField> getAdditionalDataFields() {
        return additionalDataFields;
    }

    public void setAdditionalDataFields(Set<CustomField> additionalDataFields) {
        this.additionalDataFields = additionalDataFields;
    }


    /**
     * Sets compare by membership, so two payments whose emvTags hold the same tags added in
     * different orders are still equal; null on one side and an empty set on the other are not.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Payment payment = (Payment) o;
        return Objects.equals(this.terminal, payment.terminal) &&
                Objects.equals(this.uniqueReference, payment.uniqueReference) &&
                Objects.equals(this.order, payment.order) &&
                Objects.equals(this.customerAccount, payment.customerAccount) &&
                Objects.equals(this.transactionResult, payment.transactionResult) &&
                Objects.equals(this.securityCheck, payment.securityCheck) &&
                Objects.equals(this.emvTags, payment.emvTags) &&
                Objects.equals(this.additionalDataFields, payment.additionalDataFields);
    }

    /**
     * Hashes the same eight fields as equals. A set's hash is the sum of its elements' hashes, so
     * element order does not change it either.
     */
    @Override
    public int hashCode() {
        return Objects.hash(terminal, uniqueReference, order, customerAccount, transactionResult, securityCheck, emvTags, additionalDataFields);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class Payment {\n");
        sb.append("    terminal: ").append(toIndentedString(terminal)).append("\n");
        sb.append("    uniqueReference: ").append(toIndentedString(uniqueReference)).append("\n");
        sb.append("    order: ").append(toIndentedString(order)).append("\n");
        sb.append("    customerAccount: ").append(toIndentedString(customerAccount)).append("\n");
        sb.append("    transactionResult: ").append(toIndentedString(transactionResult)).append("\n");
        sb.append("    securityCheck: ").append(toIndentedString(securityCheck)).append("\n");
        // A set prints its elements in iteration order, which for the LinkedHashSet built by the
        // add methods is insertion order.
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
        // Null fields print as "null"; newlines inside nested objects get four spaces after them
        // so their lines sit under the field label.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

}
