/*
 * Lists the transaction steps a log entry can be tagged with, each paired with a fixed text.
 */
package com.dorvarex.android.sdk.logging;

/**
 * The step of a transaction a log entry belongs to; its value goes into the entry's "descriptor".
 */
public enum TransactionSequenceState {
    /**
     * Each value is the constant name in lower case; getValue returns this text, not name(), so a
     * renamed constant keeps its old text unless the value is changed too.
     */
    TRANSACTION_PROCESSING_STARTED("transaction_processing_started"),
    TRANSACTION_ERROR_OR_CANCELLATION("transaction_error_or_cancellation"),
    ENDPOINT_AUTHENTICATION_REQUEST("endpoint_authentication_request"),
    ENDPOINT_AUTHENTICATION_RESPONSE("endpoint_authentication_response"),
    ENDPOINT_SUBMIT_TRANSACTION_REQUEST("endpoint_submit_transaction_request"),
    ENDPOINT_SUBMIT_TRANSACTION_RESPONSE("endpoint_submit_transaction_response"),
    READER_EVENT("reader_event"),
    READER_ERROR_OR_CANCELLATION("reader_error_or_cancellation"),
    READER_TRANSACTION_RESULT("reader_transaction_result"),
    CLOUD_TRANSACTION_MESSAGE_RECEIVED("cloud_transaction_message_received"),
    CLOUD_TRANSACTION_MESSAGE_UPDATE("cloud_transaction_message_update"),
    CLOUD_TRANSACTION_UPDATE("cloud_transaction_update");

    private final String value;

    TransactionSequenceState(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
