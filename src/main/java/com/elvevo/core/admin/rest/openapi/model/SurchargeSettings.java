/*
 * Holds a terminal's surcharge configuration, an on-or-off flag and a percentage, both nullable
 * and mapped to JSON keys through Gson. Values are set through chained fluent methods or plain
 * setters, and equals, hashCode and toString read both fields.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Surcharge settings of the terminal.
 */
@ApiModel(description = "Surcharge settings of the terminal.")
public class SurchargeSettings {
    public static final String SERIALIZED_NAME_ENABLE = "enable";
    @SerializedName(SERIALIZED_NAME_ENABLE)
    private Boolean enable;

    public static final String SERIALIZED_NAME_PERCENTAGE = "percentage";
    /**
     * Stored as a Double with no range check, so any value, negative ones included, is kept as
     * given.
     */
    @SerializedName(SERIALIZED_NAME_PERCENTAGE)
    private Double percentage;


    public SurchargeSettings() {
    }

    public SurchargeSettings enable(Boolean enable) {
        this.enable = enable;
        return this;
    }

    /**
     * Whether surcharges are enabled.
     *
     * @return enable
     **/
    @Nullable
    @ApiModelProperty(value = "Whether surcharges are enabled.")
    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    /**
     * Fluent form of setPercentage: new SurchargeSettings().enable(true).percentage(2.5) sets both
     * fields and returns the same object.
     */
    public SurchargeSettings percentage(Double percentage) {
        this.percentage = percentage;
        return this;
    }

    /**
     * Surcharge percentage.
     *
     * @return percentage
     **/
    @Nullable
    @ApiModelProperty(value = "Surcharge percentage.")
    public Double getPercentage() {
        return percentage;
    }

    public void setPercentage(Double percentage) {
        this.percentage = percentage;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The getClass comparison means a subclass instance never equals a SurchargeSettings.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SurchargeSettings surchargeSettings = (SurchargeSettings) o;
        // Double.equals compares bit patterns, so two NaN percentages are equal while 0.0 and -0.0
        // are not; null matches only null.
        return Objects.equals(this.enable, surchargeSettings.enable) &&
                Objects.equals(this.percentage, surchargeSettings.percentage);
    }

    @Override
    public int hashCode() {
        return Objects.hash(enable, percentage);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class SurchargeSettings {\n");
        sb.append("    enable: ").append(toIndentedString(enable)).append("\n");
        sb.append("    percentage: ").append(toIndentedString(percentage)).append("\n");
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
        // Boolean and Double values print on a single line, so for this class the replace leaves
        // the text unchanged.
        return o.toString().replace("\n", "\n    ");
    }

}
