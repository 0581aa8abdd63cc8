/*
 * Carries a terminal's 3-D Secure settings: an on/off flag and an optional set of card brand
 * strings, both read and written by Gson under their @SerializedName keys. The set stays null
 * until it is supplied or until addSupportedCardsItem creates one. equals, hashCode and toString
 * each cover both fields.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

public class ThreeDSecure {
    
    
    @SerializedName("enable")
    private Boolean enable;
    
    
    /**
     * A Set, so a brand added twice is stored once; the LinkedHashSet made by
     * addSupportedCardsItem keeps insertion order for output.
     */
    @SerializedName("supportedCards")
    private Set<String> supportedCards = null;
    
    public static final String SERIALIZED_NAME_ENABLE = "enable";
    public static final String SERIALIZED_NAME_SUPPORTED_CARDS = "supportedCards";
    
    public ThreeDSecure enable(Boolean enable) {
        this.enable = enable;
        return this;
    }
    
    /**
     * Indicates whether 3D-Secure capability is available for the terminal.
     * @return enable
     **/
    @ApiModelProperty(value = "Indicates whether 3D-Secure capability is available for the terminal.")
    @Nullable
    public Boolean getEnable() {
        return enable;
    }
    
    public void setEnable(Boolean enable) {
        this.enable = enable;
    }
    
    public ThreeDSecure supportedCards(Set<String> supportedCards) {
        this.supportedCards = supportedCards;
        return this;
    }
    
    /**
     * Lazily creates a LinkedHashSet and then adds, so adding A, B, A leaves two entries in the
     * order A, B. Strings compare exactly, so brands that differ only in case count as different.
     */
    public ThreeDSecure addSupportedCardsItem(String supportedCardsItem) {
        if ( supportedCards == null) {
            supportedCards = new LinkedHashSet<String>();
        }
        supportedCards.add(supportedCardsItem);
        return this;
    }
    
    /**
     * List of cards brands eligible for 3D-Secure processing.
     * @return supportedCards
     **/
    @ApiModelProperty(value = "List of cards brands eligible for 3D-Secure processing.")
    @Nullable
    public Set<String> getSupportedCards() {
        return supportedCards;
    }
    
    public void setSupportedCards(Set<String> supportedCards) {
        this.supportedCards = supportedCards;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final ThreeDSecure threeDSecure = (ThreeDSecure)o;
        // Set equality ignores order, so two objects holding the same brands added in different
        // orders are equal even though their toString output differs.
        return Objects.equals(this.enable, threeDSecure.enable)
                && Objects.equals(this.supportedCards, threeDSecure.supportedCards);
    }
    
    @Override
    public int hashCode() {
        return Objects.hash(enable, supportedCards);
    }
    
    
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("class ThreeDSecure {\n");
        sb.append("    enable: ").append(toIndentedString(enable)).append("\n");
        sb.append("    supportedCards: ").append(toIndentedString(supportedCards)).append("\n");
        sb.append("}");
        return sb.toString();
    }
    
    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(Object o) {
        // Prints null as text and shifts each continuation line of a value four spaces right so
        // the dump stays nested.
        if (o == null) {
            return "null";
        }
        return o.toString().replace("\n", "\n    ");
    }
    
}
