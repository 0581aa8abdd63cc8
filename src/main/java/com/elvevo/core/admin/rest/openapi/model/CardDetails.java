/*
 * Typed-in card data (number, expiry, optional security code and issue number) as one kind of
 * UpdatablePayload. The constructor sets the inherited source field to the runtime class's simple
 * name. equals, hashCode and toString each combine this class's four fields with the superclass's
 * result, so the inherited state counts too. Fluent methods and setters store values as given.
 */
package com.elvevo.core.admin.rest.openapi.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Card details typed in to update secure credentials. The fields are those of CardDetailsAllOf.
 */
@ApiModel(description = "Card details typed in to update secure credentials. The fields are those of CardDetailsAllOf.")
public class CardDetails extends UpdatablePayload {
    public static final String SERIALIZED_NAME_CARD_NUMBER = "cardNumber";
    @SerializedName(SERIALIZED_NAME_CARD_NUMBER)
    private String cardNumber;

    public static final String SERIALIZED_NAME_EXPIRY_DATE = "expiryDate";
    @SerializedName(SERIALIZED_NAME_EXPIRY_DATE)
    private String expiryDate;

    public static final String SERIALIZED_NAME_CVV = "cvv";
    @SerializedName(SERIALIZED_NAME_CVV)
    private String cvv;

    public static final String SERIALIZED_NAME_ISSUE_NUMBER = "issueNumber";
    @SerializedName(SERIALIZED_NAME_ISSUE_NUMBER)
    private String issueNumber;


    public CardDetails() {
        // The superclass constructor runs before the next line, so whatever it sets for source is
        // replaced here.
        super();
        // getSimpleName reads the runtime class, giving "CardDetails" here but a subclass's own
        // name when a subclass is built.
        this.source = this.getClass().getSimpleName();
    }

    public CardDetails cardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
        return this;
    }

    /**
     * The card number.
     *
     * @return cardNumber
     **/
    @ApiModelProperty(required = true, value = "The card number.")
    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public CardDetails expiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
        return this;
    }

    /**
     * The card expiry date (MMYY).
     *
     * @return expiryDate
     **/
    @ApiModelProperty(required = true, value = "The card expiry date (MMYY).")
    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public CardDetails cvv(String cvv) {
        this.cvv = cvv;
        return this;
    }

    /**
     * The card security code.
     *
     * @return cvv
     **/
    @Nullable
    @ApiModelProperty(value = "The card security code.")
    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public CardDetails issueNumber(String issueNumber) {
        this.issueNumber = issueNumber;
        return this;
    }

    /**
     * The card issue number.
     *
     * @return issueNumber
     **/
    @Nullable
    @ApiModelProperty(value = "The card issue number.")
    public String getIssueNumber() {
        return issueNumber;
    }

    public void setIssueNumber(String issueNumber) {
        this.issueNumber = issueNumber;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Because getClass is compared, a CardDetails never equals an instance of a subclass or of
        // another payload type, even when the fields are identical.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CardDetails cardDetails = (CardDetails) o;
        // Compares its own four fields first, then defers to UpdatablePayload.equals for the
        // inherited state, including source.
        return Objects.equals(this.cardNumber, cardDetails.cardNumber) &&
                Objects.equals(this.expiryDate, cardDetails.expiryDate) &&
                Objects.equals(this.cvv, cardDetails.cvv) &&
                Objects.equals(this.issueNumber, cardDetails.issueNumber) &&
                super.equals(o);
    }

    @Override
    public int hashCode() {
        // super.hashCode is folded in as a fifth value, so the hash follows the same state that
        // equals compares.
        return Objects.hash(cardNumber, expiryDate, cvv, issueNumber, super.hashCode());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class CardDetails {\n");
        // The superclass's text is nested as the first entry in the block and indented like the
        // fields below it.
        sb.append("    ").append(toIndentedString(super.toString())).append("\n");
        sb.append("    cardNumber: ").append(toIndentedString(cardNumber)).append("\n");
        sb.append("    expiryDate: ").append(toIndentedString(expiryDate)).append("\n");
        sb.append("    cvv: ").append(toIndentedString(cvv)).append("\n");
        sb.append("    issueNumber: ").append(toIndentedString(issueNumber)).append("\n");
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
        // A multi-line value such as the superclass text "a\nb" becomes "a\n    b"; null prints as
        // null.
        return o.toString().replace("\n", "\n    ");
    }

}
