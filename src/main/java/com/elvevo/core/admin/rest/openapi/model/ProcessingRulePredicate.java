/*
 * Base of processing-rule conditions. Its single field, when, names what the condition looks at
 * and also serves as the JSON discriminator. The constructor fills when from the runtime class
 * name, and the fluent when method or setWhen can replace it. equals and hashCode depend on that
 * field alone.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Condition of a processing rule. when selects the subclass when read.
 */
@ApiModel(description = "Condition of a processing rule. when selects the subclass when read.")
public class ProcessingRulePredicate {
    /**
     * The field is protected rather than private, so subclasses can read and overwrite the
     * discriminator directly.
     */
    public static final String SERIALIZED_NAME_WHEN = "when";
    @SerializedName(SERIALIZED_NAME_WHEN)
    protected String when;


    public ProcessingRulePredicate() {
        // getClass() is resolved at run time, so a subclass instance gets its own simple name
        // here, not "ProcessingRulePredicate".
        this.when = this.getClass().getSimpleName();
    }

    /**
     * Overwrites the class-derived default with any string, including null; nothing here checks
     * the value against the actual subclass.
     */
    public ProcessingRulePredicate when(String when) {
        this.when = when;
        return this;
    }

    /**
     * What the predicate looks at: TENDER_TYPE.
     *
     * @return when
     **/
    @ApiModelProperty(required = true, value = "What the predicate looks at: TENDER_TYPE.")
    public String getWhen() {
        return when;
    }

    public void setWhen(String when) {
        this.when = when;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ProcessingRulePredicate processingRulePredicate = (ProcessingRulePredicate) o;
        // Only when is compared, so two predicates of the same class with the same when value are
        // equal.
        return Objects.equals(this.when, processingRulePredicate.when);
    }

    @Override
    public int hashCode() {
        return Objects.hash(when);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ProcessingRulePredicate {\n");
        sb.append("    when: ").append(toIndentedString(when)).append("\n");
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
        return o.toString().replace("\n", "\n    ");
    }

}
