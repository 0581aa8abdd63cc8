package com.elvevo.core.common;

import com.google.gson.Gson;

/**
 * Base of the request and response objects. getAsJsonObject gives the JSON text of the fields of
 * the subclass; transient fields are left out.
 */
public class ResponseJson {

    public ResponseJson() {
    }

    public String getAsJsonObject() {
        return new Gson().toJson(this);
    }
}
