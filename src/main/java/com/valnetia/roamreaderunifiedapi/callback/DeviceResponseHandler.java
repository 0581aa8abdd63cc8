package com.valnetia.roamreaderunifiedapi.callback;

import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;

import java.util.Map;

/**
 * Receives the answer to one reader command. The map always holds Parameter.Command and
 * Parameter.ResponseCode; an error also holds Parameter.ErrorCode.
 */
public interface DeviceResponseHandler {

    void onResponse(Map<Parameter, Object> data);

    void onProgress(ProgressMessage message, String additionalMessage);
}
