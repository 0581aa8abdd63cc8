package com.elvevo.core.common;

import com.elvevo.core.common.enums.CoreError;

/**
 * Raised by the REST layer. It carries the CoreError for the caller and the name of the
 * EventTypeEnum error event (e.g. "ERROR_SALE") on which the error is reported.
 */
public class CoreException extends Exception {

    private final CoreError error;
    private final String eventType;

    public CoreException(CoreError error, String message, String eventType) {
        super(message);
        this.error = error;
        this.eventType = eventType;
    }

    public CoreError getError() {
        return error;
    }

    public String getEventType() {
        return eventType;
    }
}
