package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * List of card-level volume limits.
 */
@ApiModel(description = "List of card-level volume limits.")

public class CardLevelLimit {
  /**
   * Both fields are marked required in the API metadata, but nothing here rejects a null card or
   * null limits.
   */
  public static final String SERIALIZED_NAME_CARD = "card";
  @SerializedName(SERIALIZED_NAME_CARD)
  private String card;

  public static final String SERIALIZED_NAME_LIMITS = "limits";
  @SerializedName(SERIALIZED_NAME_LIMITS)
  private List<CardVolumeLimit> limits = new ArrayList<CardVolumeLimit>();

  public CardLevelLimit card(String card) {
    this.card = card;
    return this;
  }

   /**
   * The card brand to which the list of volume limits below will be applied.
   * @return card
  **/
  @ApiModelProperty(required = true, value = "The card brand to which the list of volume limits below will be applied.")
  public String getCard() {
    return card;
  }

  public void setCard(String card) {
    this.card = card;
  }

  public CardLevelLimit limits(List<CardVolumeLimit> limits) {
    // Keeps the caller's list, not a copy. Passing null makes a later addLimitsItem throw
    // NullPointerException.
    this.limits = limits;
    return this;
  }

  public CardLevelLimit addLimitsItem(CardVolumeLimit limitsItem) {
    this.limits.add(limitsItem);
    return this;
  }

   /**
   * List of limits to be applied to transactions using the brand specified in the property &#x60;card&#x60;.
   * @return limits
  **/
  @ApiModelProperty(required = true, value = "List of limits to be applied to transactions using the brand specified in the property `card`.")
  public List<CardVolumeLimit> getLimits() {
    // Returns the live list, so changes made through it alter this object's equality and hash.
    return limits;
  }

  public void setLimits(List<CardVolumeLimit> limits) {
    this.limits = limits;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    CardLevelLimit cardLevelLimit = (CardLevelLimit) o;
    // List equality depends on order, so the same limits in another order make two objects
    // unequal.
    return Objects.equals(this.card, cardLevelLimit.card) &&
        Objects.equals(this.limits, cardLevelLimit.limits);
  }

  @Override
  public int hashCode() {
    return Objects.hash(card, limits);
  }


  @Override
  public String toString() {

    return "class CardLevelLimit {\n" +
        "    card: " + toIndentedString(card) + "\n" +
        "    limits: " + toIndentedString(limits) + "\n" +
        "}";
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
