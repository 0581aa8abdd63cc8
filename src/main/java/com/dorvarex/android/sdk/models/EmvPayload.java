package com.dorvarex.android.sdk.models;

import com.dorvarex.android.sdk.util.TLV;
import com.dorvarex.android.sdk.util.TLVParser;

import java.io.Serializable;

/**
 * EMV data as TLV hex text, with look-up of single tags.
 */
public class EmvPayload implements Serializable {
    protected String payload;

    public EmvPayload(String payload) {
        this.payload = payload;
    }

    public String getPayload() {
        return payload;
    }

    /**
     * Returns the value (hex) of the first tag with that name, ignoring case and searching inside
     * constructed tags, or null when the tag is absent.
     */
    public String getTagValue(String tag) {
        return find(TLVParser.parse(payload), tag);
    }

    private static String find(Iterable<TLV> tlvs, String tag) {
        for (TLV tlv : tlvs) {
            if (tlv.tag.equalsIgnoreCase(tag)) {
                return tlv.value;
            }
            if (tlv.tlvList != null) {
                String value = find(tlv.tlvList, tag);
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return payload;
    }
}
