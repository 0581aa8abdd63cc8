/*
 * Hooks into Gson so that IPostProcessingTypeAdapter classes get callbacks once they have been
 * read. For each such type, create builds an adapter that reads the JSON into a tree, lets Gson's
 * ordinary adapter build the object from that tree, and then checks the tree's top-level names
 * against the class's field names. Writing goes straight to the ordinary adapter.
 */
package com.dorvarex.android.sdk.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Gson factory for classes implementing IPostProcessingTypeAdapter: after an object is read it
 * hands over the JSON properties no field took (acceptUnknownProperties) and then calls
 * postProcessDeserialization. Other types are left to Gson.
 */
public class PostProcessingTypeAdapterFactory implements TypeAdapterFactory {
    /**
     * The factory keeps no state, so one shared instance can be registered with any number of Gson
     * builders.
     */
    private static final PostProcessingTypeAdapterFactory instance = new PostProcessingTypeAdapterFactory();

    public static PostProcessingTypeAdapterFactory get() {
        return instance;
    }

    @Override
    public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
        // Returning null tells Gson this factory does not handle the type, so Gson asks its next
        // factory.
        if (!IPostProcessingTypeAdapter.class.isAssignableFrom(type.getRawType())) {
            return null;
        }

        // getDelegateAdapter skips this factory, so the inner adapter is Gson's ordinary one and
        // reading does not loop back into this factory.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
        // The known names are worked out once, when the adapter is created, and are not worked out
        // again on each read.
        final Set<String> knownNames = fieldNames(type.getRawType());

        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                // The whole value is read into a tree first because the reader can be consumed
                // only once, and both the object build and the name check need the same input.
                JsonElement tree = elementAdapter.read(in);
                T result = delegate.fromJsonTree(tree);
                // A JSON null gives a null result, which returns before either callback is made.
                if (result == null) {
                    return null;
                }

                if (tree.isJsonObject()) {
                    HashMap<String, Object> unknown = new HashMap<>();
                    for (Map.Entry<String, JsonElement> entry : ((JsonObject) tree).entrySet()) {
                        // For example, a field amount marked @SerializedName("amt") makes both
                        // "amount" and "amt" known, so neither is passed on as unknown.
                        if (!knownNames.contains(entry.getKey())) {
                            // Each value is turned into Gson's plain Java forms: maps, lists,
                            // strings, numbers or booleans.
                            unknown.put(entry.getKey(), gson.fromJson(entry.getValue(), Object.class));
                        }
                    }
                    if (!unknown.isEmpty()) {
                        ((IPostProcessingTypeAdapter) result).acceptUnknownProperties(unknown);
                    }
                }

                ((IPostProcessingTypeAdapter) result).postProcessDeserialization();
                return result;
            }
        };
    }

    private static Set<String> fieldNames(Class<?> type) {
        Set<String> names = new HashSet<>();
        for (Field field : ObjectTools.getAllFields(type)) {
            // Static fields are skipped. Every other field, including inherited and transient
            // ones, adds its Java name, its serialized name and each of its alternates.
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            names.add(field.getName());
            SerializedName serializedName = field.getAnnotation(SerializedName.class);
            if (serializedName != null) {
                names.add(serializedName.value());
                for (String alternate : serializedName.alternate()) {
                    names.add(alternate);
                }
            }
        }
        return names;
    }
}
