package com.dorvarex.android.sdk.util;

import com.dorvarex.android.sdk.Terminal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text in the formats the SDK writes.
 */
public class DateUtils {
    public static final String DEFAULT_DATE_FORMAT = "dd-MM-yyyy HH:mm:ss:SSS";
    public static final String ISO_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    /**
     * Now, in the terminal's "defaultDateFormat" (dd-MM-yyyy HH:mm:ss:SSS unless configured). This
     * is the format Configuration.merge parses dateModified with.
     */
    public static String getCurrentDateInDefaultDateFormat() {
        return new SimpleDateFormat(Terminal.gacStr("defaultDateFormat", DEFAULT_DATE_FORMAT), Locale.US).format(new Date());
    }

    /**
     * Now, with milliseconds and the device's time zone offset, e.g.
     * "2026-12-17T13:45:10.123+0100".
     */
    public static String getCurrentDateWithTimezone() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
    }

    /**
     * The date as ISO 8601 with the time zone offset, e.g. "2026-12-17T13:45:10+0100"; null for
     * null.
     */
    public static String getDateInISODateFormat(Date date) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(ISO_DATE_FORMAT, Locale.US).format(date);
    }
}
