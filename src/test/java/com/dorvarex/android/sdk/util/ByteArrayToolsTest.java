/*
 * Checks ByteArrayTools hex conversions: digits in either case decode to bytes and encode back in
 * upper case, while null input and a lone trailing digit are dropped.
 */
package com.dorvarex.android.sdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteArrayToolsTest {

    @Test
    public void hexAndBytesRoundTrip() {
        byte[] bytes = ByteArrayTools.hexToByteArray("00A1ff7F");
        assertArrayEquals(new byte[] {0x00, (byte) 0xA1, (byte) 0xFF, 0x7F}, bytes);
        assertEquals("00A1FF7F", ByteArrayTools.byteArrayToHexString(bytes));
    }

    @Test
    public void oddTrailingDigitAndNullAreIgnored() {
        // Three digits make one full pair, so AB becomes the byte and the last C is ignored.
        assertArrayEquals(new byte[] {(byte) 0xAB}, ByteArrayTools.hexToByteArray("ABC"));
        assertEquals(0, ByteArrayTools.hexToByteArray(null).length);
    }

    @Test
    public void textConvertsToAndFromHex() {
        assertEquals("414243", ByteArrayTools.stringToHex("ABC"));
        assertEquals("ABC", ByteArrayTools.hexToString("414243"));
    }
}
