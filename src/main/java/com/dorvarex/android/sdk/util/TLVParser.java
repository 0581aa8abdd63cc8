package com.dorvarex.android.sdk.util;

import java.util.ArrayList;

/**
 * Parses BER-TLV hex data (EMV tags), as the core SDK's CoreUtil.TLVParser does, but never
 * returns null: parsing stops at the first malformed element and the elements read before it are
 * returned.
 */
public class TLVParser {

    /**
     * Null or empty input gives an empty list. Tag, length and value are lowercase hex.
     */
    public static ArrayList<TLV> parse(String hex) {
        ArrayList<TLV> tlvList = new ArrayList<>();
        byte[] bytes;
        try {
            bytes = ByteArrayTools.hexToByteArray(hex);
        } catch (NumberFormatException ex) {
            return tlvList;
        }
        getTLVList(bytes, tlvList);
        return tlvList;
    }

    private static void getTLVList(byte[] bytes, ArrayList<TLV> tlvList) {
        int i = 0;

        try {
            while (i < bytes.length) {
                byte[] tagBytes;
                byte[] lengthBytes;
                byte[] valueBytes;

                // Bit 0x20 of the first tag byte marks a constructed tag, whose value is parsed
                // again as a nested TLV list.
                boolean buildTLVlist = (bytes[i] & (byte) 0x20) == (byte) 0x20;

                int j;

                // If the lower order bits are all 1, another byte follows.
                if ((bytes[i] & (byte) 0x1f) == (byte) 0x1f) {
                    for (j = (i + 1); (bytes[j] & (byte) 0x80) == (byte) 0x80; j++)
                        ;
                    tagBytes = new byte[(j - i) + 1];
                    System.arraycopy(bytes, i, tagBytes, 0, tagBytes.length);
                    i += tagBytes.length;
                } else {
                    tagBytes = new byte[1];
                    System.arraycopy(bytes, i, tagBytes, 0, tagBytes.length);
                    i += tagBytes.length;

                    // A single 00 byte where a tag is expected ends parsing of this level.
                    if (tagBytes[0] == 0) break;
                }

                // In long form, the low 7 bits give how many length bytes follow.
                if ((bytes[i] & (byte) 0x80) == (byte) 0x80) {
                    int lengthFieldDataLength = bytes[i] & (byte) 0x7f;
                    lengthBytes = new byte[lengthFieldDataLength + 1];
                    System.arraycopy(bytes, i, lengthBytes, 0, lengthFieldDataLength + 1);
                    i += lengthBytes.length;
                } else {
                    lengthBytes = new byte[1];
                    System.arraycopy(bytes, i, lengthBytes, 0, lengthBytes.length);
                    i += lengthBytes.length;
                }
                int length = getLengthInt(lengthBytes);
                valueBytes = new byte[length];
                // A value running past the end of the input throws and ends parsing.
                System.arraycopy(bytes, i, valueBytes, 0, valueBytes.length);
                i += valueBytes.length;

                TLV tlv = new TLV();
                tlv.tag = ByteArrayTools.byteArrayToHexString(tagBytes).toLowerCase();
                tlv.length = ByteArrayTools.byteArrayToHexString(lengthBytes).toLowerCase();
                tlv.value = ByteArrayTools.byteArrayToHexString(valueBytes).toLowerCase();
                tlv.isNested = buildTLVlist;

                if (buildTLVlist) {
                    ArrayList<TLV> children = new ArrayList<>();
                    getTLVList(valueBytes, children);
                    tlv.tlvList = children;
                }

                tlvList.add(tlv);
            }
        } catch (IndexOutOfBoundsException | NegativeArraySizeException ex) {
            // malformed element: keep what was parsed before it
        }
    }

    private static int getLengthInt(byte[] lengthBytes) {
        int value = 0;

        if ((lengthBytes[0] & (byte) 0x80) == (byte) 0x80) {
            int dataBytes = lengthBytes[0] & (byte) 0x7f;

            for (int i = 1; i < dataBytes + 1; i++) {
                value <<= 8;
                value |= lengthBytes[i] & 0xff;
            }
        } else {
            value = lengthBytes[0] & 0xff;
        }
        return value;
    }
}
