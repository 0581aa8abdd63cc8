package com.dorvarex.android.sdk.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Helpers for transactions and their stored form.
 */
public class TransactionUtility {
    private static final String[] DATE_FORMATS = {
            DateUtils.ISO_DATE_FORMAT,
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ss",
            DateUtils.DEFAULT_DATE_FORMAT
    };

    /**
     * A new unique id for a transaction.
     */
    public static String getNewTransactionID() {
        return UUID.randomUUID().toString();
    }

    /**
     * The object's instance fields (its own and inherited; not static or transient) as
     * {name, value text} pairs. The value text is String.valueOf of the value, or null when the
     * field is null.
     */
    public static String[][] serialize(Object object) {
        List<String[]> items = new ArrayList<>();
        for (Field field : ObjectTools.getAllFields(object.getClass())) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = field.get(object);
                items.add(new String[] {field.getName(), value == null ? null : String.valueOf(value)});
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return items.toArray(new String[items.size()][]);
    }

    /**
     * Parses ISO 8601 text (with or without milliseconds and offset) or the SDK's default date
     * format. Returns null when no format fits.
     */
    public static Date stringDateToDateObject(String date) {
        if (date == null) {
            return null;
        }
        for (String format : DATE_FORMATS) {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
            sdf.setLenient(false);
            try {
                return sdf.parse(date.trim());
            } catch (ParseException ignored) {
                // try the next format
            }
        }
        return null;
    }
}
