/*
 * Holds a terminal update of two optional sets, taxes and tips, mapped to JSON by Gson under the
 * keys in the SERIALIZED_NAME constants. A set is either passed whole through the fluent or setter
 * method, or built item by item with the add method, which creates an insertion-ordered set on
 * first use. Both sets start null, and the getters return the stored set itself. equals and
 * hashCode compare the two sets by value.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * The taxes and tips of a terminal, sent in full to replace the present ones.
 */
@ApiModel(description = "The taxes and tips of a terminal, sent in full to replace the present ones.")
public class UpdateTerminalRequest {
    public static final String SERIALIZED_NAME_TERMINAL_TAXES = "terminalTaxes";
    @SerializedName(SERIALIZED_NAME_TERMINAL_TAXES)
    private Set<TerminalTax> terminalTaxes = null;

    public static final String SERIALIZED_NAME_TERMINAL_TIPS = "terminalTips";
    @SerializedName(SERIALIZED_NAME_TERMINAL_TIPS)
    private Set<TerminalTip> terminalTips = null;


    public UpdateTerminalRequest() {
    }

    /**
     * Keeps the given set, not a copy, and returns this for chaining; later add calls insert into
     * that same set.
     */
    public UpdateTerminalRequest terminalTaxes(Set<TerminalTax> terminalTaxes) {
        this.terminalTaxes = terminalTaxes;
        return this;
    }

    public UpdateTerminalRequest addTerminalTaxesItem(TerminalTax terminalTaxesItem) {
        // Created lazily, so the field stays null if nothing is added; LinkedHashSet keeps taxes
        // in the order added, and an item equal to one already present is not added again.
        if (this.terminalTaxes == null) {
            this.terminalTaxes = new LinkedHashSet<>();
        }
        this.terminalTaxes.add(terminalTaxesItem);
        return this;
    }

    /**
     * Taxes of the terminal.
     *
     * @return terminalTaxes
     **/
    @Nullable
    @ApiModelProperty(value = "Taxes of the terminal.")
    public Set<TerminalTax> getTerminalTaxes() {
        return terminalTaxes;
    }

    public void setTerminalTaxes(Set<TerminalTax> terminalTaxes) {
        this.terminalTaxes = terminalTaxes;
    }

    public UpdateTerminalRequest terminalTips(Set<TerminalTip> terminalTips) {
        this.terminalTips = terminalTips;
        return this;
    }

    public UpdateTerminalRequest addTerminalTipsItem(TerminalTip terminalTipsItem) {
        // Same lazy creation as for taxes, keeping tips in insertion order.
        if (this.terminalTips == null) {
            this.terminalTips = new LinkedHashSet<>();
        }
        this.terminalTips.add(terminalTipsItem);
        return this;
    }

    /**
     * Tip options of the terminal.
     *
     * @return terminalTips
     **/
    @Nullable
    @ApiModelProperty(value = "Tip options of the terminal.")
    public Set<TerminalTip> getTerminalTips() {
        return terminalTips;
    }

    public void setTerminalTips(Set<TerminalTip> terminalTips) {
        this.terminalTips = terminalTips;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UpdateTerminalRequest updateTerminalRequest = (UpdateTerminalRequest) o;
        // A null set equals only a null set, never an empty one.
        return Objects.equals(this.terminalTaxes, updateTerminalRequest.terminalTaxes) &&
                Objects.equals(this.terminalTips, updateTerminalRequest.terminalTips);
    }

    @Override
    public int hashCode() {
        return Objects.hash(terminalTaxes, terminalTips);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class UpdateTerminalRequest {\n");
        sb.append("    terminalTaxes: ").append(toIndentedString(terminalTaxes)).append("\n");
        sb.append("    terminalTips: ").append(toIndentedString(terminalTips)).append("\n");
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
