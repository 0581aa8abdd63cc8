/*
 * Extends the base sale with a required KSN, a TLV string, a string-to-string tag map and an
 * encrypted value, plus a helper that sets the card type from an AID.
 */
package com.elvevo.core;

import com.elvevo.core.common.contracts.Required;

import java.math.BigDecimal;
import java.util.HashMap;

public class CoreSaleEmv extends CoreSale {
    @Required
    private String ksn;
    private String tlvString;
    /**
     * Starts as an empty map, and the getter returns that live map, so callers can add tags in
     * place. The map becomes null only through setEmvTags(null).
     */
    private HashMap<String, String> emvTags = new HashMap<String, String>() ;
    private String encryptedC2;
    public CoreSaleEmv(BigDecimal amount) {
        super(amount);
    }

    public CoreSaleEmv(BigDecimal amount, String orderId) {
        super(amount, orderId);
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }
    public HashMap<String, String> getEmvTags() {
        return emvTags;
    }
    public void setEmvTags(HashMap<String, String> emvTags) {
        this.emvTags = emvTags;
    }
    public String getKsn() {
        return ksn;
    }

    public String getTlvString() {
        return this.tlvString;
    }

    public void setTlvString(String tlvString) {
        this.tlvString = tlvString;
    }

    /**
     * Overwrites any card type already set with whatever CoreUtil derives from the given AID.
     */
    public void setCardTypeBasedOnAid(String aidId) {
        String cType = CoreUtil.cardTypeBasedOnAid(aidId);
        setCardType(cType);
    }

    public void setEncryptedC2(String encryptedC2) {
        this.encryptedC2 = encryptedC2;
    }

    public String getEncryptedC2() {
        return encryptedC2;
    }
}
