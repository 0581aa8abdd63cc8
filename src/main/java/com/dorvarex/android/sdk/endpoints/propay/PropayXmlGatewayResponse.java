/*
 * Wraps a ProPay XML reply. The constructor converts the XML to JSON with XmlToJson and keeps the
 * XMLTrans object found under XMLResponse, and each accessor then reads one field of that object.
 * The accessors catch their own exceptions and return null or false, so a failed parse or a
 * missing field does not throw out of a getter.
 */
package com.dorvarex.android.sdk.endpoints.propay;

import com.dorvarex.android.sdk.LogStream;
import com.dorvarex.android.sdk.models.GatewayResponse;
import com.dorvarex.android.sdk.transactions.Transaction;
import com.dorvarex.android.sdk.util.Amount;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import org.json.JSONObject;

/**
 * @exclude
 */
public class PropayXmlGatewayResponse implements GatewayResponse {

    /**
     * Marked transient so Java serialization and Gson's default serialization both skip it.
     */
    private transient LogStream log = LogStream.withContext("PriorityPaymentsEndpoint").withType("endpoint");
    /**
     * Stays null if XmlToJson conversion throws.
     */
    private JSONObject responseJson;

    public PropayXmlGatewayResponse(String xml) {
        parse(xml, null);
    }

    public PropayXmlGatewayResponse(String xml, Transaction tx) {
        parse(xml, tx);
    }

    protected void parse(String xml, Transaction tx) {
        try {

            responseJson = new XmlToJson.Builder(xml).build().toJson();
            // If XMLResponse or XMLTrans is missing, this throws and responseJson keeps the whole
            // converted document, so the getters then read its top-level keys.
            responseJson = responseJson.getJSONObject("XMLResponse").getJSONObject("XMLTrans");

        } catch (Exception ex) {
            log.exception("Cannot build PropayGatewayResponse from " + xml, ex);
        }
    }

    @Override
    public boolean isApproved() {
        try {
            // Approved only for status 00, compared without case; a missing status or a null
            // responseJson gives false.
            return responseJson.getString("status").equalsIgnoreCase("00");
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public String getID() {
        try {
            return responseJson.getString("id");
        } catch (Exception ex) {
        }
        return null;
    }

    @Override
    public String getStatus() {
        try {
            // Translates the raw status code through PropayDictionaries.status; any exception on
            // the way gives null.
            return PropayDictionaries.status.get(responseJson.getString("status"));
        } catch (Exception ex) {
        }
        return null;
    }

    @Override
    public Amount getApprovedAmount() {
        try {
            // Any exception, such as a missing amount field or a null responseJson, yields null
            // instead of an Amount.
            return new Amount(responseJson.getString("amount"));
        } catch (Exception ex) {
        }
        return null;
    }

    @Override
    public String getApprovalCode() {
        try {
            return responseJson.getString("authCode");
        } catch (Exception ex) {
        }
        return null;
    }

    @Override
    public String getResponseText() {
        try {
            return responseJson.getString("authMessage");
        } catch (Exception ex) {
        }
        return null;
    }

    @Override
    public String getEmvPayload() {
        log.warning("EMV payload not yet implemented pending docs.");
        return null;
    }

    public String getSessionToken() {
        return getStringProperty("sessionToken");
    }

    public JSONObject getResponseJson() {
        return responseJson;
    }

    public String getStringProperty(String name) {
        try {
            // has() is checked first, so an absent key returns null without going through an
            // exception; a null responseJson throws and is also caught.
            if (responseJson.has(name)) {
                return responseJson.getString(name);
            }
        } catch (Exception ex) {}
        return null;
    }

    @Override
    public JsonElement toSecureObject() {
        if (responseJson != null) {
            // Round-trips through the JSON string to turn the org.json object into a Gson tree;
            // with no parsed response, an empty JsonObject is returned instead of null.
            return new Gson().fromJson(responseJson.toString(), JsonElement.class);
        } else {
            return new JsonObject();
        }
    }

    @Override
    public boolean isPartiallyApproved() { return false; }

}
