/*
 * Holds only the three fields that the fully encrypted keyed format adds: device, encrypted data
 * and first digit of the card number, with no superclass and no type-name field. Unlike
 * FullyEncryptedKeyedDataFormat, each getter here is marked nullable and none is marked required,
 * so an instance may carry any subset of the fields. Fluent methods return this for chaining, and
 * Gson maps the fields through @SerializedName keys that match the other class's keys. equals,
 * hashCode and toString cover exactly these three fields.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.annotation.Nullable;

public class FullyEncryptedKeyedDataFormatAllOf {
    /**
     * These key strings are the same as in FullyEncryptedKeyedDataFormat, so the same JSON fields
     * map onto either class.
     */
    public static final String SERIALIZED_NAME_DEVICE = "device";
    @SerializedName(SERIALIZED_NAME_DEVICE)
    private EncryptionCapableDevice device;

    public static final String SERIALIZED_NAME_ENCRYPTED_DATA = "encryptedData";
    @SerializedName(SERIALIZED_NAME_ENCRYPTED_DATA)
    private String encryptedData;

    public static final String SERIALIZED_NAME_FIRST_DIGIT_OF_PAN = "firstDigitOfPan";
    @SerializedName(SERIALIZED_NAME_FIRST_DIGIT_OF_PAN)
    private String firstDigitOfPan;


    public FullyEncryptedKeyedDataFormatAllOf device(EncryptionCapableDevice device) {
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


    public FullyEncryptedKeyedDataFormatAllOf encryptedData(String encryptedData) {
        this.encryptedData = encryptedData;
        return this;
    }

    /**
     * The full card data encrypted by the device.
     *
     * @return encryptedData
     **/
    @Nullable
    @ApiModelProperty(value = "The full card data encrypted by the device.")
    public String getEncryptedData() {
        return encryptedData;
    }

    public void setEncryptedData(String encryptedData) {
        this.encryptedData = encryptedData;
    }


    public FullyEncryptedKeyedDataFormatAllOf firstDigitOfPan(String firstDigitOfPan) {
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
        if (o == null || getClass() != o.getClass()) {
            // Because of the exact-class test, an AllOf never equals a
            // FullyEncryptedKeyedDataFormat, even with identical values in all three fields.
            return false;
        }
        FullyEncryptedKeyedDataFormatAllOf fullyEncryptedKeyedDataFormatAllOf =
                (FullyEncryptedKeyedDataFormatAllOf) o;
        return Objects.equals(this.device, fullyEncryptedKeyedDataFormatAllOf.device) && Objects.equals(this.encryptedData,
                fullyEncryptedKeyedDataFormatAllOf.encryptedData) && Objects.equals(this.firstDigitOfPan,
                fullyEncryptedKeyedDataFormatAllOf.firstDigitOfPan);
    }

    @Override
    public int hashCode() {
        // There is no superclass term here, unlike the full format's hash, because only these
        // three fields define equality.
        return Objects.hash(device, encryptedData, firstDigitOfPan);
    }


    @Override
    public String toString() {

        return "class FullyEncryptedKeyedDataFormatAllOf {\n" + "    device: " + toIndentedString(device) + "\n" +
                "    encryptedData: " + toIndentedString(encryptedData) + "\n" + "    firstDigitOfPan: " + toIndentedString(firstDigitOfPan) + "\n" + "}";
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {
        if (o == null) {
            return "null";
        }
        // If device's text spans several lines, each newline gains four spaces, so the device
        // block nests under device:.
        return o.toString().replace("\n", "\n    ");
    }

}
