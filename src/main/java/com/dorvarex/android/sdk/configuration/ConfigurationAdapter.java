/*
 * A Gson adapter that streams a Configuration's underlying JSON tree rather than reflecting over
 * its fields, so configuration JSON round-trips unchanged.
 */
package com.dorvarex.android.sdk.configuration;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gson writes a Configuration as its underlying JSON tree and reads it back into a new
 * Configuration around that tree.
 */
public class ConfigurationAdapter extends TypeAdapter<Configuration> {

    @Override
    public void write(JsonWriter out, Configuration configuration) throws IOException {
        if (configuration == null) {
            out.nullValue();
            return;
        }
        Streams.write(configuration.underlying, out);
    }

    @Override
    public Configuration read(JsonReader in) throws IOException {
        // The null token must be consumed with nextNull before returning, or the reader stays on
        // it and the enclosing object fails to parse.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        JsonElement tree = Streams.parse(in);
        // Non-object input yields an empty Configuration instead of an error; for example,
        // "configuration": 5 reads as {}.
        return new Configuration(tree.isJsonObject() ? tree.getAsJsonObject() : new JsonObject());
    }
}
