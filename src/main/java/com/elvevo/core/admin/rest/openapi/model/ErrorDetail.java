/*
 * Describes one failure inside an Error: a code and a message, plus an optional documentation URI
 * and an optional ErrorSource that says where in the request the bad value was. Each field has a
 * fluent method that returns this for chaining and a plain setter. Gson maps the fields through
 * the @SerializedName keys. All four fields feed equals and hashCode, and this matters because
 * Error keeps its details in a Set.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.net.URI;
import java.util.Objects;

import javax.annotation.Nullable;

public class ErrorDetail {
    public static final String SERIALIZED_NAME_ERROR_CODE = "errorCode";
    @SerializedName(SERIALIZED_NAME_ERROR_CODE)
    private String errorCode;

    public static final String SERIALIZED_NAME_ERROR_MESSAGE = "errorMessage";
    @SerializedName(SERIALIZED_NAME_ERROR_MESSAGE)
    private String errorMessage;

    public static final String SERIALIZED_NAME_ABOUT = "about";
    /**
     * Held as a URI rather than a String, so equals compares URI objects and toString prints
     * URI.toString().
     */
    @SerializedName(SERIALIZED_NAME_ABOUT)
    private URI about;

    public static final String SERIALIZED_NAME_SOURCE = "source";
    /**
     * This ErrorSource's own equals and hashCode feed into this object's, so two details that
     * differ only in source location stay distinct.
     */
    @SerializedName(SERIALIZED_NAME_SOURCE)
    private ErrorSource source;


    public ErrorDetail errorCode(String errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    /**
     * A code assigned by the gateway to each type of failure.
     *
     * @return errorCode
     **/
    @ApiModelProperty(required = true, value = "A code assigned by the gateway to each type of failure.")
    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }


    public ErrorDetail errorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        return this;
    }

    /**
     * A brief description of the given error.
     *
     * @return errorMessage
     **/
    @ApiModelProperty(required = true, value = "A brief description of the given error.")
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }


    public ErrorDetail about(URI about) {
        this.about = about;
        return this;
    }

    /**
     * A link to an external documentation that fully explains the issue.
     *
     * @return about
     **/
    @Nullable
    @ApiModelProperty(value = "A link to an external documentation that fully explains the issue.")
    public URI getAbout() {
        return about;
    }

    public void setAbout(URI about) {
        this.about = about;
    }


    public ErrorDetail source(ErrorSource source) {
        this.source = source;
        return this;
    }

    /**
     * Get source
     *
     * @return source
     **/
    @Nullable
    @ApiModelProperty(value = "")
    public ErrorSource getSource() {
        return source;
    }

    public void setSource(ErrorSource source) {
        this.source = source;
    }


    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        // Because of the exact-class test, a subclass instance never equals a plain ErrorDetail,
        // which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ErrorDetail errorDetail = (ErrorDetail) o;
        return Objects.equals(this.errorCode, errorDetail.errorCode) && Objects.equals(this.errorMessage,
                errorDetail.errorMessage) && Objects.equals(this.about, errorDetail.about) && Objects.equals(this.source,
                errorDetail.source);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares. Changing a field after the detail is in
        // Error's set moves its hash, and the set can no longer find it.
        return Objects.hash(errorCode, errorMessage, about, source);
    }


    @Override
    public String toString() {

        return "class ErrorDetail {\n" + "    errorCode: " + toIndentedString(errorCode) + "\n" +
                "    errorMessage: " + toIndentedString(errorMessage) + "\n" + "    about: " +
                toIndentedString(about) + "\n" + "    source: " + toIndentedString(source) + "\n" + "}";
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {
        if (o == null) {
            return "null";
        }
        // A nested ErrorSource's multi-line text gains four spaces after each newline, so its
        // location line sits eight spaces in, one level under source:.
        return o.toString().replace("\n", "\n    ");
    }

}
