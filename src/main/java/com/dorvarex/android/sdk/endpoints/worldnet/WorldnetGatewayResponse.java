/*
 * Adapts a core-library CoreResponse to the SDK's GatewayResponse interface, mostly by passing
 * each getter through to the wrapped response. Approval is read from the response code. EMV data
 * is rebuilt as a TLV string for sale and refund responses. toSecureObject returns a JSON copy
 * with card fields masked. The wrapped response is set once in the constructor and never replaced
 * here.
 */
package com.dorvarex.android.sdk.endpoints.worldnet;

import com.dorvarex.android.sdk.TLVParseException;
import com.dorvarex.android.sdk.models.GatewayResponse;
import com.dorvarex.android.sdk.util.Amount;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.elvevo.core.CoreRefundResponse;
import com.elvevo.core.CoreResponse;
import com.elvevo.core.CoreSaleResponse;
import com.elvevo.core.CoreUtil;

public class WorldnetGatewayResponse implements GatewayResponse
{
    CoreResponse response;

    public WorldnetGatewayResponse(CoreResponse response)
    {
        this.response = response;
    }


    /**
     * Only a code of "A", in any letter case, counts as approved; a null code gives false instead
     * of throwing.
     */
    public boolean isApproved()
    {
        if (response.getCode() != null)
            return response.getCode().equalsIgnoreCase("A");

        return false;
    }

    @Override
    public String getID() {
        return response.getUniqueRef();
    }

    @Override
    public boolean isPartiallyApproved() {
        return false;
    }

    /**
     * Status is the approval code, so getStatus and getApprovalCode return the same value.
     */
    public String getStatus()
    {
        return response.getApprovalCode();
    }

    /**
     * The authorized amount from the response is wrapped in a new Amount on each call.
     */
    public Amount getApprovedAmount()
    {
        return new Amount(response.getAuthorizedAmount());
    }

    public String getApprovalCode()
    {
        return response.getApprovalCode();
    }

    public String getResponseText()
    {
        return response.getDescription();
    }

    /**
     * A sale response is converted directly. A refund response is copied into a temporary
     * CoreSaleResponse that carries only its EMV tags and code, so the same sale converter can
     * produce the TLV. Any other response type gives an empty string. A conversion failure is
     * rethrown as TLVParseException with the original localized message.
     */
    public String getEmvPayload() throws Exception {
        if ((response instanceof CoreSaleResponse))
        {
            try
            {
                return CoreUtil.convertToTLV((CoreSaleResponse)response, false).getTlv();
            } catch (Exception e) {
                throw new TLVParseException(e.getLocalizedMessage());
            }

        }
        else
            if ((response instanceof CoreRefundResponse))
            {
                try {
                    CoreSaleResponse saleResponse = new CoreSaleResponse();
                    saleResponse.setEmvTags(((CoreRefundResponse)response).getEmvTags());
                    saleResponse.setCode(response.getCode());

                    return CoreUtil.convertToTLV(saleResponse, false).getTlv();
                } catch (Exception e) {
                    throw new TLVParseException(e.getLocalizedMessage());
                }
            }
            else
                return "";
    }

    public String getCurrency()
    {
        return response.getCurrency();
    }

    public String getCardType()
    {
        return response.getCardType();
    }

    public String getCardHolderName()
    {
        return response.getCardHolderName();
    }

    public String getCardNumber()
    {
        return response.getCardNumber();
    }

    public String getExpiryDate()
    {
        return response.getExpiryDate();
    }

    public String getCardReferenceNumber()
    {
        return response.getCardReferenceNumber();
    }

    /**
     * The masked copy is built by reparsing the JSON from the response and then overwriting each
     * listed card field. A field is overwritten only when it is present, so keys that are absent
     * are not added. Both spellings of several keys are checked because json.has is
     * case-sensitive. A null response or a parse failure gives an empty JSON object instead of an
     * exception.
     */
    @Override
    public JsonElement toSecureObject()
    {
        JsonObject json = new JsonObject();
        try {
            if(response != null){
                json = new JsonParser().parse(response.getAsJsonObject()).getAsJsonObject();

                if(json.has("cardNumber")){
                    json.addProperty("cardNumber", "****");
                }
                if(json.has("CardNumber")){
                    json.addProperty("CardNumber", "****");
                }
                if(json.has("cvv")){
                    json.addProperty("cvv", "**");
                }
                if(json.has("CVV2")){
                    json.addProperty("CVV2", "**");
                }
                if(json.has("maskedPan")){
                    json.addProperty("maskedPan", "****");
                }
                if(json.has("maskedPAN")){
                    json.addProperty("maskedPAN", "****");
                }
                if(json.has("cardExpiryMonth")){
                    json.addProperty("cardExpiryMonth", "**");
                }
                if(json.has("cardExpiryYear")){
                    json.addProperty("cardExpiryYear", "**");
                }
                if(json.has("cardholderName")){
                    json.addProperty("cardholderName", "**");
                }
                if(json.has("cardHolderName")){
                    json.addProperty("cardHolderName", "**");
                }
            }

        } catch (Exception ignored) {

        }

        return json;
    }
}
