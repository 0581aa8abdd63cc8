/*
 * Lets Gson store a value under a declared interface or abstract type by recording its runtime
 * class beside its data, so reading it back needs no knowledge of which implementation was
 * written.
 */
package com.dorvarex.android.sdk.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Gson adapter for values held through an interface or abstract type (GatewayResponse, Endpoint).
 * It writes {"className": concrete class name, "data": the object's own JSON} and reads the
 * object back as that class.
 */
public class AbstractClassTypeAdapter implements JsonSerializer<Object>, JsonDeserializer<Object> {
    private static final String CLASS_NAME = "className";
    private static final String DATA = "data";

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject wrapper = new JsonObject();
        wrapper.addProperty(CLASS_NAME, src.getClass().getName());
        // Serializing with the runtime class, not typeOfSrc, writes the concrete object's own
        // fields.
        wrapper.add(DATA, context.serialize(src, src.getClass()));
        return wrapper;
    }

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Input not in the wrapper shape, such as an object written without this adapter, is
        // rejected rather than guessed at.
        if (!json.isJsonObject() || !json.getAsJsonObject().has(CLASS_NAME)) {
            throw new JsonParseException("No " + CLASS_NAME + " in " + json);
        }
        JsonObject wrapper = json.getAsJsonObject();
        String className = wrapper.get(CLASS_NAME).getAsString();
        try {
            // The class is looked up by its stored name, so renaming or moving a concrete class
            // leaves JSON written earlier unreadable, and that surfaces as the JsonParseException
            // below.
            return context.deserialize(wrapper.get(DATA), Class.forName(className));
        } catch (ClassNotFoundException ex) {
            throw new JsonParseException("Unknown class " + className, ex);
        }
    }
}
