/*
 * Holds a terminal's volume-limit settings as a Gson-mapped bean: two Boolean switches and two
 * optional lists, one of terminal-level limits and one of card-level limits. Values arrive through
 * fluent methods that return this for chaining, through plain setters, or from Gson reading the
 * @SerializedName keys. Each list stays null until it is assigned or until the first add...Item
 * call creates it. equals, hashCode and toString all read the same four fields, so a new field
 * must be added to all three to keep them consistent.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * The Swagger annotations only describe the model; the required flags on the two switches are not
 * checked anywhere in this class, so either switch can still be null.
 */
@ApiModel(description = "List of terminal-level and card-level volume limits.")
public class TerminalVolumeLimits {
    
    
    @SerializedName("enableCardLevelLimits")
    private Boolean enableCardLevelLimits;
    
    @SerializedName("enableTerminalLevelLimits")
    private Boolean enableTerminalLevelLimits;
    
    
    /**
     * Left null rather than empty, so by Gson's default this key is omitted from output until a
     * list is set, and callers of the getter must handle null.
     */
    @SerializedName("terminalLevelLimits")
    private List<TerminalLevelLimit> terminalLevelLimits = null;
    
    
    @SerializedName("cardLevelLimits")
    private List<CardLevelLimit> cardLevelLimits = null;
    
    public static final String SERIALIZED_NAME_CARD_LEVEL_LIMITS = "cardLevelLimits";
    public static final String SERIALIZED_NAME_ENABLE_CARD_LEVEL_LIMITS = "enableCardLevelLimits";
    public static final String SERIALIZED_NAME_ENABLE_TERMINAL_LEVEL_LIMITS = "enableTerminalLevelLimits";
    public static final String SERIALIZED_NAME_TERMINAL_LEVEL_LIMITS = "terminalLevelLimits";
    
    public TerminalVolumeLimits enableTerminalLevelLimits(Boolean enableTerminalLevelLimits) {
        this.enableTerminalLevelLimits = enableTerminalLevelLimits;
        return this;
    }
    
    /**
     * Indicates whether the terminal has any terminal-level limits enabled.
     * @return enableTerminalLevelLimits
     **/
    @ApiModelProperty(required = true, value = "Indicates whether the terminal has any terminal-level limits enabled.")
    
    public Boolean getEnableTerminalLevelLimits() {
        return enableTerminalLevelLimits;
    }
    
    public void setEnableTerminalLevelLimits(Boolean enableTerminalLevelLimits) {
        this.enableTerminalLevelLimits = enableTerminalLevelLimits;
    }
    
    public TerminalVolumeLimits terminalLevelLimits(List<TerminalLevelLimit> terminalLevelLimits) {
        this.terminalLevelLimits = terminalLevelLimits;
        return this;
    }
    
    /**
     * Creates the ArrayList on first use, so two calls on a fresh object give a two-element list
     * in call order, duplicates kept. A list supplied earlier by terminalLevelLimits or the setter
     * is appended to in place, so it must be modifiable.
     */
    public TerminalVolumeLimits addTerminalLevelLimitsItem(TerminalLevelLimit terminalLevelLimitsItem) {
        if ( terminalLevelLimits == null) {
            terminalLevelLimits = new ArrayList<TerminalLevelLimit>();
        }
        terminalLevelLimits.add(terminalLevelLimitsItem);
        return this;
    }
    
    /**
     * List of terminal-level volume limits.
     * @return terminalLevelLimits
     **/
    @ApiModelProperty(value = "List of terminal-level volume limits.")
    @Nullable
    public List<TerminalLevelLimit> getTerminalLevelLimits() {
        // Returns the stored list itself, so edits made through it change this object and its hash
        // code.
        return terminalLevelLimits;
    }
    
    public void setTerminalLevelLimits(List<TerminalLevelLimit> terminalLevelLimits) {
        this.terminalLevelLimits = terminalLevelLimits;
    }
    
    public TerminalVolumeLimits enableCardLevelLimits(Boolean enableCardLevelLimits) {
        this.enableCardLevelLimits = enableCardLevelLimits;
        return this;
    }
    
    /**
     * Indicates whether the terminal has any card-level limits enabled.
     * @return enableCardLevelLimits
     **/
    @ApiModelProperty(required = true, value = "Indicates whether the terminal has any card-level limits enabled.")
    
    public Boolean getEnableCardLevelLimits() {
        return enableCardLevelLimits;
    }
    
    public void setEnableCardLevelLimits(Boolean enableCardLevelLimits) {
        this.enableCardLevelLimits = enableCardLevelLimits;
    }
    
    public TerminalVolumeLimits cardLevelLimits(List<CardLevelLimit> cardLevelLimits) {
        this.cardLevelLimits = cardLevelLimits;
        return this;
    }
    
    /**
     * Same lazy creation and append-in-place rule as addTerminalLevelLimitsItem, applied to the
     * card-level list.
     */
    public TerminalVolumeLimits addCardLevelLimitsItem(CardLevelLimit cardLevelLimitsItem) {
        if ( cardLevelLimits == null) {
            cardLevelLimits = new ArrayList<CardLevelLimit>();
        }
        cardLevelLimits.add(cardLevelLimitsItem);
        return this;
    }
    
    /**
     * List of card-level volume limits.
     * @return cardLevelLimits
     **/
    @ApiModelProperty(value = "List of card-level volume limits.")
    @Nullable
    public List<CardLevelLimit> getCardLevelLimits() {
        return cardLevelLimits;
    }
    
    public void setCardLevelLimits(List<CardLevelLimit> cardLevelLimits) {
        this.cardLevelLimits = cardLevelLimits;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final TerminalVolumeLimits terminalVolumeLimits = (TerminalVolumeLimits)o;
        return Objects.equals(this.enableTerminalLevelLimits, terminalVolumeLimits.enableTerminalLevelLimits)
                && Objects.equals(this.terminalLevelLimits, terminalVolumeLimits.terminalLevelLimits)
                && Objects.equals(this.enableCardLevelLimits, terminalVolumeLimits.enableCardLevelLimits)
                && Objects.equals(this.cardLevelLimits, terminalVolumeLimits.cardLevelLimits);
    }
    
    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal objects hash alike; changing
        // a field while the object sits in a hash-based collection makes it unfindable there.
        return Objects.hash(enableTerminalLevelLimits, terminalLevelLimits, enableCardLevelLimits, cardLevelLimits);
    }
    
    
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("class TerminalVolumeLimits {\n");
        sb.append("    enableTerminalLevelLimits: ").append(toIndentedString(enableTerminalLevelLimits)).append("\n");
        sb.append("    terminalLevelLimits: ").append(toIndentedString(terminalLevelLimits)).append("\n");
        sb.append("    enableCardLevelLimits: ").append(toIndentedString(enableCardLevelLimits)).append("\n");
        sb.append("    cardLevelLimits: ").append(toIndentedString(cardLevelLimits)).append("\n");
        sb.append("}");
        return sb.toString();
    }
    
    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // A null field prints as the text null; otherwise every newline in the value's text gains
        // four spaces, so a nested three-line value keeps its second and third lines under its
        // label.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
    
}
