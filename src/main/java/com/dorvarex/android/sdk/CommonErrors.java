/*
 * Holds a shared catalogue of ready-made MeaningfulError values for common SDK failures. Top-level
 * fields cover cloud, transaction, network, authentication, receipt and tip cases, and the nested
 * Devices class covers card-reader connection cases. Each value is built once, during static
 * initialization, from string resources that Res reads through SDKManager.getAppResources().
 * Because of that order, the resources must be available before code first touches CommonErrors or
 * CommonErrors.Devices. The text then stays in whatever language those resources returned at that
 * moment. Callers share the same instances rather than getting a fresh error per failure.
 */
package com.dorvarex.android.sdk;

/**
 * Declared abstract with only static members, so it serves as a namespace and is never
 * instantiated. The fields are public and not final, so any code can replace an entry, and every
 * later reader sees the replacement.
 */
public abstract class CommonErrors {

    /**
     * Most entries use the three-argument MeaningfulError constructor, passing the same headline
     * resource twice and then a separate resource ending in _detail. Each getString call is a
     * resource lookup made when the class initializes, not when the error is raised.
     */
    public static MeaningfulError cloudSyncDisabled = new MeaningfulError(Res.getString(R.string.commonErrorMessage_cloudSyncDisabled), Res.getString(R.string.commonErrorMessage_cloudSyncDisabled), Res.getString(R.string.commonErrorMessage_cloudSyncDisabled_detail));
    public static MeaningfulError terminalActivationFailed = new MeaningfulError(Res.getString(R.string.commonErrorMessage_terminalActivationFailed), Res.getString(R.string.commonErrorMessage_terminalActivationFailed), Res.getString(R.string.commonErrorMessage_terminalActivationFailed_detail));
    public static MeaningfulError terminalNotFoundOnCloud = new MeaningfulError(Res.getString(R.string.commonErrorMessage_terminalNotFoundOnCloud), Res.getString(R.string.commonErrorMessage_terminalNotFoundOnCloud), Res.getString(R.string.commonErrorMessage_terminalNotFoundOnCloud_detail));
    public static MeaningfulError noFallbackMethodsAvailable = new MeaningfulError(Res.getString(R.string.commonErrorMessage_noFallbackMethodsAvailable), Res.getString(R.string.commonErrorMessage_noFallbackMethodsAvailable), Res.getString(R.string.commonErrorMessage_noFallbackMethodsAvailable_detail));
    public static MeaningfulError transactionTypeNotSupported = new MeaningfulError(Res.getString(R.string.commonErrorMessage_transactionTypeNotSupported), Res.getString(R.string.commonErrorMessage_transactionTypeNotSupported), Res.getString(R.string.commonErrorMessage_transactionTypeNotSupported_detail));
    public static MeaningfulError paymentMethodNotSupported = new MeaningfulError(Res.getString(R.string.commonErrorMessage_paymentMethodNotSupported), Res.getString(R.string.commonErrorMessage_paymentMethodNotSupported), Res.getString(R.string.commonErrorMessage_paymentMethodNotSupported_detail));
    /**
     * This one-argument form, also used by userCancelled, cloudCancelled and
     * anonymousUserCannotBeAuthenticated, supplies a single resource string and no detail
     * resource.
     */
    public static MeaningfulError timeout = new MeaningfulError(Res.getString(R.string.commonErrorMessage_timeout));
    public static MeaningfulError userCancelled = new MeaningfulError(Res.getString(R.string.commonErrorMessage_user_cancelled));
    public static MeaningfulError cloudCancelled = new MeaningfulError(Res.getString(R.string.commonErrorMessage_cloud_cancelled));
    public static MeaningfulError noInternetConnection = new MeaningfulError(Res.getString(R.string.commonErrorMessage_no_internet_connection), Res.getString(R.string.commonErrorMessage_no_internet_connection), Res.getString(R.string.commonErrorMessage_no_internet_connection_detail));
    public static MeaningfulError serverError = new MeaningfulError(Res.getString(R.string.commonErrorMessage_server_error), Res.getString(R.string.commonErrorMessage_server_error), Res.getString(R.string.commonErrorMessage_server_error_detail));
    /**
     * Unlike its neighbours, gatewayError passes the same gateway_error resource in all three
     * positions, so no separate detail text is attached.
     */
    public static MeaningfulError gatewayError = new MeaningfulError(Res.getString(R.string.commonErrorMessage_gateway_error), Res.getString(R.string.commonErrorMessage_gateway_error), Res.getString(R.string.commonErrorMessage_gateway_error));
    public static MeaningfulError operationInterrupted = new MeaningfulError(Res.getString(R.string.commonErrorMessage_operation_interrupted), Res.getString(R.string.commonErrorMessage_operation_interrupted), Res.getString(R.string.commonErrorMessage_operation_interrupted_detail));
    public static MeaningfulError validationFailed = new MeaningfulError(Res.getString(R.string.commonErrorMessage_failed_validation), Res.getString(R.string.commonErrorMessage_failed_validation), Res.getString(R.string.commonErrorMessage_failed_validation_detail));
    public static MeaningfulError anonymousUserCannotBeAuthenticated = new MeaningfulError(Res.getString(R.string.commonErrorMessage_anonymous_user_cannot_be_authenticated));
    public static MeaningfulError insufficientPermissions = new MeaningfulError(Res.getString(R.string.commonErrorMessage_missingRequiredPermissions), Res.getString(R.string.commonErrorMessage_missingRequiredPermissions), Res.getString(R.string.commonErrorMessage_missingRequiredPermissions_detail));
    public static MeaningfulError userAuthenticationExpired = new MeaningfulError(Res.getString(R.string.commonErrorMessage_userAuthenticationExpired), Res.getString(R.string.commonErrorMessage_userAuthenticationExpired), Res.getString(R.string.commonErrorMessage_userAuthenticationExpired_detail));
    public static MeaningfulError terminalAuthenticationExpired = new MeaningfulError(Res.getString(R.string.commonErrorMessage_terminalAuthenticationExpired), Res.getString(R.string.commonErrorMessage_terminalAuthenticationExpired), Res.getString(R.string.commonErrorMessage_terminalAuthenticationExpired_detail));
    public static MeaningfulError inactivityTimeout = new MeaningfulError(Res.getString(R.string.commonErrorMessage_inactivityTimeout), Res.getString(R.string.commonErrorMessage_inactivityTimeout), Res.getString(R.string.commonErrorMessage_inactivityTimeout_detail));
    public static MeaningfulError receiptSendFailed = new MeaningfulError(Res.getString(R.string.commonErrorMessage_receiptSendFailed), Res.getString(R.string.commonErrorMessage_receiptSendFailed), Res.getString(R.string.commonErrorMessage_receiptSendFailed_detail));
    public static MeaningfulError receiptSendNotSupported = new MeaningfulError(Res.getString(R.string.commonErrorMessage_receiptSendNotSupported), Res.getString(R.string.commonErrorMessage_receiptSendNotSupported), Res.getString(R.string.commonErrorMessage_receiptSendNotSupported_detail));
    /**
     * Both tip entries draw on coreError_ resources instead of commonErrorMessage_ ones. They
     * share the TRANSACTION_UPDATE_ERROR headline in the first two positions and differ only in
     * the last string: TIP_ALREADY_PROVIDED_detail here and SUBTOTAL_NOT_PROVIDED in the entry
     * below.
     */
    public static MeaningfulError tipAdjustmentFailed = new MeaningfulError(Res.getString(R.string.coreError_TRANSACTION_UPDATE_ERROR), Res.getString(R.string.coreError_TRANSACTION_UPDATE_ERROR), Res.getString(R.string.coreError_TIP_ALREADY_PROVIDED_detail));
    public static MeaningfulError tipAdjustmentInPercentNeedsSubtotal = new MeaningfulError(Res.getString(R.string.coreError_TRANSACTION_UPDATE_ERROR), Res.getString(R.string.coreError_TRANSACTION_UPDATE_ERROR), Res.getString(R.string.coreError_SUBTOTAL_NOT_PROVIDED));

    /**
     * Small wrapper that both the top-level fields and Devices use to turn a resource id into
     * text, so the source of resources is set in one place.
     */
    public static class Res {
        /**
         * Delegates on every call to the Resources object returned by
         * SDKManager.getAppResources(). An id missing from those resources makes the Android
         * lookup throw, and here that would happen during static initialization, leaving the class
         * being loaded unusable for every later access.
         */
        public static String getString(int resId) { return SDKManager.getAppResources().getString(resId); }
    }

    /**
     * Nested static class for card-reader and device connection errors. It is initialized
     * separately, on its own first access, so its strings may be resolved later than the top-level
     * ones and are never loaded by code that only reads CommonErrors fields.
     */
    public static class Devices {
        /**
         * Device entries follow the three-argument pattern throughout, each pairing a headline
         * resource with its _detail counterpart and spelling out CommonErrors.Res in full.
         */
        public static MeaningfulError cardReaderMisconfigured = new MeaningfulError(CommonErrors.Res.getString(R.string.commonErrorMessage_cardReaderMisconfigured), CommonErrors.Res.getString(R.string.commonErrorMessage_cardReaderMisconfigured), CommonErrors.Res.getString(R.string.commonErrorMessage_cardReaderMisconfigured_detail));
        public static MeaningfulError cardReaderDoesNotSupportPinEntry = new MeaningfulError(CommonErrors.Res.getString(R.string.commonErrorMessage_cardReaderDoesNotSupportPinEntry), CommonErrors.Res.getString(R.string.commonErrorMessage_cardReaderDoesNotSupportPinEntry), CommonErrors.Res.getString(R.string.commonErrorMessage_cardReaderDoesNotSupportPinEntry_detail));
        /**
         * The field and its resource ids both spell Unsuppported with three p's, so references
         * must use that exact spelling.
         */
        public static MeaningfulError attemptToConnectToUnsuppportedDevice = new MeaningfulError(CommonErrors.Res.getString(R.string.commonErrorMessage_attemptToConnectToUnsuppportedDevice), CommonErrors.Res.getString(R.string.commonErrorMessage_attemptToConnectToUnsuppportedDevice), CommonErrors.Res.getString(R.string.commonErrorMessage_attemptToConnectToUnsuppportedDevice_detail));
        public static MeaningfulError deviceDisconnectedInMiddleOfAction = new MeaningfulError(CommonErrors.Res.getString(R.string.commonErrorMessage_deviceDisconnectedInMiddleOfAction), CommonErrors.Res.getString(R.string.commonErrorMessage_deviceDisconnectedInMiddleOfAction), CommonErrors.Res.getString(R.string.commonErrorMessage_deviceDisconnectedInMiddleOfAction_detail));
        public static MeaningfulError noDeviceFound = new MeaningfulError(CommonErrors.Res.getString(R.string.commonErrorMessage_noDeviceFound), CommonErrors.Res.getString(R.string.commonErrorMessage_noDeviceFound), CommonErrors.Res.getString(R.string.commonErrorMessage_noDeviceFound_detail));
        public static MeaningfulError unplugReaderBeforeCallingDisconnectAudioJack = new MeaningfulError(CommonErrors.Res.getString(R.string.commonErrorMessage_unplugReaderBeforeCallingDisconnectAudioJack), CommonErrors.Res.getString(R.string.commonErrorMessage_unplugReaderBeforeCallingDisconnectAudioJack), CommonErrors.Res.getString(R.string.commonErrorMessage_unplugReaderBeforeCallingDisconnectAudioJack_detail));
        /**
         * The field name says NotSupported while its resource ids say NotSuppported, so searching
         * for one spelling will not find the other.
         */
        public static MeaningfulError cardReaderConnectionMethodNotSupported = new MeaningfulError(CommonErrors.Res.getString(R.string.commonErrorMessage_cardReaderConnectionMethodNotSuppported), CommonErrors.Res.getString(R.string.commonErrorMessage_cardReaderConnectionMethodNotSuppported), CommonErrors.Res.getString(R.string.commonErrorMessage_cardReaderConnectionMethodNotSuppported_detail));
        public static MeaningfulError anotherCardReaderAlreadyConnected = new MeaningfulError(CommonErrors.Res.getString(R.string.commonErrorMessage_anotherCardReaderAlreadyConnected), CommonErrors.Res.getString(R.string.commonErrorMessage_anotherCardReaderAlreadyConnected), CommonErrors.Res.getString(R.string.commonErrorMessage_anotherCardReaderAlreadyConnected_detail));
        public static MeaningfulError audiojackCardReaderAlreadyConnected = new MeaningfulError(CommonErrors.Res.getString(R.string.commonErrorMessage_audiojackCardReaderAlreadyConnected), CommonErrors.Res.getString(R.string.commonErrorMessage_audiojackCardReaderAlreadyConnected), CommonErrors.Res.getString(R.string.commonErrorMessage_audiojackCardReaderAlreadyConnected_detail));
        public static MeaningfulError bluetoothCardReaderAlreadyConnected = new MeaningfulError(CommonErrors.Res.getString(R.string.commonErrorMessage_bluetoothCardReaderAlreadyConnected), CommonErrors.Res.getString(R.string.commonErrorMessage_bluetoothCardReaderAlreadyConnected), CommonErrors.Res.getString(R.string.commonErrorMessage_bluetoothCardReaderAlreadyConnected_detail));
        public static MeaningfulError connectionAlreadyUnderway = new MeaningfulError(CommonErrors.Res.getString(R.string.commonErrorMessage_connectionAlreadyUnderway), CommonErrors.Res.getString(R.string.commonErrorMessage_connectionAlreadyUnderway), CommonErrors.Res.getString(R.string.commonErrorMessage_connectionAlreadyUnderway_detail));
    }
}
