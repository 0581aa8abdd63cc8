/*
 * Wraps a payment gateway's JSON reply and answers GatewayResponse queries by reading named
 * properties from the parsed object. Both constructors route through parse, which stores the reply
 * as a Gson JsonObject, and the getters read that object, turning a missing field or earlier parse
 * failure into null or false instead of throwing. getEmvPayload derives a hex EMV string from the
 * card account or, failing that, from the status, and toSecureObject returns a copy with card
 * fields masked.
 */
package com.dorvarex.android.sdk.endpoints.prioritypayments;

import android.text.TextUtils;
import android.util.Base64;

import com.dorvarex.android.sdk.LogStream;
import com.dorvarex.android.sdk.models.GatewayResponse;
import com.dorvarex.android.sdk.util.Amount;
import com.dorvarex.android.sdk.util.ByteArrayTools;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;

public class PriorityPaymentsGatewayResponse implements GatewayResponse {

    /**
     * transient keeps the logger out of Gson and Java serialization; its initializer runs before
     * the constructor body, so parse can log from either constructor.
     */
    private transient LogStream log = LogStream.withContext("PriorityPaymentsEndpoint").withType("endpoint");

    private JsonObject rawResponse;

    /**
     * The JSONObject is turned back into text and parsed with Gson, then parse repeats that from
     * the same text and overwrites rawResponse.
     */
    public PriorityPaymentsGatewayResponse(JSONObject rawResponse) {
        JsonParser parser = new JsonParser();
        this.rawResponse = (JsonObject)parser.parse(rawResponse.toString());

        parse(rawResponse.toString());
    }
    public PriorityPaymentsGatewayResponse(String response){
        parse(response);
    }

    /**
     * An empty or null string, text that is not JSON, or JSON that is not an object (the cast
     * fails for an array) is logged and swallowed; rawResponse then keeps its previous value, null
     * for the String constructor, so the getters fall back to null or false.
     */
    protected void parse(String response){
        try{
            if(TextUtils.isEmpty(response))
                throw new RuntimeException("Response cannot be empty.");

            JsonParser parser = new JsonParser();
            this.rawResponse = (JsonObject)parser.parse(response);
        }
        catch(Exception e){
            log.exception("Cannot build PropayGatewayResponse from " + response, e);
        }
    }

    @Override
    public boolean isApproved() {
        try{

            // Compared case-insensitively; a missing or JSON-null status throws inside the try and
            // yields false.
            return rawResponse.get("status").getAsString().equalsIgnoreCase("Approved");
        }
        catch (Exception e){

        }
        return false;
    }

    @Override
    public boolean isPartiallyApproved() {
        // Always false, since partial approval is not read from this reply.
        return false;
    }

    @Override
    public String getID() {
        try{

            return rawResponse.get("id").getAsString();
        }
        catch (Exception e){

        }
        return null;
    }

    @Override
    public String getStatus() {
        try{

            return rawResponse.get("status").getAsString();
        }
        catch (Exception e){

        }
        return null;
    }

    @Override
    public Amount getApprovedAmount() {
        try{

            // The amount reaches Amount as text, whether the JSON holds it as a number or a
            // string.
            return new Amount(rawResponse.get("amount").getAsString());
        }
        catch (Exception e){

        }
        return null;
    }

    @Override
    public String getApprovalCode() {
        try{

            return rawResponse.get("authCode").getAsString();
        }
        catch (Exception e){

        }
        return null;
    }

    @Override
    public String getResponseText() {
        // Without authMessage the whole result is null, even when details exist.
        try{

            String result = rawResponse.get("authMessage").getAsString();

            // Details may be an array or a single value, e.g. authMessage 'Declined' with details
            // ['CVV mismatch', 'Expired'] returns 'Declined - CVV mismatch, Expired'.
            if(rawResponse.has("details")){
                //build decline message here
                String details = "";
                if(rawResponse.get("details").isJsonArray()){
                    JsonArray detailsArray = rawResponse.getAsJsonArray("details");
                    for(int x = 0; x < detailsArray.size(); x++){
                        JsonElement element = detailsArray.get(x);
                        // Non-primitive elements such as nested objects are skipped, and the comma
                        // placement follows the array index, not the count of kept elements.
                        if(element.isJsonPrimitive()){
                            details = details.concat(element.getAsString());
                            if(x < detailsArray.size() - 1){
                                details = details.concat(", ");
                            }
                        }
                    }
                }
                else if(rawResponse.get("details").isJsonPrimitive()){
                    details = rawResponse.get("details").getAsString();
                }

                // Empty details leave the message without the ' - ' suffix.
                if(!TextUtils.isEmpty(details)){
                    result = result + " - " + details;
                }
            }

            return result;
        }
        catch (Exception e){

        }
        return null;
    }

    @Override
    public String getEmvPayload() {
        String emvTag = null;
        // emvData is Base64 text whose decoded bytes ByteArrayTools renders as a hex string; when
        // cardAccount or emvData is absent, or emvData is empty, the status decides instead.
        try{
            if(rawResponse.has("cardAccount")){
                JsonObject cardAccount = rawResponse.getAsJsonObject("cardAccount");
                if(cardAccount.has("emvData")){
                    String base64encodedEmv = cardAccount.get("emvData").getAsString();
                    if(!TextUtils.isEmpty(base64encodedEmv)) {
                        byte[] decoded = Base64.decode(base64encodedEmv, Base64.DEFAULT);
                        emvTag = ByteArrayTools.byteArrayToHexString(decoded);
                    }
                    else{
                        emvTag = emvTagFromStatus();
                    }
                }
                else{
                    emvTag = emvTagFromStatus();
                }
            }
            else{
                emvTag = emvTagFromStatus();
            }

        }
        catch (Exception e){

        }
        // If decoding throws, or cardAccount is not an object, the catch leaves emvTag null and
        // the status fallback is not tried.
        return emvTag;
    }

    /**
     * Maps the three known statuses, compared case-insensitively, to fixed tag strings; any other
     * or missing status gives null.
     */
    private String emvTagFromStatus(){
        if(!TextUtils.isEmpty(getStatus())){
            if(getStatus().equalsIgnoreCase("Approved")){
                return "8A023030";
            }
            else if(getStatus().equalsIgnoreCase("Declined")){
                return "8A023035";
            }
            else if(getStatus().equalsIgnoreCase("Referral")){
                return "8A023031";
            }
        }
        return null;
    }

    /**
     * A null status counts as unexpected, since equalsIgnoreCase(null) is false for each literal.
     */
    public boolean isUnexpectedStatus() {
        return  !"Approved".equalsIgnoreCase(getStatus()) &&
                !"Declined".equalsIgnoreCase(getStatus()) &&
                !"Referral".equalsIgnoreCase(getStatus());
    }

    public String getPaymentToken(){
        try{

            return rawResponse.get("paymentToken").getAsString();
        }
        catch (Exception e){

        }
        return null;
    }

    /**
     * Returns the live object, not a copy, so changes made through it show up in every getter.
     */
    public JsonObject getResponseJson(){
        return rawResponse;
    }

    @Override
    public JsonElement toSecureObject() {
        // Starts empty so that a null rawResponse yields {} instead of null.
        JsonObject data = new JsonObject();
        try {

            if(rawResponse!=null){

                // Masking works on a deep copy so getResponseJson and the getters still see the
                // original values.
                data =  rawResponse.deepCopy();

                // JsonObject.has is case-sensitive, so each spelling is checked separately; only
                // top-level keys are masked, and each stays present with a fixed placeholder.
                if(data.has("cardNumber"))
                    data.addProperty("cardNumber","****");

                if(data.has("CardNumber"))
                    data.addProperty("CardNumber","****");

                if(data.has("cvv"))
                    data.addProperty("cvv","**");

                if(data.has("CVV2"))
                    data.addProperty("CVV2","**");

                if(data.has("maskedPan"))
                    data.addProperty("maskedPan","****");

                if(data.has("maskedPAN"))
                    data.addProperty("maskedPAN","****");

                if(data.has("cardExpiryMonth"))
                    data.addProperty("cardExpiryMonth","**");

                if(data.has("cardExpiryYear"))
                    data.addProperty("cardExpiryYear","**");

                if(data.has("cardholderName"))
                    data.addProperty("cardholderName","**");

                if(data.has("cardHolderName"))
                    data.addProperty("cardHolderName","**");

            }
        }
        catch (Exception e){

        }
        return data;
    }
}
