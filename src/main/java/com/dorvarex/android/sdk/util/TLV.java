package com.dorvarex.android.sdk.util;

import java.util.List;

/**
 * One BER-TLV element, all parts as hex text. A constructed element (isNested) also holds its
 * parsed children in tlvList.
 */
public class TLV {
    public String tag;
    public String length;
    public String value;
    public String description;
    public boolean isNested;
    public List<TLV> tlvList;

    public TLV() {
    }

    public TLV(String tag, String value) {
        this.tag = tag;
        this.value = value;
    }

    /**
     * The element's bytes as hex: tag, length and value. The length is worked out from the value
     * (one byte up to 127 bytes, otherwise 81 nn or 82 nnnn).
     */
    @Override
    public String toString() {
        String hexValue = value == null ? "" : value;
        int byteCount = hexValue.length() / 2;
        String encodedLength;
        if (byteCount < 0x80) {
            encodedLength = String.format("%02X", byteCount);
        } else if (byteCount <= 0xFF) {
            encodedLength = String.format("81%02X", byteCount);
        } else {
            encodedLength = String.format("82%04X", byteCount);
        }
        return tag + encodedLength + hexValue;
    }
}
