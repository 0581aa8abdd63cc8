/*
 * Models keyed card data that arrives fully encrypted: the encrypting device, the encrypted card
 * data, and optionally the first digit of the card number, on top of the inherited KeyedDataFormat
 * fields. The constructor stamps the inherited dataFormat with the runtime class name. After that,
 * the fluent methods and setters only fill this class's three fields. equals, hashCode and
 * toString each combine these fields with the superclass's own result.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.annotation.Nullable;

public class FullyEncryptedKeyedDataFormat extends KeyedDataFormat {
    public static final String SERIALIZED_NAME_DEVICE = "device";
    @SerializedName(SERIALIZED_NAME_DEVICE)
    private EncryptionCapableDevice device;

    public static final String SERIALIZED_NAME_ENCRYPTED_DATA = "encryptedData";
    @SerializedName(SERIALIZED_NAME_ENCRYPTED_DATA)
    private String encryptedData;

    public static final String SERIALIZED_NAME_FIRST_DIGIT_OF_PAN = "firstDigitOfPan";
    @SerializedName(SERIALIZED_NAME_FIRST_DIGIT_OF_PAN)
    private String firstDigitOfPan;


    public FullyEncryptedKeyedDataFormat() {
        super();
        // this.getClass() is the runtime class, so a plain instance records
        // FullyEncryptedKeyedDataFormat and a subclass would record its own simple name. No setter
        // in this class touches dataFormat afterwards.
        this.dataFormat = this.getClass().getSimpleName();
    }


    public FullyEncryptedKeyedDataFormat device(EncryptionCapableDevice device) {
        this.device = device;
        return this;
    }

    /**
     * Get device
     *
     * @return device
     **/
    @ApiModelProperty(required = true, value = "")
    public EncryptionCapableDevice getDevice() {
        return device;
    }

    public void setDevice(EncryptionCapableDevice device) {
        this.device = device;
    }


    public FullyEncryptedKeyedDataFormat encryptedData(String encryptedData) {
        this.encryptedData = encryptedData;
        return this;
    }

    /**
     * The full card data encrypted by the device.
     *
     * @return encryptedData
     **/
    @ApiModelProperty(required = true, value = "The full card data encrypted by the device.")
    public String getEncryptedData() {
        return encryptedData;
    }

    public void setEncryptedData(String encryptedData) {
        this.encryptedData = encryptedData;
    }


    public FullyEncryptedKeyedDataFormat firstDigitOfPan(String firstDigitOfPan) {
        this.firstDigitOfPan = firstDigitOfPan;
        return this;
    }

    /**
     * The first digit of the primary account number (PAN) / card number.
     *
     * @return firstDigitOfPan
     **/
    @Nullable
    @ApiModelProperty(value = "The first digit of the primary account number (PAN) / card number.")
    public String getFirstDigitOfPan() {
        return firstDigitOfPan;
    }

    public void setFirstDigitOfPan(String firstDigitOfPan) {
        this.firstDigitOfPan = firstDigitOfPan;
    }


    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        // Because of the exact-class test, this never equals a plain KeyedDataFormat or
        // FullyEncryptedKeyedDataFormatAllOf, even when the shared fields match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FullyEncryptedKeyedDataFormat fullyEncryptedKeyedDataFormat = (FullyEncryptedKeyedDataFormat) o;
        // The three local fields are compared first and super.equals(o) runs last. Because of the
        // short-circuit, inherited fields such as dataFormat are only checked once the local ones
        // already match, and they must match too.
        return Objects.equals(this.device, fullyEncryptedKeyedDataFormat.device) && Objects.equals(this.encryptedData,
                fullyEncryptedKeyedDataFormat.encryptedData) && Objects.equals(this.firstDigitOfPan,
                fullyEncryptedKeyedDataFormat.firstDigitOfPan) && super.equals(o);
    }

    @Override
    public int hashCode() {
        // The superclass hash is folded in as a fourth element, matching the super.equals term, so
        // equal objects hash alike.
        return Objects.hash(device, encryptedData, firstDigitOfPan, super.hashCode());
    }


    @Override
    public String toString() {

        // super.toString() is nested as one block under the header, with each of its inner lines
        // pushed four spaces further right, before device is listed.
        return "class FullyEncryptedKeyedDataFormat {\n" + "    " + toIndentedString(super.toString()) + "\n" +
                "    device: " + toIndentedString(device) + "\n" + "    encryptedData: " + toIndentedString(encryptedData) + "\n" + "    firstDigitOfPan: " + toIndentedString(firstDigitOfPan) + "\n" + "}";
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

}
