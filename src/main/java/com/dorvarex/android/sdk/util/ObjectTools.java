package com.dorvarex.android.sdk.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reflection helpers.
 */
public class ObjectTools {
    private static final Set<Class<?>> WRAPPER_TYPES = new HashSet<Class<?>>(Arrays.asList(
            Boolean.class, Character.class, Byte.class, Short.class, Integer.class, Long.class,
            Float.class, Double.class, Void.class, String.class));

    /**
     * The declared fields of the class and of all its superclasses, the class's own first.
     * Static and synthetic fields are included; callers skip what they don't want.
     */
    public static List<Field> getAllFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            fields.addAll(Arrays.asList(c.getDeclaredFields()));
        }
        return fields;
    }

    /**
     * True for the boxed primitive types and String, which print as plain text.
     */
    public static boolean isWrapperType(Class<?> type) {
        return WRAPPER_TYPES.contains(type);
    }
}
