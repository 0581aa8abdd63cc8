package com.dorvarex.android.sdk.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Deep copies through Java serialization, so the object and everything it holds must be
 * Serializable.
 */
public class DeepCopy {

    /**
     * Returns an independent copy of the object graph. A graph that cannot be serialized throws
     * IllegalArgumentException.
     */
    public static Object copy(Object original) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(original);
            out.flush();
            out.close();

            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            return in.readObject();
        } catch (Exception ex) {
            throw new IllegalArgumentException("Cannot copy " + (original == null ? null : original.getClass().getName()), ex);
        }
    }
}
