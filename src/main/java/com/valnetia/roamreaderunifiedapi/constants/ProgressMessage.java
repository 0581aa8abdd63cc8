package com.valnetia.roamreaderunifiedapi.constants;

/**
 * Steps reported through DeviceResponseHandler.onProgress while a command is still running.
 */
public enum ProgressMessage {
    WaitingforCardSwipe,
    SwipeDetected
}
