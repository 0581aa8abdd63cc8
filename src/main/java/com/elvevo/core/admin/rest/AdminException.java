/*
 * Checked exception holding either a JSON error object or a wrapped cause.
 */
package com.elvevo.core.admin.rest;

import com.google.gson.JsonObject;

class AdminException extends Exception {
    private JsonObject jsonError;

    public AdminException(JsonObject json) {
        jsonError = json;
    }

    public AdminException(Throwable t) {
        super(t);
    }

    public JsonObject getJson() {
        return jsonError;
    }
}
