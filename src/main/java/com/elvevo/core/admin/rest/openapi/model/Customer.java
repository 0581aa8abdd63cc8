/*
 * Customer contact data: an e-mail, a phone and a nested billing address, all optional. Gson maps
 * each field to the key held in its constant, and fluent methods and setters store values as
 * given. equals, hashCode and toString cover all three fields, and the address is compared and
 * printed through its own equals and toString.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * The customer.
 */
@ApiModel(description = "The customer.")
public class Customer {
    public static final String SERIALIZED_NAME_EMAIL = "email";
    @SerializedName(SERIALIZED_NAME_EMAIL)
    private String email;

    public static final String SERIALIZED_NAME_PHONE = "phone";
    @SerializedName(SERIALIZED_NAME_PHONE)
    private String phone;

    public static final String SERIALIZED_NAME_BILLING_ADDRESS = "billingAddress";
    @SerializedName(SERIALIZED_NAME_BILLING_ADDRESS)
    private Address billingAddress;


    public Customer() {
    }

    public Customer email(String email) {
        this.email = email;
        return this;
    }

    /**
     * Customer e-mail address.
     *
     * @return email
     **/
    @Nullable
    @ApiModelProperty(value = "Customer e-mail address.")
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Customer phone(String phone) {
        this.phone = phone;
        return this;
    }

    /**
     * Customer phone number.
     *
     * @return phone
     **/
    @Nullable
    @ApiModelProperty(value = "Customer phone number.")
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Keeps the Address instance itself, so later changes to it also change this customer's
     * equality and hash.
     */
    public Customer billingAddress(Address billingAddress) {
        this.billingAddress = billingAddress;
        return this;
    }

    /**
     * Get billingAddress
     *
     * @return billingAddress
     **/
    @Nullable
    @ApiModelProperty(value = "")
    public Address getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(Address billingAddress) {
        this.billingAddress = billingAddress;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Customer customer = (Customer) o;
        // Null and null compare equal for each field, so two empty customers are equal.
        return Objects.equals(this.email, customer.email) &&
                Objects.equals(this.phone, customer.phone) &&
                Objects.equals(this.billingAddress, customer.billingAddress);
    }

    @Override
    public int hashCode() {
        return Objects.hash(email, phone, billingAddress);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class Customer {\n");
        sb.append("    email: ").append(toIndentedString(email)).append("\n");
        sb.append("    phone: ").append(toIndentedString(phone)).append("\n");
        // The address's own multi-line text is re-indented so its lines sit under this field.
        sb.append("    billingAddress: ").append(toIndentedString(billingAddress)).append("\n");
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
        // "a\nb" becomes "a\n    b"; a null field prints as null.
        return o.toString().replace("\n", "\n    ");
    }

}
