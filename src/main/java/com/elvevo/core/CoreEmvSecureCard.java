/*
 * Holds EMV card data in two separate forms, a raw TLV string and a tag-to-value map, plus a ksn
 * string; none is derived from another.
 */
package com.elvevo.core;

import java.util.Map;

public class CoreEmvSecureCard {

    private String tlvString;
    /**
     * The map is stored by reference, so later changes the caller makes to it show through
     * getEmvTags.
     */
    private Map<String, String> emvTags;
    private String ksn;

    public CoreEmvSecureCard() {
    }

    public String getTlvString() {
        return tlvString;
    }

    public void setTlvString(String tlvString) {
        this.tlvString = tlvString;
    }

    public Map<String, String> getEmvTags() {
        return emvTags;
    }

    public void setEmvTags(Map<String, String> emvTags) {
        this.emvTags = emvTags;
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }
}
