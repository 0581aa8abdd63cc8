package com.elvevo.core.admin;

/**
 * Application level enums to define callback event types
 */
enum EventTypeEnum {

    //SALES
    SALE,

    SALE_RETRIEVED,

    //to notify sale finished
    TRANSACTION_FINISHED,

    //refunds
    REFUND,
    REFUND_RETRIEVED,

    //user messages
    USER_MESSAGES,

    SIGNATURE_REQUIRED,

    //manager
    DEVICE_INIT,
    REQUEST_CARD,

    SELECT_APPLICATION_REQUIRED,

    //errors
    ERROR_SALE,
    ERROR_REFUND,
    ERROR_SETTINGS,
    ERROR_DEVICE_SETTINGS,
    ERROR_UPDATE,
    ERROR_SECURE_CARD,
    ERROR_REVERSAL,
    ERROR_REPORTING,
    /**
     * Queued by AndroidPluginManager under key "error" with a CoreDeviceError when device data is
     * invalid or the device type has no plugin class.
     */
    ERROR_DEVICE,

    //transactions
    LIST_TRANSACTIONS,
    TRANSACTIONS_RETRIEVED,

    //retrieve existing user settings
    RETRIEVE_SETTINGS,

    //Retrieve Terminal Device settings
    RETRIEVE_DEVICE_SETTINGS,

    SETTINGS_RETRIEVED,
    DEVICE_SETTINGS_RETRIEVED,

    //update transaction
    UPDATE_TRANSACTION,

    //save terminal settings
    TERMINAL_UPDATE,

    //initial retrieval of process data
    SETTINGS_RETRIEVED_AND_PARSED,

    PRINT_RECEIPT,

    DEVICE_DISCONNECTED,

    DEVICE_CONNECTED,

    /**
     * After its listeners run, the Controller empties the queue and sends USER_MESSAGES with
     * TRANSACTION_CANCELLED_BY_USER.
     */
    CANCEL_TRANSACTION,

    SELECT_BLUETOOTH_REQUIRED,

    SELECT_SERIAL_REQUIRED,

    DEVICE_CONNECTION_ERROR,

    TRANSACTION_REVERSAL,

    TRANSACTION_REVERSAL_RETRIEVED,

    AUTO_CONFIG_PROGRESS_UPDATE,

    DEVICE_INFO_RETRIEVED,

    SECURE_CARD,

    SECURECARD_RESPONSE,

    REQUEST_AMOUNT,

    UPDATE_TRANSACTION_RETRIEVED,

    OFFLINE_TRANSACTION,

    TERMINAL_OFFLINE,

    GIFT_CARD_DATA_RETRIEVED,

    CLOSE_TRANSACTION_BATCH,

    CLOSE_TRANSACTION_BATCH_RESPONSE,

    REFUND_TRANSACTION_FINISHED,

    BUTTON_PRESS,

    BALANCE_INQUIRY,

    BALANCE_INQUIRY_RETRIEVED,

    REQUEST_PIN,

    REQUEST_EXPIRY_DATE,

    TRANSACTION_REPORT,

    TRANSACTION_REPORT_RETRIEVED,

    LOYALTY_CARD_DATA_RETRIEVED,

    RETRIEVE_TRANSACTION,

    TRANSACTION_RETRIEVED,

    REQUEST_CVV
}
