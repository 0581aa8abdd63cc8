package com.dorvarex.android.sdk.devices;

import android.text.TextUtils;

import java.math.BigInteger;

/**
 * Reader firmware version wrapper.  This element provides the firmware version
 * string and a digit based comparison between firmware or settings versions.
 *
 */
public class FirmwareVersion {

    /**
     * Comparison constant when the values are the same.
     */
    public static final int SAME = 0;
    /**
     * Comparison constant when this is older than another value.
     */
    public static final int OLDER = -1;
    /**
     * Comparison constant when this is newer than another value.
     */
    public static final int NEWER = 1;

    /**
     * Null, empty or "Unknown" (any case) counts as a missing version in compareTo.
     */
    public String firmwareVersion;

    /**
     * Default constructor
     */
    protected FirmwareVersion() {
    }

    /**
     * A null reader still yields an instance, with a null version that compareTo treats as
     * missing.
     */
    public static FirmwareVersion parse(PeripheralDevice reader) {
        FirmwareVersion firmwareVersion = new FirmwareVersion();
        if (reader != null) {
            firmwareVersion.firmwareVersion = reader.firmwareVersion;
        }
        return firmwareVersion;
    }

    /**
     * Compares this to another reader Firmware Version object. This method only keeps the digits of each Firmware Version
     * string, then compares the resulting digit strings as numbers. It ignores any other characters.
     *
     * @param otherFirmwareVersion Other reader Firmware Version object.
     * @return SAME if both are equal, OLDER if this firmware version is older and NEWER if it is newer;
     * NEWER when the other version is missing or unknown, OLDER when this version is missing or unknown.
     */
    public int compareTo(FirmwareVersion otherFirmwareVersion) {
        // The other side is checked first, so when both versions are missing the result is NEWER,
        // not SAME.
        if (otherFirmwareVersion == null || TextUtils.isEmpty(otherFirmwareVersion.firmwareVersion) || otherFirmwareVersion.firmwareVersion.equalsIgnoreCase("Unknown")) {
            return NEWER;
        }
        if (TextUtils.isEmpty(firmwareVersion) || firmwareVersion.equalsIgnoreCase("Unknown")) {
            return OLDER;
        }
        // toString() returns firmwareVersion, which the check above has proven non-empty. For
        // example "v1.2.3" keeps "123".
        StringBuilder myDigits = new StringBuilder();
        for (char ch : toString().toCharArray()) {
            if (Character.isDigit(ch)) {
                myDigits.append(ch);
            }
        }
        StringBuilder otherDigits = new StringBuilder();
        for (char ch : otherFirmwareVersion.toString().toCharArray()) {
            if (Character.isDigit(ch)) {
                otherDigits.append(ch);
            }
        }
        // The digit strings are compared as numbers, so the result is OLDER, SAME or NEWER. For
        // example "123" vs "124" gives OLDER, and "10" vs "9" gives NEWER.
        return new BigInteger("0" + myDigits).compareTo(new BigInteger("0" + otherDigits));
    }

    @Override
    public String toString() {
        // May return null when no version was set.
        return this.firmwareVersion;
    }
}
