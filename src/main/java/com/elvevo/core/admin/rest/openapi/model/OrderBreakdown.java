/*
 * Holds an order's amount breakdown for Gson serialization: a subtotal, an optional cashback
 * amount, a list of taxes, a tip and a surcharge, each read and written under the JSON key in its
 * SERIALIZED_NAME constant. Values are set either through the fluent methods, which return this so
 * calls can be chained, or through plain setters. The getters hand back the stored references
 * unchanged. equals, hashCode and toString all cover the same five fields, so two breakdowns are
 * equal only when every field is equal by Objects.equals.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

public class OrderBreakdown {
  /**
   * Marked required in the API model annotation, but nothing in this class checks for null.
   */
  @SerializedName(SERIALIZED_NAME_SUBTOTAL_AMOUNT)
  private BigDecimal subtotalAmount;

  public static final String SERIALIZED_NAME_SUBTOTAL_AMOUNT = "subtotalAmount";
  @SerializedName(SERIALIZED_NAME_CASHBACK_AMOUNT)
  private BigDecimal cashbackAmount;

  public static final String SERIALIZED_NAME_CASHBACK_AMOUNT = "cashbackAmount";
  /**
   * Starts as null rather than an empty list. An order with no taxes therefore stays null, and
   * Gson leaves null fields out of its output unless it is configured to serialize nulls.
   */
  @SerializedName(SERIALIZED_NAME_TAXES)
  private List<Tax> taxes = null;

  public static final String SERIALIZED_NAME_TAXES = "taxes";
  @SerializedName(SERIALIZED_NAME_TIP)
  private Tip tip;

  public static final String SERIALIZED_NAME_TIP = "tip";
  @SerializedName(SERIALIZED_NAME_SURCHARGE)
  private Surcharge surcharge;

  public static final String SERIALIZED_NAME_SURCHARGE = "surcharge";

  public OrderBreakdown subtotalAmount(BigDecimal subtotalAmount) {
    this.subtotalAmount = subtotalAmount;
    return this;
  }

   /**
   * The amount excluding taxes, tip and cashback amounts.
   * @return subtotalAmount
  **/
  @io.swagger.annotations.ApiModelProperty(required = true, value = "The amount excluding taxes, tip and cashback amounts." )

  public BigDecimal getSubtotalAmount() {
    return subtotalAmount;
  }


  public void setSubtotalAmount(BigDecimal subtotalAmount) {
    this.subtotalAmount = subtotalAmount;
  }


  public OrderBreakdown cashbackAmount(BigDecimal cashbackAmount) {
    this.cashbackAmount = cashbackAmount;
    return this;
  }

   /**
   * Cashback amount.
   * @return cashbackAmount
  **/
  @io.swagger.annotations.ApiModelProperty(value = "Cashback amount." )

  @Nullable

  public BigDecimal getCashbackAmount() {
    return cashbackAmount;
  }


  public void setCashbackAmount(BigDecimal cashbackAmount) {
    this.cashbackAmount = cashbackAmount;
  }


  /**
   * Keeps the caller's list reference as is. Later changes to that list show up here, and
   * addTaxesItem will append into it, which throws if the list is unmodifiable.
   */
  public OrderBreakdown taxes(List<Tax> taxes) {
    this.taxes = taxes;
    return this;
  }

  /**
   * Creates the ArrayList lazily on first use. On a fresh instance, two calls give a list of size
   * 2. A null item is appended as is.
   */
  public OrderBreakdown addTaxesItem(Tax taxesItem) {
    if (this.taxes == null) {
      this.taxes = new ArrayList<>();
    }
    this.taxes.add(taxesItem);
    return this;
  }

   /**
   * List of taxes to be applied to the order.
   * @return taxes
  **/
  @io.swagger.annotations.ApiModelProperty(value = "List of taxes to be applied to the order." )

  @Nullable

  public List<Tax> getTaxes() {
    return taxes;
  }


  public void setTaxes(List<Tax> taxes) {
    this.taxes = taxes;
  }


  public OrderBreakdown tip(Tip tip) {
    this.tip = tip;
    return this;
  }

   /**
   * Get tip
   * @return tip
  **/
  @io.swagger.annotations.ApiModelProperty(value = "")

  @Nullable

  public Tip getTip() {
    return tip;
  }


  public void setTip(Tip tip) {
    this.tip = tip;
  }


  public OrderBreakdown surcharge(Surcharge surcharge) {
    this.surcharge = surcharge;
    return this;
  }

   /**
   * Get surcharge
   * @return surcharge
  **/
  @io.swagger.annotations.ApiModelProperty(value = "")

  @Nullable

  public Surcharge getSurcharge() {
    return surcharge;
  }


  public void setSurcharge(Surcharge surcharge) {
    this.surcharge = surcharge;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    OrderBreakdown orderBreakdown = (OrderBreakdown) o;
    // BigDecimal.equals also compares scale, so a subtotal of 10.0 and one of 10.00 make two
    // breakdowns unequal.
    return Objects.equals(this.subtotalAmount, orderBreakdown.subtotalAmount) &&
        Objects.equals(this.cashbackAmount, orderBreakdown.cashbackAmount) &&
        Objects.equals(this.taxes, orderBreakdown.taxes) &&
        Objects.equals(this.tip, orderBreakdown.tip) &&
        Objects.equals(this.surcharge, orderBreakdown.surcharge);
  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals, so equal breakdowns hash alike. Mutating the shared taxes
    // list after storing an instance in a hash set changes its hash.
    return Objects.hash(subtotalAmount, cashbackAmount, taxes, tip, surcharge);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class OrderBreakdown {\n");
    
    sb.append("    subtotalAmount: ").append(toIndentedString(subtotalAmount)).append("\n");
    sb.append("    cashbackAmount: ").append(toIndentedString(cashbackAmount)).append("\n");
    // The list prints through its own toString. Any line breaks inside tax entries are indented by
    // toIndentedString.
    sb.append("    taxes: ").append(toIndentedString(taxes)).append("\n");
    sb.append("    tip: ").append(toIndentedString(tip)).append("\n");
    sb.append("    surcharge: ").append(toIndentedString(surcharge)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    // A null field prints as the word null instead of throwing.
    if (o == null) {
      return "null";
    }
    // Adds four spaces after each newline so a nested object's lines sit under its field label,
    // e.g. "a\nb" becomes "a\n    b".
    return o.toString().replace("\n", "\n    ");
  }

}
