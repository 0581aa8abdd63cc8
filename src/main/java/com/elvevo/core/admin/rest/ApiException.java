/*
 * Checked exception whose message is an HTTP error body.
 */
package com.elvevo.core.admin.rest;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
