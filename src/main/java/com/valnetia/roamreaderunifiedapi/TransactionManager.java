package com.valnetia.roamreaderunifiedapi;

import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;

import java.util.Map;

/**
 * Card reading and the commands sent while a transaction runs. Every result, success or error,
 * reaches the given DeviceResponseHandler as a map keyed by Parameter.
 */
public interface TransactionManager {

    void waitForMagneticCardSwipe(DeviceResponseHandler handler);

    void stopWaitingForMagneticCardSwipe();

    void cancelLastCommand();

    void sendCommand(Map<Parameter, Object> command, DeviceResponseHandler handler);

    void sendRawcommand(String command, DeviceResponseHandler handler);

    void retrieveKSN(DeviceResponseHandler handler);

    void loadSessionKey(Integer paddingOct, String PMKOne, String PMKTwo, String PMKThree,
                        String ksn, String trackData, DeviceResponseHandler handler);
}
