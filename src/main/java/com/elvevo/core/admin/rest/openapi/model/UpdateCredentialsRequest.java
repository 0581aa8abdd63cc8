/*
 * Describes a request to change stored secure credentials as a Gson-mapped data object: a terminal
 * number, an optional list of custom fields, a customer and a replacement card payload typed as
 * UpdatablePayload. Fields are set through fluent methods that return this or through void
 * setters, and addAdditionalDataFieldsItem grows the list on demand. equals, hashCode and toString
 * cover the same four fields.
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
 * Changes stored secure credentials.
 */
@ApiModel(description = "Changes stored secure credentials.")
public class UpdateCredentialsRequest {
    public static final String SERIALIZED_NAME_TERMINAL = "terminal";
    @SerializedName(SERIALIZED_NAME_TERMINAL)
    private String terminal;

    public static final String SERIALIZED_NAME_ADDITIONAL_DATA_FIELDS = "additionalDataFields";
    /**
     * Starts as null, not an empty list, so getAdditionalDataFields returns null for a request
     * built without custom fields.
     */
    @SerializedName(SERIALIZED_NAME_ADDITIONAL_DATA_FIELDS)
    private List<CustomField> additionalDataFields = null;

    public static final String SERIALIZED_NAME_CUSTOMER = "customer";
    @SerializedName(SERIALIZED_NAME_CUSTOMER)
    private Customer customer;

    public static final String SERIALIZED_NAME_CUSTOMER_ACCOUNT = "customerAccount";
    /**
     * Typed as the UpdatablePayload base; a payload's source string is set by its constructor to
     * the runtime class's simple name unless changed through source or setSource.
     */
    @SerializedName(SERIALIZED_NAME_CUSTOMER_ACCOUNT)
    private UpdatablePayload customerAccount;


    /**
     * Leaves all four fields null; terminal is marked required but is not checked here.
     */
    public UpdateCredentialsRequest() {
    }

    public UpdateCredentialsRequest terminal(String terminal) {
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
     * Stores the caller's list reference as given, which may be null; later
     * addAdditionalDataFieldsItem calls add to that same list, so an unmodifiable list such as one
     * from List.of makes them throw UnsupportedOperationException.
     */
    public UpdateCredentialsRequest additionalDataFields(List<CustomField> additionalDataFields) {
        this.additionalDataFields = additionalDataFields;
        return this;
    }

    public UpdateCredentialsRequest addAdditionalDataFieldsItem(CustomField additionalDataFieldsItem) {
        // Creates an ArrayList on first use so items can be appended without setting a list first;
        // a null item is still added, since ArrayList accepts nulls.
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
        return additionalDataFields;
    }

    public void setAdditionalDataFields(List<CustomField> additionalDataFields) {
        this.additionalDataFields = additionalDataFields;
    }

    public UpdateCredentialsRequest customer(Customer customer) {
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

    public UpdateCredentialsRequest customerAccount(UpdatablePayload customerAccount) {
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
    public UpdatablePayload getCustomerAccount() {
        return customerAccount;
    }

    public void setCustomerAccount(UpdatablePayload customerAccount) {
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
        UpdateCredentialsRequest updateCredentialsRequest = (UpdateCredentialsRequest) o;
        // List equality is element-wise and ordered, so the same custom fields in another order
        // make requests unequal; a null list and an empty list are also unequal.
        return Objects.equals(this.terminal, updateCredentialsRequest.terminal) &&
                Objects.equals(this.additionalDataFields, updateCredentialsRequest.additionalDataFields) &&
                Objects.equals(this.customer, updateCredentialsRequest.customer) &&
                Objects.equals(this.customerAccount, updateCredentialsRequest.customerAccount);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so two requests that compare equal hash alike.
        return Objects.hash(terminal, additionalDataFields, customer, customerAccount);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class UpdateCredentialsRequest {\n");
        sb.append("    terminal: ").append(toIndentedString(terminal)).append("\n");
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
        // A list prints through its own toString in brackets, and any line breaks inside it get
        // the extra four-space indent as well.
        return o.toString().replace("\n", "\n    ");
    }

}
