/*
 * Wraps a gateway payment reply in the SDK's GatewayResponse contract. Gson fills the fields from
 * a REST reply, or the setters fill them from a transaction list entry. Each contract method reads
 * one field: the code gives the status and approval, uniqueRef gives the ID, and description gives
 * the response text. Two methods build derived output: the EMV payload is joined from the TLV
 * list, and the secure object masks card data before it leaves the object.
 */
package com.dorvarex.android.sdk.endpoints.worldnet.models;

import com.dorvarex.android.sdk.models.GatewayResponse;
import com.dorvarex.android.sdk.util.Amount;
import com.dorvarex.android.sdk.util.TLV;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * A payment reply of the gateway's own REST calls (read by Gson), or one built from a transaction
 * list entry. Code "A" means approved.
 */
public class WorldnetResponse implements GatewayResponse {
    private String code;
    private String description;
    private String uniqueRef;
    private String approvalCode;
    private BigDecimal authorizedAmount;
    private String dateTime;
    private String cardNumber;
    private String expiryDate;
    private String cardHolderName;
    private String cardType;
    private ArrayList<TLV> emvTags;

    @Override
    public boolean isApproved() {
        // Compared without regard to case, so "a" also counts as approved. A null code gives
        // false, because the literal is the receiver.
        return "A".equalsIgnoreCase(code);
    }

    @Override
    public boolean isPartiallyApproved() {
        // This reply has no partial state, so it never reports a partial approval.
        return false;
    }

    @Override
    public String getID() {
        // The gateway's unique reference serves as the transaction ID.
        return uniqueRef;
    }

    @Override
    public String getStatus() {
        return code;
    }

    @Override
    public Amount getApprovedAmount() {
        // Null when no amount was authorized, so callers must check before using it.
        return authorizedAmount != null ? new Amount(authorizedAmount) : null;
    }

    @Override
    public String getApprovalCode() {
        return approvalCode;
    }

    @Override
    public String getResponseText() {
        return description;
    }

    /**
     * The EMV tags joined as tag, length and value hex.
     */
    @Override
    public String getEmvPayload() {
        StringBuilder payload = new StringBuilder();
        if (emvTags != null) {
            for (TLV tlv : emvTags) {
                // Each TLV's own text is appended with no separator. With no tags, the result is
                // the empty string.
                payload.append(tlv.toString());
            }
        }
        return payload.toString();
    }

    /**
     * Everything but the card number and the cardholder name.
     */
    @Override
    public JsonElement toSecureObject() {
        // By default Gson leaves out null fields, so the has checks mask only values that are
        // present, and a missing card number stays absent.
        JsonObject json = new Gson().toJsonTree(this).getAsJsonObject();
        if (json.has("cardNumber")) {
            // The mask replaces the whole number, last digits included.
            json.addProperty("cardNumber", "****");
        }
        if (json.has("cardHolderName")) {
            json.addProperty("cardHolderName", "**");
        }
        return json;
    }

    public void setCode(String code) { this.code = code; }

    public void setUniqueRef(String uniqueRef) { this.uniqueRef = uniqueRef; }

    public void setApprovalCode(String approvalCode) { this.approvalCode = approvalCode; }

    public void setAuthorizedAmount(BigDecimal authorizedAmount) { this.authorizedAmount = authorizedAmount; }

    public void setDateTime(String dateTime) { this.dateTime = dateTime; }

    public void setCardNumber(String cardNumber) { this.cardNumber = cardNumber; }

    public void setExpiryDate(String expiryDate) { this.expiryDate = expiryDate; }

    public void setCardHolderName(String cardHolderName) { this.cardHolderName = cardHolderName; }

    public void setCardType(String cardType) { this.cardType = cardType; }

    public void setEmvTags(ArrayList<TLV> emvTags) { this.emvTags = emvTags; }
}
