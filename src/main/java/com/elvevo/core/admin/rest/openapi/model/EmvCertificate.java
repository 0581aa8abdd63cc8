/*
 * Holds a certificate authority public key as three required strings: the RID, the key itself and
 * its exponent. Gson maps each to the JSON key in its SERIALIZED_NAME constant. The class only
 * stores and compares these strings and does not parse or validate them. Fluent methods return
 * this for chaining, and equals, hashCode and toString all use the three fields.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * A certificate authority public key.
 */
@ApiModel(description = "A certificate authority public key.")
public class EmvCertificate {
    public static final String SERIALIZED_NAME_RID = "rid";
    @SerializedName(SERIALIZED_NAME_RID)
    private String rid;

    public static final String SERIALIZED_NAME_CERTIFICATE = "certificate";
    @SerializedName(SERIALIZED_NAME_CERTIFICATE)
    private String certificate;

    public static final String SERIALIZED_NAME_EXPONENT = "exponent";
    @SerializedName(SERIALIZED_NAME_EXPONENT)
    private String exponent;


    public EmvCertificate() {
    }

    /**
     * Stores the string exactly as given; chaining continues with certificate(...) and
     * exponent(...).
     */
    public EmvCertificate rid(String rid) {
        this.rid = rid;
        return this;
    }

    /**
     * Registered application provider identifier.
     *
     * @return rid
     **/
    @ApiModelProperty(required = true, value = "Registered application provider identifier.")
    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    /**
     * The key is held as an opaque string with no decoding or length check here.
     */
    public EmvCertificate certificate(String certificate) {
        this.certificate = certificate;
        return this;
    }

    /**
     * The key.
     *
     * @return certificate
     **/
    @ApiModelProperty(required = true, value = "The key.")
    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public EmvCertificate exponent(String exponent) {
        this.exponent = exponent;
        return this;
    }

    /**
     * The key exponent.
     *
     * @return exponent
     **/
    @ApiModelProperty(required = true, value = "The key exponent.")
    public String getExponent() {
        return exponent;
    }

    public void setExponent(String exponent) {
        this.exponent = exponent;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass() keeps equals symmetric: a subclass instance never equals an
        // EmvCertificate, and the reverse holds too.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EmvCertificate emvCertificate = (EmvCertificate) o;
        // All three strings must match exactly, so two entries with the same RID but different
        // keys are not equal.
        return Objects.equals(this.rid, emvCertificate.rid) &&
                Objects.equals(this.certificate, emvCertificate.certificate) &&
                Objects.equals(this.exponent, emvCertificate.exponent);
    }

    @Override
    public int hashCode() {
        // Objects.hash over the three fields in a fixed order, so certificates that are equal by
        // equals hash alike and can serve as HashMap keys or HashSet members.
        return Objects.hash(rid, certificate, exponent);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class EmvCertificate {\n");
        sb.append("    rid: ").append(toIndentedString(rid)).append("\n");
        sb.append("    certificate: ").append(toIndentedString(certificate)).append("\n");
        sb.append("    exponent: ").append(toIndentedString(exponent)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // Null becomes "null". Other values have each embedded newline followed by four spaces, so
        // nested text stays indented.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }

}
