/*
 * Models a request to store a card as secure credentials: a terminal number, a merchant reference,
 * an optional IP address, custom data fields, an optional customer and the customer account
 * payload, each bound to a JSON key through Gson. Fields are filled through chained fluent methods
 * or plain setters and read back through getters, and the list of custom fields can also be built
 * one entry at a time. The required flags in the ApiModelProperty annotations only document the
 * API, since nothing in the class checks them, so any field may still be null when the object is
 * serialized. Equality, hashing and the text form cover all six fields.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Stores a card as secure credentials.
 */
@ApiModel(description = "Stores a card as secure credentials.")
public class StoreCredentialsRequest {
    public static final String SERIALIZED_NAME_TERMINAL = "terminal";
    @SerializedName(SERIALIZED_NAME_TERMINAL)
    private String terminal;

    public static final String SERIALIZED_NAME_MERCHANT_REFERENCE = "merchantReference";
    @SerializedName(SERIALIZED_NAME_MERCHANT_REFERENCE)
    private String merchantReference;

    public static final String SERIALIZED_NAME_IP_ADDRESS = "ipAddress";
    @SerializedName(SERIALIZED_NAME_IP_ADDRESS)
    private IpAddress ipAddress;

    public static final String SERIALIZED_NAME_ADDITIONAL_DATA_FIELDS = "additionalDataFields";
    /**
     * Starts as null rather than an empty list, so an untouched request has no list at all until
     * addAdditionalDataFieldsItem or a setter supplies one.
     */
    @SerializedName(SERIALIZED_NAME_ADDITIONAL_DATA_FIELDS)
    private List<CustomField> additionalDataFields = null;

    public static final String SERIALIZED_NAME_CUSTOMER = "customer";
    @SerializedName(SERIALIZED_NAME_CUSTOMER)
    private Customer customer;

    public static final String SERIALIZED_NAME_CUSTOMER_ACCOUNT = "customerAccount";
    @SerializedName(SERIALIZED_NAME_CUSTOMER_ACCOUNT)
    private Payload customerAccount;


    public StoreCredentialsRequest() {
    }

    public StoreCredentialsRequest terminal(String terminal) {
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
        // Although marked as required, this returns null until terminal or setTerminal has been
        // called.
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public StoreCredentialsRequest merchantReference(String merchantReference) {
        this.merchantReference = merchantReference;
        return this;
    }

    /**
     * The merchant's reference for the credentials.
     *
     * @return merchantReference
     **/
    @ApiModelProperty(required = true, value = "The merchant's reference for the credentials.")
    public String getMerchantReference() {
        return merchantReference;
    }

    public void setMerchantReference(String merchantReference) {
        this.merchantReference = merchantReference;
    }

    public StoreCredentialsRequest ipAddress(IpAddress ipAddress) {
        this.ipAddress = ipAddress;
        return this;
    }

    /**
     * Get ipAddress
     *
     * @return ipAddress
     **/
    @Nullable
    @ApiModelProperty(value = "")
    public IpAddress getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(IpAddress ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * Stores the caller's list itself, not a copy, so later additions through
     * addAdditionalDataFieldsItem go into that same list, and that list must support add.
     */
    public StoreCredentialsRequest additionalDataFields(List<CustomField> additionalDataFields) {
        this.additionalDataFields = additionalDataFields;
        return this;
    }

    public StoreCredentialsRequest addAdditionalDataFieldsItem(CustomField additionalDataFieldsItem) {
        // Creates the list on first use; for example, two calls on a fresh request yield a list of
        // two items in call order.
        if (this.additionalDataFields == null) {
            this.additionalDataFields = new ArrayList<>();
        }
        this.additionalDataFields.add(additionalDataFieldsItem);
        return this;
    }

    /**
     * Custom fields.
     *
     * @return additionalDataFields
     **/
    @Nullable
    @ApiModelProperty(value = "Custom fields.")
    public List<CustomField> getAdditionalDataFields() {
        // Returns the live list, so changes made through it also change this request and the
        // results of its equals and hashCode.
        return additionalDataFields;
    }

    public void setAdditionalDataFields(List<CustomField> additionalDataFields) {
        this.additionalDataFields = additionalDataFields;
    }

    public StoreCredentialsRequest customer(Customer customer) {
        this.customer = customer;
        return this;
    }

    /**
     * Get customer
     *
     * @return customer
     **/
    @Nullable
    @ApiModelProperty(value = "")
    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public StoreCredentialsRequest customerAccount(Payload customerAccount) {
        this.customerAccount = customerAccount;
        return this;
    }

    /**
     * Get customerAccount
     *
     * @return customerAccount
     **/
    @ApiModelProperty(required = true, value = "")
    public Payload getCustomerAccount() {
        return customerAccount;
    }

    public void setCustomerAccount(Payload customerAccount) {
        this.customerAccount = customerAccount;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        StoreCredentialsRequest storeCredentialsRequest = (StoreCredentialsRequest) o;
        // The list is compared with List.equals, so element order matters: the same two fields in
        // swapped order make the requests unequal.
        return Objects.equals(this.terminal, storeCredentialsRequest.terminal) &&
                Objects.equals(this.merchantReference, storeCredentialsRequest.merchantReference) &&
                Objects.equals(this.ipAddress, storeCredentialsRequest.ipAddress) &&
                Objects.equals(this.additionalDataFields, storeCredentialsRequest.additionalDataFields) &&
                Objects.equals(this.customer, storeCredentialsRequest.customer) &&
                Objects.equals(this.customerAccount, storeCredentialsRequest.customerAccount);
    }

    @Override
    public int hashCode() {
        // The hash includes the mutable list and the nested objects, so changing any of them after
        // the request is placed in a HashSet, or used as a HashMap key, changes its hash.
        return Objects.hash(terminal, merchantReference, ipAddress, additionalDataFields, customer, customerAccount);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class StoreCredentialsRequest {\n");
        sb.append("    terminal: ").append(toIndentedString(terminal)).append("\n");
        sb.append("    merchantReference: ").append(toIndentedString(merchantReference)).append("\n");
        sb.append("    ipAddress: ").append(toIndentedString(ipAddress)).append("\n");
        // A list prints in its own bracketed form, and toIndentedString indents any newlines
        // inside its elements' text like other nested values.
        sb.append("    additionalDataFields: ").append(toIndentedString(additionalDataFields)).append("\n");
        sb.append("    customer: ").append(toIndentedString(customer)).append("\n");
        sb.append("    customerAccount: ").append(toIndentedString(customerAccount)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        // Nested objects such as customer print on several lines, and this keeps each of those
        // lines indented beneath this block.
        return o.toString().replace("\n", "\n    ");
    }

}
