/*
 * Holds three nullable Boolean switches for a terminal's secure credentials and maps them to and
 * from JSON through Gson, whose SerializedName annotations tie each field to the key in its
 * constant. Each field can be set either through a fluent method that returns this, so calls can
 * be chained, or through a plain void setter, and both write the same field. Equality, hashing and
 * the text form all read the same three fields, so two instances with matching values, nulls
 * included, are equal and hash alike.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Secure credentials settings of the terminal.
 */
@ApiModel(description = "Secure credentials settings of the terminal.")
public class SecureCredentialsSettings {
    /**
     * JSON key for enable; the annotation below uses this same constant, so the key string is
     * defined in one place.
     */
    public static final String SERIALIZED_NAME_ENABLE = "enable";
    @SerializedName(SERIALIZED_NAME_ENABLE)
    private Boolean enable;

    public static final String SERIALIZED_NAME_ENABLE_SECURE_CARD_VALIDATION = "enableSecureCardValidation";
    @SerializedName(SERIALIZED_NAME_ENABLE_SECURE_CARD_VALIDATION)
    private Boolean enableSecureCardValidation;

    public static final String SERIALIZED_NAME_FORCE_SECURE_CARD_VALIDATION = "forceSecureCardValidation";
    @SerializedName(SERIALIZED_NAME_FORCE_SECURE_CARD_VALIDATION)
    private Boolean forceSecureCardValidation;


    public SecureCredentialsSettings() {
    }

    /**
     * Fluent setter: it stores the value and returns this, so new
     * SecureCredentialsSettings().enable(true).forceSecureCardValidation(false) builds the object
     * in one expression.
     */
    public SecureCredentialsSettings enable(Boolean enable) {
        this.enable = enable;
        return this;
    }

    /**
     * Whether secure credentials are enabled.
     *
     * @return enable
     **/
    @Nullable
    @ApiModelProperty(value = "Whether secure credentials are enabled.")
    public Boolean getEnable() {
        // Returns null when the key was absent from the JSON or was never set, which is not the
        // same as false.
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public SecureCredentialsSettings enableSecureCardValidation(Boolean enableSecureCardValidation) {
        this.enableSecureCardValidation = enableSecureCardValidation;
        return this;
    }

    /**
     * Whether cards are validated when stored.
     *
     * @return enableSecureCardValidation
     **/
    @Nullable
    @ApiModelProperty(value = "Whether cards are validated when stored.")
    public Boolean getEnableSecureCardValidation() {
        return enableSecureCardValidation;
    }

    public void setEnableSecureCardValidation(Boolean enableSecureCardValidation) {
        this.enableSecureCardValidation = enableSecureCardValidation;
    }

    public SecureCredentialsSettings forceSecureCardValidation(Boolean forceSecureCardValidation) {
        this.forceSecureCardValidation = forceSecureCardValidation;
        return this;
    }

    /**
     * Whether validation is compulsory.
     *
     * @return forceSecureCardValidation
     **/
    @Nullable
    @ApiModelProperty(value = "Whether validation is compulsory.")
    public Boolean getForceSecureCardValidation() {
        return forceSecureCardValidation;
    }

    public void setForceSecureCardValidation(Boolean forceSecureCardValidation) {
        this.forceSecureCardValidation = forceSecureCardValidation;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a SecureCredentialsSettings, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SecureCredentialsSettings secureCredentialsSettings = (SecureCredentialsSettings) o;
        // Objects.equals treats two nulls as equal, so an unset field matches only another unset
        // field, never false.
        return Objects.equals(this.enable, secureCredentialsSettings.enable) &&
                Objects.equals(this.enableSecureCardValidation, secureCredentialsSettings.enableSecureCardValidation) &&
                Objects.equals(this.forceSecureCardValidation, secureCredentialsSettings.forceSecureCardValidation);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal objects always produce equal
        // hash codes.
        return Objects.hash(enable, enableSecureCardValidation, forceSecureCardValidation);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class SecureCredentialsSettings {\n");
        sb.append("    enable: ").append(toIndentedString(enable)).append("\n");
        sb.append("    enableSecureCardValidation: ").append(toIndentedString(enableSecureCardValidation)).append("\n");
        sb.append("    forceSecureCardValidation: ").append(toIndentedString(forceSecureCardValidation)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // A null field prints as the word null instead of failing on toString.
        if (o == null) {
            return "null";
        }
        // A nested object's multi-line text keeps its inner lines aligned under the field name;
        // single-line values such as true come back unchanged.
        return o.toString().replace("\n", "\n    ");
    }

}
