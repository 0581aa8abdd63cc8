package com.dorvarex.android.sdk.util;

import java.util.BitSet;

/**
 * Bitmask tools
 */

public class BitmaskTools {
    /**
     * Returns a bitset constructed from the given hex string
     *
     * @param hex   The hex string to create a bit set from.
     *
     * @return A BitSet object created from the given hex string
     */
    public static BitSet hexToBitSet (String hex) {

        // BitSet.valueOf is little-endian: bit 0 is the least significant bit of the first byte,
        // so "0180" sets bits 0 and 15.
        return (BitSet.valueOf(ByteArrayTools.hexToByteArray(hex)));
    }

    /**
     * Returns a hex string constructed from the given bit set
     *
     * @param set    The BitSet object to create the hex string from.
     *
     * @return Hex string from a given BitSet object.
     */
    public static String bitSetToHexString (BitSet set) {

        // toByteArray stops at the highest set bit, so trailing zero bytes are lost:
        // hexToBitSet("FF00") converts back to "FF".
        return (ByteArrayTools.byteArrayToHexString(set.toByteArray()));
    }

    /**
     * Returns a bitset constructed from the given binary string, assuming the given string is byte-aligned.
     * The byte order of the string is kept, so character i of the string sets bit i.
     *
     * @param s    The byte-aligned string to use
     *
     * @return A BitSet object created from the given composition-friendly binary string
     */
    public static BitSet fromByteAlignedString(String s)
    {
        // Character i sets bit i, so "10000000" sets bit 0, which is the low bit 0x01 when turned
        // into bytes.
        return fromByteAlignedString(s, false);
    }

    /**
     * Returns a bitset constructed from the given binary string, assuming the given string is byte-aligned, thus simplifying
     * setting bits which are intended to correspond to a byte-aligned structure
     * @param s          The byte-aligned string to use
     * @param LEFTalign  If true, the order of the 8-digit groups is reversed before the bits are set
     * @return A BitSet object created from the given composition-friendly binary string
     */
    public static BitSet fromByteAlignedString(String s, boolean LEFTalign)
    {
        if (null == s)
            throw new IllegalArgumentException("binaryString is null");
        
        // Whitespace is removed before the length check, so "1010 1010" counts as 8 digits.
        s = s.replaceAll("\\s", "");
        if ((s.length() % 8) != 0)
        {
            throw new IllegalArgumentException("binaryString must represent byte data; " + (8-(s.length() % 8)) + " digits missing");
        }
        
        // Reverses whole 8-digit groups, not the digits inside them, so "11110000 00000001" is
        // read as "0000000111110000".
        if (LEFTalign)
        {
            String sReverse = new String();
            while (s.length() >= 8)
            {
                sReverse = s.substring(0,8) + sReverse;
                s = s.substring(8);
            }
            s = sReverse;
        }
        
        BitSet b = new BitSet();
        for (int ii = 0; ii < s.length(); ii++)
        {
            if ('1' == s.charAt(ii))
                b.set(ii);
            else if ('0' != s.charAt(ii))
                throw new IllegalArgumentException("binaryString may only contain 0,1 or spaces");
        }
        // An empty string gives an empty BitSet.
        return b;
    }

    /**
     * Returns a bitset constructed from the given binary string
     *
     * @param binaryString    The binary string to create a bit set from.  This may be over the range of greater than long.LONGMAX
     *
     * @return A BitSet object created from the given bit string
     */
    public static BitSet fromString(String binaryString)
    {
        if (null == binaryString)
            throw new IllegalArgumentException("binaryString is null");
        // Unlike fromByteAlignedString, any length is accepted.
        binaryString = binaryString.replaceAll("\\s", "");
        BitSet b = new BitSet();
        for (int ii = 0; ii < binaryString.length(); ii++)
        {
            if ('1' == binaryString.charAt(ii))
                b.set(ii);
            else if ('0' != binaryString.charAt(ii))
                throw new IllegalArgumentException("binaryString may only contain 0,1 or spaces");
        }
        return b;
    }
    
    /**
     * Returns true if the bit mask matches the hexString based on the given bitMask parameter
     *
     * @param hexString    The hex string to compare against the bit mask
     * @param bitMask      String that reflects the bit mask to determine if you have a bit set in the hex string.
     *                     x=don't care, 1=bit should be set, and 0=bit should not be set. Bit mask is in Intel(RIGHT ALIGNED) binary order.
     * 
     * @return True if the bit mask matches the hex string. 
     */
    public static boolean isMatch (String hexString, String bitMask)
    {
        if (null == hexString)
            throw new IllegalArgumentException("hexString is null");
        if (null == bitMask)
            throw new IllegalArgumentException("bitMask is null");

        hexString = hexString.replaceAll("\\s", "");
        
        if ((hexString.length() % 2) == 1)
            throw new IllegalArgumentException("hexString must represent byte-data as hex value; 1 too many/few characters given");
        
        bitMask = bitMask.replaceAll("\\s", "");
        
        // The mask needs exactly 8 characters for each hex byte.
        if (bitMask.length() != ((hexString.length()/2) * 8))
        {
            throw new IllegalArgumentException("Mask/Hex length mismatch"); 
        }
        
        BitSet mask;
        for (int bytePos = 0; bytePos < hexString.length(); bytePos += 2)
        {
            mask = hexToBitSet(hexString.substring(bytePos, bytePos + 2));
            for (int ii = 0; ii < 8; ii++)
            {
                // bytePos counts hex characters, so bytePos * 4 is the byte's first mask
                // character. Each 8-character group is written most significant bit first, so bit
                // ii is read from character 7 - ii, and hex "80" matches mask "1xxxxxxx".
                switch (bitMask.charAt((bytePos * 4) + (7-ii)))
                {
                case '1':
                    // Returns at the first mismatch, so a bad mask character later in the string
                    // is not reported.
                    if (false == mask.get(ii))
                        return (false);
                    break;
                case '0':
                    if (true == mask.get(ii))
                        return (false);
                // A '0' that matches falls through to this break.
                case 'x':
                    break;
                default :
                    throw new IllegalArgumentException("bitMask allowed characters are only x,1,0");
                }
            }
        }
        // An empty hex string with an empty mask matches.
        return (true);
    }

    /**
     * Returns bits between beginPosition and endPosition
     * @param hexString The hex string to perform the operation on. Must not be null.
     * @param beginPosition Begin position (first character in the resulting string)
     * @param endPosition End position (exclusive)
     * @return The bits between beginPosition and endPosition, or null if the bit string is shorter than endPosition
     * @throws java.lang.IllegalArgumentException If any on the position argument(s) is negative OR EndPosition is less than StartPosition
     */
    public static String getBits(String hexString, int beginPosition, int endPosition)  {
        if (null == hexString)
            throw new IllegalArgumentException("hexString is null");
        if (beginPosition < 0)
            throw new IllegalArgumentException("startBit cannot be negative");
        if (endPosition < 0)
            throw new IllegalArgumentException("endBit cannot be negative");
        if (endPosition < beginPosition)
            throw new IllegalArgumentException("endBit less than startBit");
        
        hexString = hexString.replaceAll("\\s", "");

        if ((hexString.length() % 2) == 1)
            throw new IllegalArgumentException("hexString must represent byte-data as hex value; 1 too many/few characters given");

        StringBuilder stringBits = new StringBuilder();
        
        try {
            int bytePosition = 0;
            String byteHex;
            while (bytePosition < hexString.length())
            {
                byteHex = hexString.substring(bytePosition, bytePosition + 2);
                bytePosition += 2;
                // Non-hex characters throw NumberFormatException, which the catch below does not
                // handle.
                BitSet byteBits = hexToBitSet(byteHex);
                StringBuilder subBits = new StringBuilder();
                for (int ii = 0; ii < 8; ii++)
                {
                    // Bits are prepended so each byte appears most significant bit first. "A5"
                    // gives "10100101", and getBits("A5", 0, 4) gives "1010".
                    if (true == byteBits.get(ii))
                        subBits.insert(0, "1");
                    else
                        subBits.insert(0, "0");
                }
                stringBits.append(subBits.toString());
            }
            // An endPosition past the last bit lands in the catch below and yields null. A
            // beginPosition equal to endPosition gives "".
            return stringBits.toString().substring(beginPosition, endPosition);
        } catch (IndexOutOfBoundsException e) {
            // The string doesn't cover the desired bit positions.
            return null;
        }
    }
}
