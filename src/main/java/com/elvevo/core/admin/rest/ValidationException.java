package com.elvevo.core.admin.rest;

/**
 * A request that failed validation before it was sent. RestConnector reports it as
 * VALIDATION_ERROR.
 */
public class ValidationException extends Exception {
    public ValidationException(String message) {
        super(message);
    }
}
