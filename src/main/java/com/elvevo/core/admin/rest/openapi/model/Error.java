/*
 * Holds the JSON body of an error response: one identifier for the failed request and a set of
 * ErrorDetail entries. Gson reads and writes both fields by their @SerializedName keys. Callers
 * build an Error fluently with debugIdentifier(...) and addDetailsItem(...), each returning this,
 * or use the plain setters. equals, hashCode and toString all cover both fields, and toString
 * nests each detail's multi-line text under an extra indent.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

public class Error {
    public static final String SERIALIZED_NAME_DEBUG_IDENTIFIER = "debugIdentifier";
    @SerializedName(SERIALIZED_NAME_DEBUG_IDENTIFIER)
    private String debugIdentifier;

    /**
     * LinkedHashSet keeps details in insertion order when iterated for toString or serialization
     * and drops details that are equal by ErrorDetail.equals. Starting empty lets addDetailsItem
     * work before any set is assigned.
     */
    public static final String SERIALIZED_NAME_DETAILS = "details";
    @SerializedName(SERIALIZED_NAME_DETAILS)
    private Set<ErrorDetail> details = new LinkedHashSet<>();


    public Error debugIdentifier(String debugIdentifier) {
        this.debugIdentifier = debugIdentifier;
        return this;
    }

    /**
     * Clients should use this field when communicating to our support team. It allows us to easily identify the
     * request and consequently the reason behind its failure.
     *
     * @return debugIdentifier
     **/
    @ApiModelProperty(required = true, value = "Clients should use this field when communicating to our support " + "team. " +
            "It " + "allows " + "us to easily identify the request and consequently the reason " + "behind" +
            " its failure.")
    public String getDebugIdentifier() {
        return debugIdentifier;
    }

    public void setDebugIdentifier(String debugIdentifier) {
        this.debugIdentifier = debugIdentifier;
    }


    /**
     * Stores the caller's set instance as given, with no copy. Passing null makes a later
     * addDetailsItem throw NullPointerException.
     */
    public Error details(Set<ErrorDetail> details) {
        this.details = details;
        return this;
    }

    public Error addDetailsItem(ErrorDetail detailsItem) {
        // Set.add ignores an item equal to one already present, so two details with the same code,
        // message, about and source leave one entry.
        this.details.add(detailsItem);
        return this;
    }

    /**
     * Get details
     *
     * @return details
     **/
    @ApiModelProperty(required = true, value = "")
    public Set<ErrorDetail> getDetails() {
        return details;
    }

    public void setDetails(Set<ErrorDetail> details) {
        this.details = details;
    }


    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Error error = (Error) o;
        // Set equality ignores order, so two errors whose details were added in different orders
        // are equal and hash alike.
        return Objects.equals(this.debugIdentifier, error.debugIdentifier) && Objects.equals(this.details,
                error.details);
    }

    @Override
    public int hashCode() {
        return Objects.hash(debugIdentifier, details);
    }


    @Override
    public String toString() {

        return "class Error {\n" + "    debugIdentifier: " + toIndentedString(debugIdentifier) + "\n" +
                "    details: " + toIndentedString(details) + "\n" + "}";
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
