/*
 * Holds three optional address-verification flags, each a Boolean so that an absent value (null)
 * stays distinct from false. Gson maps them through the SerializedName keys; fluent methods and
 * setters assign them, and equals, hashCode and toString cover all three. Nothing here ties the
 * flags to each other, so compulsory true with enable false is accepted as it is.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Address verification settings of the terminal.
 */
@ApiModel(description = "Address verification settings of the terminal.")
public class AddressVerificationSystem {
    /**
     * Boxed Boolean: unboxing getEnable() into a boolean throws a NullPointerException when the
     * field is unset, while Boolean.TRUE.equals(getEnable()) treats unset as false.
     */
    public static final String SERIALIZED_NAME_ENABLE = "enable";
    @SerializedName(SERIALIZED_NAME_ENABLE)
    private Boolean enable;

    public static final String SERIALIZED_NAME_COMPULSORY = "compulsory";
    @SerializedName(SERIALIZED_NAME_COMPULSORY)
    private Boolean compulsory;

    public static final String SERIALIZED_NAME_AUTO_DECLINE_ON_FAILURE = "autoDeclineOnFailure";
    @SerializedName(SERIALIZED_NAME_AUTO_DECLINE_ON_FAILURE)
    private Boolean autoDeclineOnFailure;


    public AddressVerificationSystem() {
    }

    /**
     * Fluent setter: new AddressVerificationSystem().enable(true).compulsory(false) chains the
     * calls and leaves autoDeclineOnFailure null.
     */
    public AddressVerificationSystem enable(Boolean enable) {
        this.enable = enable;
        return this;
    }

    /**
     * Whether address verification is enabled.
     *
     * @return enable
     **/
    @Nullable
    @ApiModelProperty(value = "Whether address verification is enabled.")
    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public AddressVerificationSystem compulsory(Boolean compulsory) {
        this.compulsory = compulsory;
        return this;
    }

    /**
     * Whether the address must be given.
     *
     * @return compulsory
     **/
    @Nullable
    @ApiModelProperty(value = "Whether the address must be given.")
    public Boolean getCompulsory() {
        return compulsory;
    }

    public void setCompulsory(Boolean compulsory) {
        this.compulsory = compulsory;
    }

    public AddressVerificationSystem autoDeclineOnFailure(Boolean autoDeclineOnFailure) {
        this.autoDeclineOnFailure = autoDeclineOnFailure;
        return this;
    }

    /**
     * Whether a failed verification declines the payment.
     *
     * @return autoDeclineOnFailure
     **/
    @Nullable
    @ApiModelProperty(value = "Whether a failed verification declines the payment.")
    public Boolean getAutoDeclineOnFailure() {
        return autoDeclineOnFailure;
    }

    public void setAutoDeclineOnFailure(Boolean autoDeclineOnFailure) {
        this.autoDeclineOnFailure = autoDeclineOnFailure;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AddressVerificationSystem addressVerificationSystem = (AddressVerificationSystem) o;
        // Null and FALSE compare unequal here, so an unset flag and an explicit false make
        // different objects.
        return Objects.equals(this.enable, addressVerificationSystem.enable) &&
                Objects.equals(this.compulsory, addressVerificationSystem.compulsory) &&
                Objects.equals(this.autoDeclineOnFailure, addressVerificationSystem.autoDeclineOnFailure);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares; Objects.hash accepts nulls.
        return Objects.hash(enable, compulsory, autoDeclineOnFailure);
    }

    @Override
    public String toString() {
        // One line per flag; an unset flag prints as null, not false.
        StringBuilder sb = new StringBuilder();
        sb.append("class AddressVerificationSystem {\n");
        sb.append("    enable: ").append(toIndentedString(enable)).append("\n");
        sb.append("    compulsory: ").append(toIndentedString(compulsory)).append("\n");
        sb.append("    autoDeclineOnFailure: ").append(toIndentedString(autoDeclineOnFailure)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // Returns the text null, because calling toString on a null flag would throw.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

}
