/*
 * Parses a gateway reply once into a Gson tree, and every getter reads from that tree. Getters
 * look inside the nested Result and Transaction objects through two null-tolerant helpers, so a
 * missing part gives null rather than an exception. Text that is not a JSON object leaves an empty
 * tree. In that case, and for the error form, isApproved is false and most getters return null.
 */
package com.dorvarex.android.sdk.endpoints.propay;

import com.dorvarex.android.sdk.LogStream;
import com.dorvarex.android.sdk.endpoints.AnyPayTransaction;
import com.dorvarex.android.sdk.models.GatewayResponse;
import com.dorvarex.android.sdk.util.Amount;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * @exclude
 * A reply of the gateway's JSON API:
 * {"Result":{"ResultCode":0,"ResultMessage":"..."},
 *  "Transaction":{"TransactionId":"...","AuthorizationCode":"...","Amount":"1234"}}
 * ResultCode 0 means approved; Amount is in cents. A reply that is not 2xx is held as
 * {"httpCode":"...","responseText":"..."} and is never approved.
 */
public class PropayJsonGatewayResponse implements GatewayResponse {

    /**
     * Transient, so neither Gson nor Java serialization writes it with the reply.
     */
    private transient LogStream log = LogStream.withContext("ProPayEndpoint").withType("endpoint");
    private JsonObject responseJson;

    public PropayJsonGatewayResponse(String json, AnyPayTransaction transaction) {
        try {
            // parseString throws on bad syntax, and getAsJsonObject throws when the text is valid
            // JSON but not an object, such as an array. The catch handles both.
            responseJson = JsonParser.parseString(json).getAsJsonObject();
        } catch (Exception ex) {
            log.exception("Cannot build PropayJsonGatewayResponse from " + json, ex);
            // An empty object keeps later getters working. They return null, and isApproved
            // returns false.
            responseJson = new JsonObject();
        }
    }

    /**
     * Takes the error form described above. It goes through the object's JSON text into the same
     * tree, so getResponseText can find httpCode.
     */
    public PropayJsonGatewayResponse(JSONObject error) {
        responseJson = JsonParser.parseString(error.toString()).getAsJsonObject();
    }

    public JsonObject getResponseJson() {
        return responseJson;
    }

    private String getString(JsonObject object, String name) {
        // A missing object, a missing key and a JSON null all give null. A number is returned as
        // its text, so ResultCode 0 becomes "0".
        if (object != null && object.has(name) && !object.get(name).isJsonNull()) {
            return object.get(name).getAsString();
        }
        return null;
    }

    private JsonObject getObject(String name) {
        // Returns null when the member is absent or is not an object, for example "Result":"x".
        // getString accepts that null.
        return responseJson.has(name) && responseJson.get(name).isJsonObject() ? responseJson.getAsJsonObject(name) : null;
    }

    @Override
    public boolean isApproved() {
        // Compares text, so numeric 0 and string "0" both approve. The error form has no Result
        // and is never approved.
        return "0".equals(getString(getObject("Result"), "ResultCode"));
    }

    @Override
    public boolean isPartiallyApproved() {
        // This reply is never read as a partial approval.
        return false;
    }

    @Override
    public String getID() {
        return getString(getObject("Transaction"), "TransactionId");
    }

    @Override
    public String getStatus() {
        // Returns the ResultCode text, or null for the error form.
        return getString(getObject("Result"), "ResultCode");
    }

    @Override
    public Amount getApprovedAmount() {
        String cents = getString(getObject("Transaction"), "Amount");
        // Amount is in cents and must be plain numeric text, or BigDecimal throws. For example,
        // "1234" gives 12.34 after moving the point two places left.
        return cents != null ? new Amount(new BigDecimal(cents).movePointLeft(2)) : null;
    }

    @Override
    public String getApprovalCode() {
        return getString(getObject("Transaction"), "AuthorizationCode");
    }

    @Override
    public String getResponseText() {
        // The error form is recognised by its httpCode member, and its text comes from
        // responseText instead of ResultMessage.
        if (responseJson.has("httpCode")) {
            return getString(responseJson, "responseText");
        }
        return getString(getObject("Result"), "ResultMessage");
    }

    @Override
    public String getEmvPayload() {
        // No EMV payload is read from this reply.
        return null;
    }

    @Override
    public JsonElement toSecureObject() {
        // A deep copy, so changes made by the caller do not reach the tree the getters read.
        return responseJson.deepCopy();
    }
}
