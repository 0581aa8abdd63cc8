/*
 * Checks and decodes byte responses from the reader, which are either a command reply or a
 * swiped-card frame. extractPayload matches the first byte against a FrameType code, checks the
 * frame's length and its trailing CRC-8 byte, and returns either the frame cut to its length or a
 * one-byte status code that toDecodeResult maps to a ReaderController.DecodeResult. parseInto then
 * fills a map supplied by the caller with hex and digit strings read from fixed offsets chosen by
 * the first byte. hasRequiredFields checks that map for the keys the format needs. No state is
 * kept beyond constant tables, so parseInto must run on the same payload and map before
 * hasRequiredFields.
 */
package net.galravan.reader;

import java.util.HashMap;

final class CardDataParser {
    /**
     * These are one-byte status codes that extractPayload returns in place of a frame. None of
     * them equals a FrameType code, so a one-byte result can be told apart from a frame by its
     * first byte.
     */
    static final int DECODE_CRC_ERROR = 254;
    static final int DECODE_COMM_ERROR = 253;
    static final int DECODE_CANCELLED = 240;
    static final int DECODE_SWIPE_FAIL = 255;

    /**
     * Map keys under which parseInto stores the decoded values and hasRequiredFields reads them
     * back.
     */
    private static final String formatId = "formatID";
    private static final String ksn = "ksn";
    private static final String encTracks = "encTracks";
    private static final String encTrack1 = "encTrack1";
    private static final String encTrack2 = "encTrack2";
    private static final String track1Length = "track1Length";
    private static final String track2Length = "track2Length";
    private static final String maskedPan = "maskedPAN";
    private static final String expiryDate = "expiryDate";
    private static final String serviceCode = "serviceCode";
    private static final String cardholderName = "cardholderName";
    /**
     * Returned for a null response, so the caller gets a zero-length array instead of a status
     * code.
     */
    private static final byte[] EMPTY_BYTES = new byte[0];

    // CRC-8 lookup table (polynomial 0x07)
    private static final byte[] CRC8_TABLE = {
            0, 7, 14, 9, 28, 27, 18, 21,
            56, 63, 54, 49, 36, 35, 42, 45,
            112, 119, 126, 121, 108, 107, 98, 101,
            72, 79, 70, 65, 84, 83, 90, 93,
            -32, -25, -18, -23, -4, -5, -14, -11,
            -40, -33, -42, -47, -60, -61, -54, -51,
            -112, -105, -98, -103, -116, -117, -126, -123,
            -88, -81, -90, -95, -76, -77, -70, -67,
            -57, -64, -55, -50, -37, -36, -43, -46,
            -1, -8, -15, -10, -29, -28, -19, -22,
            -73, -80, -71, -66, -85, -84, -91, -94,
            -113, -120, -127, -122, -109, -108, -99, -102,
            39, 32, 41, 46, 59, 60, 53, 50,
            31, 24, 17, 22, 3, 4, 13, 10,
            87, 80, 89, 94, 75, 76, 69, 66,
            111, 104, 97, 102, 115, 116, 125, 122,
            -119, -114, -121, -128, -107, -110, -101, -100,
            -79, -74, -65, -72, -83, -86, -93, -92,
            -7, -2, -9, -16, -27, -30, -21, -20,
            -63, -58, -49, -56, -35, -38, -45, -44,
            105, 110, 103, 96, 117, 114, 123, 124,
            81, 86, 95, 88, 77, 74, 67, 68,
            25, 30, 23, 16, 5, 2, 11, 12,
            33, 38, 47, 40, 61, 58, 51, 52,
            78, 73, 64, 71, 82, 85, 92, 91,
            118, 113, 120, 127, 106, 109, 100, 99,
            62, 57, 48, 55, 34, 37, 44, 43,
            6, 1, 8, 15, 26, 29, 20, 19,
            -82, -87, -96, -89, -78, -75, -68, -69,
            -106, -111, -104, -97, -118, -115, -124, -125,
            -34, -39, -48, -41, -62, -59, -52, -53,
            -26, -31, -24, -17, -6, -3, -12, -13
    };

    /**
     * Returns a copy of the first frame that is whole and has a good CRC, or a one-byte status
     * code. FrameType codes are all different, so at most one type can match the first byte.
     * Trailing bytes past the frame length are dropped.
     */
    static byte[] extractPayload(byte[] responseData) {
        if (responseData == null) {
            return EMPTY_BYTES;
        }

        boolean crcError = false;
        if (responseData.length > 0) {
            for (FrameType frameType : FrameType.values()) {
                // The length check is evaluated first, so a GET_KSN reply too short to carry its
                // length byte (-1) is skipped. The frame must also fit in the bytes received.
                final boolean validFrame = frameType.getCode() == (responseData[0] & 0xFF)
                        && getFrameLength(frameType, responseData) >= 0
                        && responseData.length >= getFrameLength(frameType, responseData);
                if (!validFrame) {
                    continue;
                }

                // A bad CRC is remembered rather than returned at once, so that the cancel and
                // swipe-fail checks below still take priority over the CRC error.
                if (!verifyCrc(frameType, responseData)) {
                    crcError = true;
                    continue;
                }

                final int length = getFrameLength(frameType, responseData);
                final byte[] frame = new byte[length];

                System.arraycopy(responseData, 0, frame, 0, length);
                return frame;
            }

            // Runs only when no frame type matched with a good CRC. The length > 0 guard above
            // keeps isCancelled and isSwipeFailed from reading past an empty array.
            if (isCancelled(responseData)) {
                return singleByte(DECODE_CANCELLED);
            }

            if (isSwipeFailed(responseData)) {
                return singleByte(DECODE_SWIPE_FAIL);
            }
        }

        // Status order: CRC error, then the communication error as the fallback for empty input or
        // an unrecognised first byte.
        if (crcError) {
            return singleByte(DECODE_CRC_ERROR);
        }

        return singleByte(DECODE_COMM_ERROR);
    }

    /**
     * Precondition: payload is non-empty, because every step reads payload[0]. Keys are written
     * regardless of format, and values that cannot be read are stored as null.
     */
    static void parseInto(byte[] payload, HashMap<String, String> data) {
        // Adding 0x100 and dropping the first hex digit gives exactly two digits. For example,
        // byte 0x06 becomes 262, "106", then "06".
        data.put(formatId, new String(Integer.toString((payload[0] & 0xFF) + 0x100, 16).substring(1)));
        // Formats 0x06 and 0x08 are reported under the IDs "36" and "38".
        if (data.get(formatId).equalsIgnoreCase("06")) {
            data.put(formatId, "36");
        } else if (data.get(formatId).equalsIgnoreCase("08")) {
            data.put(formatId, "38");
        }

        data.put(ksn, extractKsn(payload));
        data.put(track1Length, Integer.toString(getTrack1Length(payload)));
        data.put(track2Length, Integer.toString(getTrack2Length(payload)));
        data.put(maskedPan, extractMaskedPan(payload));
        String expiryDateStr = null;
        // Each expiry digit is a nibble plus 0x30. The high and then low nibble of byte 8 come
        // before those of byte 7. For example, byte 8 = 0x34 and byte 7 = 0x12 give "3412". At
        // least 9 bytes are needed to reach index 8.
        if (((payload[0] & 0xFF) == FrameType.FORMAT_ID_6.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_8.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_31.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_32.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_36.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_38.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_49.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_52.code)
                && payload.length >= 9) {
            expiryDateStr = new String();
            expiryDateStr += (char) (0x30 + ((payload[8] & 0xF0) >> 4));
            expiryDateStr += (char) (0x30 + (payload[8] & 0x0F));
            expiryDateStr += (char) (0x30 + ((payload[7] & 0xF0) >> 4));
            expiryDateStr += (char) (0x30 + (payload[7] & 0x0F));
        }
        data.put(expiryDate, expiryDateStr);
        data.put(cardholderName, extractCardholderName(payload));

        // Format 0x49 carries two separately sized encrypted blocks at offsets 0x2F and 0x7F.
        // Every other format stores a single encTracks block, and encTracks is reset to null first
        // so that an unlisted format leaves it null.
        if ((payload[0] & 0xFF) == FrameType.FORMAT_ID_49.code) {
            // The length byte is rounded up to a whole number of 8-byte blocks. For example, 37
            // gives 8 * (44 / 8) = 40 bytes. A length byte of 0xFF stores null.
            data.put(encTrack1, (payload[0] & 0xFF) == FrameType.FORMAT_ID_49.code
                    && getTrack1Length(payload) != 0xFF
                    ? extractHex(payload, 0x2F, 8 * ((getTrack1Length(payload) + 7) / 8))
                    : null);
            data.put(encTrack2, (payload[0] & 0xFF) == FrameType.FORMAT_ID_49.code
                    && getTrack2Length(payload) != 0xFF
                    ? extractHex(payload, 0x7F, 8 * ((getTrack2Length(payload) + 7) / 8))
                    : null);
        } else {
            data.put(encTracks, null);
            switch (payload[0] & 0xFF) {
                case 0x06:
                case 0x08:
                case 0x32:
                case 0x36:
                case 0x38:
                case 0x52:
                    // The block length is fixed here: 8 * (127 / 8) = 120 bytes. The 0x31 and 0x45
                    // cases below take 128 bytes, but 0x45 starts at offset 0xD.
                    data.put(encTracks, extractHex(payload, 0x2F, 8 * ((120 + 7) / 8)));
                    break;
                case 0x31:
                    data.put(encTracks, extractHex(payload, 0x2F, 8 * ((128 + 7) / 8)));
                    break;
                case 0x45:
                    data.put(encTracks, extractHex(payload, 0xD, 8 * ((128 + 7) / 8)));
                    break;
            }
        }
        if ((payload[0] & 0xFF) == FrameType.FORMAT_ID_52.code) {
            // The three service-code digits are the two nibbles of byte 167 and the high nibble of
            // byte 168. The payload must be at least 169 bytes to reach index 168, otherwise null
            // is stored.
            final String returnServiceCode = (payload[0] & 0xFF) == FrameType.FORMAT_ID_52.code
                    && 169 <= payload.length
                    ? new String() + (char) (0x30 + ((payload[167] & 0xF0) >> 4))
                    + (char) (0x30 + (payload[167] & 0x0F))
                    + (char) (0x30 + ((payload[168] & 0xF0) >> 4))
                    : null;
            data.put(serviceCode, returnServiceCode);
        }
    }

    /**
     * Relies on data having been filled by parseInto for this same payload. It checks, per first
     * byte, which keys must be non-null: 0x45 needs only KSN and encTracks, 0x49 needs both split
     * tracks, and 0x52 also needs the service code. Any other first byte gives false.
     */
    static boolean hasRequiredFields(byte[] payload, HashMap<String, String> data) {
        String returnKsn = data.get(ksn);
        String returnEncTracks = data.get(encTracks);
        String returnEncTrack1 = data.get(encTrack1);
        String returnEncTrack2 = data.get(encTrack2);
        String returnMpan = data.get(maskedPan);
        String returnExpiry = data.get(expiryDate);
        String returnServCode = data.get(serviceCode);
        String returnHolderName = data.get(cardholderName);

        switch (payload[0] & 0xFF) {
            case 0x06:
            case 0x08:
            case 0x31:
            case 0x32:
            case 0x36:
            case 0x37:
            case 0x38:
                return returnKsn != null
                        && returnEncTracks != null
                        && returnMpan != null
                        && returnExpiry != null
                        && returnHolderName != null;

            case 0x49:
                return returnKsn != null
                        && returnEncTrack1 != null
                        && returnEncTrack2 != null
                        && returnMpan != null
                        && returnExpiry != null
                        && returnHolderName != null;

            case 0x45:
                return returnKsn != null
                        && returnEncTracks != null;

            case 0x52:
                return returnKsn != null
                        && returnEncTracks != null
                        && returnMpan != null
                        && returnExpiry != null
                        && returnHolderName != null
                        && returnServCode != null;

            default:
                return false;
        }
    }

    /**
     * The GET_KSN reply has a variable length: its second byte plus 3. For example, byte 1 = 10
     * gives a 13-byte frame. It returns -1 when fewer than 3 bytes have arrived. All other types
     * use their fixed enum length.
     */
    private static int getFrameLength(FrameType frameType, byte[] responseData) {
        if (frameType.getCode() == FrameType.COMMAND_GET_KSN.getCode()) {
            if (responseData.length > 2) {
                return (responseData[1] & 0xFF) + 3;
            }

            return -1;
        }

        return frameType.getLength();
    }

    /**
     * The frame's last byte is its CRC. Any length that is negative or larger than the bytes
     * received fails, before any indexing.
     */
    private static boolean verifyCrc(FrameType frameType, byte[] responseData) {
        final int length = getFrameLength(frameType, responseData);
        if (length < 0 || length > responseData.length) {
            return false;
        }
        byte crc = 0;
        // Table-driven CRC-8 that takes one byte per step, starting from 0 and covering every
        // frame byte except the trailing CRC byte.
        for (int i = 0; i < length - 1; i++) {
            crc = CRC8_TABLE[(crc ^ responseData[i]) & 0xFF];
        }

        return crc == responseData[length - 1];
    }

    /**
     * Precondition: the response is non-empty.
     */
    static boolean isCancelled(byte[] response) {
        return (response[0] & 0xFF) == DECODE_CANCELLED;
    }

    private static boolean isSwipeFailed(byte[] response) {
        return (response[0] & 0xFF) == DECODE_SWIPE_FAIL;
    }

    /**
     * Maps the one-byte status codes to DecodeResult. Any other first byte, including
     * DECODE_CANCELLED, gives DECODE_UNKNOWN_ERROR. The array must be non-empty.
     */
    static ReaderController.DecodeResult toDecodeResult(byte[] response) {
        if (isSwipeFailed(response)) {
            return ReaderController.DecodeResult.DECODE_SWIPE_FAIL;
        }

        if ((response[0] & 0xFF) == DECODE_CRC_ERROR) {
            return ReaderController.DecodeResult.DECODE_CRC_ERROR;
        }

        if ((response[0] & 0xFF) == DECODE_COMM_ERROR) {
            return ReaderController.DecodeResult.DECODE_COMM_ERROR;
        }

        return ReaderController.DecodeResult.DECODE_UNKNOWN_ERROR;
    }

    /**
     * Returns the KSN bytes as lowercase hex, or null when the format is unrecognised or the bytes
     * run past the payload. The default is 10 bytes from offset 1, and the listed card formats
     * move only the start, to 0x23.
     */
    static String extractKsn(byte[] payload) {
        int pos = 1;
        int len = 0x0A;

        // For a GET_KSN reply, the length is the second byte and the data starts at offset 2. A
        // stated length of 16 is cut to 8 bytes.
        if ((payload[0] & 0xFF) == FrameType.COMMAND_GET_KSN.code) {
            pos = 2;
            len = payload[1] & 0xFF;
            if (len == 16) {
                len = 8;
            }
        } else if ((payload[0] & 0xFF) == FrameType.FORMAT_ID_6.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_8.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_31.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_32.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_36.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_38.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_49.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_52.code) {
            pos = 0x23;
        } else if ((payload[0] & 0xFF) == FrameType.FORMAT_ID_45.code) {
            pos = 1;
        } else {
            return null;
        }

        // Bounds check. It returns null instead of throwing when the payload is shorter than pos +
        // len.
        if (pos + len > payload.length) {
            return null;
        }
        byte[] ksn = new byte[len];
        for (int i = pos; i < pos + len; i++) {
            ksn[i - pos] = payload[i];
        }

        return toHex(ksn);
    }

    /**
     * Copies len bytes from pos as hex, or returns null when they would run past the end.
     */
    private static String extractHex(byte[] payload, int pos, int len) {
        if (pos + len > payload.length) {
            return null;
        }
        byte[] bytes = new byte[len];
        for (int i = pos; i < pos + len; i++) {
            bytes[i - pos] = payload[i];
        }

        return toHex(bytes);
    }

    /**
     * Reads the track 1 length byte at offset 0x2D for the listed card formats, or 0x0B for 0x45.
     * It returns 0 for other formats or when the payload ends before that offset.
     */
    private static int getTrack1Length(byte[] payload) {
        int indexTrack1Length = 0;
        if ((payload[0] & 0xFF) == FrameType.FORMAT_ID_6.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_8.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_31.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_32.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_36.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_38.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_49.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_52.code) {
            indexTrack1Length = 0x2D;
        } else if ((payload[0] & 0xFF) == FrameType.FORMAT_ID_45.code) {
            indexTrack1Length = 0x0B;
        } else {
            return 0;
        }

        if (indexTrack1Length + 1 > payload.length) {
            return 0;
        }
        return payload[indexTrack1Length] & 0xFF;
    }

    /**
     * Same as getTrack1Length, but reads the next byte: 0x2E, or 0x0C for 0x45.
     */
    private static int getTrack2Length(byte[] payload) {
        int indexTrack2Length = 0;
        if ((payload[0] & 0xFF) == FrameType.FORMAT_ID_6.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_8.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_31.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_32.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_36.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_38.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_49.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_52.code) {
            indexTrack2Length = 0x2E;
        } else if ((payload[0] & 0xFF) == FrameType.FORMAT_ID_45.code) {
            indexTrack2Length = 0x0C;
        } else {
            return 0;
        }

        if (indexTrack2Length + 1 > payload.length) {
            return 0;
        }
        return payload[indexTrack2Length] & 0xFF;
    }

    /**
     * Builds a masked number string from BCD nibbles. The 3 bytes at offsets 2-4 give 6 leading
     * digits, 'X' is repeated (payload[1] - 10) times, and the bytes at offsets 5-6 give 4
     * trailing digits. For example, payload[1] = 16 gives 6 + 6 + 4 = 16 characters. Other formats
     * return null.
     */
    private static String extractMaskedPan(byte[] payload) {
        String maskedPan = null;
        int panLen = 0;

        if ((payload[0] & 0xFF) == FrameType.FORMAT_ID_6.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_8.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_31.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_32.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_36.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_38.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_49.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_52.code) {
            // At least 7 bytes are needed so that index 6 can be read.
            if (5 > payload.length || 7 > payload.length) {
                return null;
            }

            maskedPan = new String();
            panLen = payload[1] & 0xFF;
            panLen = panLen - 6;
            panLen = panLen - 4;

            for (int i = 0; i < 3; i++) {
                maskedPan += (char) (0x30 + ((payload[i + 2] & 0xF0) >> 4));
                maskedPan += (char) (0x30 + (payload[i + 2] & 0x0F));
            }

            for (int i = 0; i < panLen; i++) {
                maskedPan += 'X';
            }

            for (int i = 0; i < 2; i++) {
                maskedPan += (char) (0x30 + ((payload[i + 5] & 0xF0) >> 4));
                maskedPan += (char) (0x30 + (payload[i + 5] & 0x0F));
            }
        }

        return maskedPan;
    }

    /**
     * Reads 26 bytes from offset 9, one char per byte, keeping the text before the first '^' if
     * one is present. That reaches index 34, hence the 35-byte minimum. Other formats return null.
     */
    private static String extractCardholderName(byte[] payload) {
        if ((payload[0] & 0xFF) == FrameType.FORMAT_ID_6.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_8.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_31.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_32.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_36.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_38.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_49.code
                || (payload[0] & 0xFF) == FrameType.FORMAT_ID_52.code) {
            if (35 > payload.length) {
                return null;
            }

            String name = new String();
            for (int i = 0; i < 26; i++) {
                name += (char) payload[i + 9];
            }

            int index = name.indexOf("^");
            if (index != -1) {
                name = name.substring(0, index);
            }

            return name;
        }

        return null;
    }

    /**
     * Two lowercase hex digits per byte, built with the same +0x100 trick as parseInto. For
     * example, byte -1 becomes 511, "1ff", then "ff".
     */
    private static String toHex(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(data.length);
        for (byte b : data) {
            sb.append(Integer.toString((b & 0xFF) + 0x100, 16).substring(1));
        }

        return sb.toString();
    }

    private static byte[] singleByte(int value) {
        return new byte[]{(byte) value};
    }

    /**
     * Each type pairs the first-byte code it is matched on with its full frame length, trailing
     * CRC byte included. For COMMAND_GET_KSN, getFrameLength works out the length from the frame
     * itself, and the stored 13 is used only by getTransmitTime.
     */
    enum FrameType {
        COMMAND_GET_FIRMWARE(0, 7),
        COMMAND_GET_BATTERY_VOLTAGE(9, 5),
        COMMAND_GET_KSN(2, 13),
        COMMAND_ENABLE_SWIPE(241, 5),
        FORMAT_ID_6(6, 168),
        FORMAT_ID_8(8, 168),
        FORMAT_ID_31(49, 176),
        FORMAT_ID_32(50, 168),
        FORMAT_ID_36(54, 168),
        FORMAT_ID_37(55, 168),
        FORMAT_ID_38(56, 168),
        FORMAT_ID_45(69, 142),
        FORMAT_ID_49(73, 168),
        FORMAT_ID_52(82, 170);

        private final int code;
        private final int length;

        FrameType(int code, int length) {
            this.code = code;
            this.length = length;
        }

        final int getCode() {
            return code;
        }

        final int getLength() {
            return length;
        }

        /**
         * Adds the overhead and parity constants to the frame length, multiplies by the data bits
         * and divides by the rate. For example, length 168 gives (17 + 168 + 1) * 8 / 2000 =
         * 0.744.
         */
        final double getTransmitTime() {
            double bytesPerSecond = 2000.0;
            double numberOfParityBits = 1;
            double numberOfDataBits = 8;
            double overhead = 17;
            return (overhead + length + numberOfParityBits) * numberOfDataBits / bytesPerSecond;
        }
    }
}
