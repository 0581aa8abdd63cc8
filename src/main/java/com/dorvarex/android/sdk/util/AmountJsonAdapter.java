package com.dorvarex.android.sdk.util;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Writes an Amount as its plain decimal text at its own scale, with a trailing "%" for a
 * percentage (e.g. "0.000%", "12.50"), and reads that text, or a JSON number, back.
 */
public class AmountJsonAdapter extends TypeAdapter<Amount> {

    @Override
    public void write(JsonWriter out, Amount amount) throws IOException {
        if (amount == null || amount.isNull()) {
            out.nullValue();
            return;
        }
        String text = amount.getValue().toPlainString();
        out.value(amount.isPercentageType() ? text + "%" : text);
    }

    @Override
    public Amount read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // nextString also returns the text of a number token.
        return new Amount(in.nextString());
    }
}
