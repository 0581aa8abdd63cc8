package com.elvevo.core.common.contracts;

/**
 * Receives every group of callbacks of the SDK.
 */
public interface CoreAPIListener extends CoreAPIDeviceListener, CoreAPIReportingListener, CoreAPISaleListener,
        CoreAPISecureCardListener, CoreAPISettingsListener, CoreAPIRefundListener, CoreAPIReversalListener,
        CoreAPIUpdateListener, CoreAPIMessageListener {
}
