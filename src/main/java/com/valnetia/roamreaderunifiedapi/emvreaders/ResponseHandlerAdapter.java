/*
 * Splits each reader reply into its data and the trailing two-byte status word, builds a
 * Parameter-keyed answer map and posts it to the DeviceResponseHandler on the main looper.
 * onDeviceResponse handles replies that arrived, and onFailure reports errors that come without a
 * usable reply. Both paths end in post, which drops the map when no handler was given.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import android.os.Handler;
import android.os.Looper;

import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * Turns a Landi reader reply into the answer map and hands it to the DeviceResponseHandler on the
 * UI thread. A reply is its data followed by a two-byte status word: 9000 is success; 6700 (wrong
 * length) and 6A80 (wrong data) mean the command's parameters were refused, 6D00 (unknown
 * instruction) that the reader has no such command.
 */
class ResponseHandlerAdapter {
    private final DeviceResponseHandler handler;

    ResponseHandlerAdapter(DeviceResponseHandler handler) {
        this.handler = handler;
    }

    void onDeviceResponse(Command command, byte[] reply) {
        // Fewer than two bytes cannot hold a status word, so the reply is reported as a general
        // reader error instead of being parsed.
        if (reply.length < 2) {
            onFailure(command, ErrorCode.ReaderGeneralError, "reply too short");
            return;
        }
        // The last two bytes become four uppercase hex digits; for example, 0x6A then 0x80 gives
        // "6A80". The & 0xFF stops negative bytes sign-extending, so 0x90 prints as "90", not
        // "FFFFFF90".
        String statusWord = String.format("%02X%02X", reply[reply.length - 2] & 0xFF, reply[reply.length - 1] & 0xFF);
        // A reply of exactly two bytes leaves empty data, so a success then carries only Command
        // and ResponseCode.
        byte[] data = Arrays.copyOf(reply, reply.length - 2);
        Map<Parameter, Object> response = new EnumMap<Parameter, Object>(Parameter.class);
        response.put(Parameter.Command, command);
        if ("9000".equals(statusWord)) {
            response.put(Parameter.ResponseCode, ResponseCode.Success);
            if (data.length > 0) {
                // ReadVersion data is read as ASCII text, RetrieveKSN data as hex under KSN, and
                // any other command's data as hex under ResponseData.
                if (command == Command.ReadVersion) {
                    response.put(Parameter.ReaderVersion, new String(data, StandardCharsets.US_ASCII));
                } else if (command == Command.RetrieveKSN) {
                    response.put(Parameter.KSN, CommandRequest.bytesToHex(data));
                } else {
                    response.put(Parameter.ResponseData, CommandRequest.bytesToHex(data));
                }
            }
        } else {
            response.put(Parameter.ResponseCode, ResponseCode.Error);
            ErrorCode code;
            // Status words outside these three, such as "6985", fall to ReaderGeneralError, and
            // the raw word stays in ErrorDetails.
            if ("6700".equals(statusWord) || "6A80".equals(statusWord)) {
                code = ErrorCode.InvalidParameters;
            } else if ("6D00".equals(statusWord)) {
                code = ErrorCode.NOT_SUPPORTED_BY_READER;
            } else {
                code = ErrorCode.ReaderGeneralError;
            }
            response.put(Parameter.ErrorCode, code);
            response.put(Parameter.ErrorDetails, "status word " + statusWord);
        }
        post(response);
    }

    void onFailure(Command command, ErrorCode code, String details) {
        Map<Parameter, Object> response = new EnumMap<Parameter, Object>(Parameter.class);
        response.put(Parameter.Command, command);
        response.put(Parameter.ResponseCode, ResponseCode.Error);
        response.put(Parameter.ErrorCode, code);
        if (details != null) {
            response.put(Parameter.ErrorDetails, details);
        }
        post(response);
    }

    private void post(final Map<Parameter, Object> response) {
        if (handler == null) {
            return;
        }
        // A Handler on the main looper runs onResponse on the UI thread, whatever thread delivered
        // the reply.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onResponse(response);
            }
        });
    }
}
