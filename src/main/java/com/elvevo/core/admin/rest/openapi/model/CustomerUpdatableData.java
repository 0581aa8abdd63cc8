/*
 * Optional e-mail and phone for sending a receipt, mapped by Gson to the keys email and phone. It
 * holds the same contact fields as Customer but no address, and because equals compares classes,
 * an instance never equals a Customer with the same values.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Customer contact for receipts.
 */
@ApiModel(description = "Customer contact for receipts.")
public class CustomerUpdatableData {
    public static final String SERIALIZED_NAME_EMAIL = "email";
    @SerializedName(SERIALIZED_NAME_EMAIL)
    private String email;

    public static final String SERIALIZED_NAME_PHONE = "phone";
    @SerializedName(SERIALIZED_NAME_PHONE)
    private String phone;


    public CustomerUpdatableData() {
    }

    /**
     * Returns this so the phone call can follow in the same chain.
     */
    public CustomerUpdatableData email(String email) {
        this.email = email;
        return this;
    }

    /**
     * E-mail address to send the receipt to.
     *
     * @return email
     **/
    @Nullable
    @ApiModelProperty(value = "E-mail address to send the receipt to.")
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public CustomerUpdatableData phone(String phone) {
        this.phone = phone;
        return this;
    }

    /**
     * Phone number to send the receipt to.
     *
     * @return phone
     **/
    @Nullable
    @ApiModelProperty(value = "Phone number to send the receipt to.")
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CustomerUpdatableData customerUpdatableData = (CustomerUpdatableData) o;
        // Both fields must match, so an object with only email set differs from one with both
        // email and phone.
        return Objects.equals(this.email, customerUpdatableData.email) &&
                Objects.equals(this.phone, customerUpdatableData.phone);
    }

    @Override
    public int hashCode() {
        return Objects.hash(email, phone);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class CustomerUpdatableData {\n");
        sb.append("    email: ").append(toIndentedString(email)).append("\n");
        sb.append("    phone: ").append(toIndentedString(phone)).append("\n");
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
        // Only nested line breaks gain the indent; null prints as "null".
        return o.toString().replace("\n", "\n    ");
    }

}
