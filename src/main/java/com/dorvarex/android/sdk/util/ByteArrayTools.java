package com.dorvarex.android.sdk.util;

import java.io.ByteArrayOutputStream;

/*
 * Byte Array tools.
 */
public class ByteArrayTools {

    /**
     * Returns a byte array constructed from the given hex string
     *
     * @param hex   The hex string to create a byte array from. Null or empty strings will return an empty byte array
     *
     * @return A byte array created from the given hex string
     */
    public static byte[] hexToByteArray (String hex) {

        // Null is treated as empty and gives an empty array.
        if (hex == null) {
            hex = "";
        }
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        int i =0;

        // Pairs are read from the start and an odd trailing character is ignored, so "ABC" gives
        // the single byte 0xAB. Non-hex characters throw NumberFormatException.
        while ( i < hex.length () -1 ) {
            bOut.write ( Integer.parseInt (hex.substring (i, i + 2),16));
            i += 2;
        }
        return (bOut.toByteArray ());
    }

    /**
     * Returns a string constructed from the given hex string
     *
     * @param hex   The hex string to create a string from
     *
     * @return A string whose characters are the bytes of the given hex string
     */
    public static String hexToString (String hex) {

        StringBuilder str = new StringBuilder ();

        int i = 0;
        while ( i < hex.length ()) {
            // Each byte becomes one char in the range 0 to 255. An odd length throws
            // StringIndexOutOfBoundsException.
            str.append ((char)Integer.parseInt (hex.substring(i,i+2 ), 16));
            i += 2;
        }

        return (str.toString ());
    }

    /**
     * Returns a string constructed from the given string
     *
     * @param asciiString    The string to create a hex string from
     *
     * @return A hex string created from the given ascii string
     */

    public static String stringToHex (String asciiString) {

        char[] chars = asciiString.toCharArray ();
        StringBuffer hex = new StringBuffer ();
        for ( int i = 0; i < chars.length; i++) {
            // Digits are lowercase, unlike the uppercase output of byteArrayToHexString.
            if (chars [i] < 0x10) {
                hex.append ('0');
            }
            hex.append (Integer.toHexString(chars [i]));
        }

        return (hex.toString ());
    }

    /**
     * Returns a hex string constructed from the given byte array
     *
     * @param array    The byte array to create a hex string from
     *
     * @return Hex string from a given byte array
     */
    public static String byteArrayToHexString( byte[] array) {
        final char[] hexDigits = "0123456789ABCDEF".toCharArray();
        char chars [] = new char[array.length * 2];
        for ( int j = 0; j < array.length; j++ ) {
            // Masking turns the signed byte into 0 to 255, so -1 becomes "FF" instead of a
            // negative value.
            int v = array[j] & 0xFF;
            chars [j * 2] = hexDigits [v >>> 4];
            chars [j * 2 +1] = hexDigits [v & 0x0F];
        }
        return new String (chars);
    }


}
