/*
 * Carries the serial number and approval code of a voucher, mapped to JSON by Gson under the keys
 * in the SERIALIZED_NAME constants. Each field has a fluent method that returns this and a plain
 * setter. Both fields stay null until set, and the class accepts null for either. equals and
 * hashCode compare both strings by value.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * An EBT voucher.
 */
@ApiModel(description = "An EBT voucher.")
public class Voucher {
    public static final String SERIALIZED_NAME_SERIAL_NUMBER = "serialNumber";
    @SerializedName(SERIALIZED_NAME_SERIAL_NUMBER)
    private String serialNumber;

    public static final String SERIALIZED_NAME_APPROVAL_CODE = "approvalCode";
    @SerializedName(SERIALIZED_NAME_APPROVAL_CODE)
    private String approvalCode;


    public Voucher() {
    }

    /**
     * Returns this so a voucher can be built in one chain, such as new
     * Voucher().serialNumber(s).approvalCode(c).
     */
    public Voucher serialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
        return this;
    }

    /**
     * Voucher serial number.
     *
     * @return serialNumber
     **/
    @ApiModelProperty(required = true, value = "Voucher serial number.")
    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public Voucher approvalCode(String approvalCode) {
        this.approvalCode = approvalCode;
        return this;
    }

    /**
     * Voucher approval code.
     *
     * @return approvalCode
     **/
    @ApiModelProperty(required = true, value = "Voucher approval code.")
    public String getApprovalCode() {
        return approvalCode;
    }

    public void setApprovalCode(String approvalCode) {
        this.approvalCode = approvalCode;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Voucher voucher = (Voucher) o;
        // Equal only when both fields match, with null matching only null through Objects.equals.
        return Objects.equals(this.serialNumber, voucher.serialNumber) &&
                Objects.equals(this.approvalCode, voucher.approvalCode);
    }

    @Override
    public int hashCode() {
        // Hashes both fields, so vouchers that are equal hash alike and act as one key in hash
        // sets and maps.
        return Objects.hash(serialNumber, approvalCode);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class Voucher {\n");
        sb.append("    serialNumber: ").append(toIndentedString(serialNumber)).append("\n");
        sb.append("    approvalCode: ").append(toIndentedString(approvalCode)).append("\n");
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
        // Nested line breaks get four spaces of indent so they sit under the field name.
        return o.toString().replace("\n", "\n    ");
    }

}
