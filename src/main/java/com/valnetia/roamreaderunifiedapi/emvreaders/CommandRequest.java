package com.valnetia.roamreaderunifiedapi.emvreaders;

import android.os.ConditionVariable;

import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One hex command for a Landi reader. Requests run one at a time on a single worker thread, in the
 * order they were executed: the reader is opened when asked, the bytes are exchanged, and the
 * caller's thread is never blocked. The reply, or the reason there is none, goes to the
 * ResponseHandlerAdapter.
 */
final class CommandRequest {
    private static final String TAG = CommandRequest.class.getSimpleName();

    /** Shared by all readers, so commands and the closing of the device never overlap. */
    static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Command command;
    private final String data;
    private final int timeout;
    private final ConditionVariable answered = new ConditionVariable();
    private volatile byte[] reply;
    private volatile ErrorCode errorCode;
    private volatile String errorDetails;

    CommandRequest(Command command, String hexData, int timeout) {
        this.command = command;
        this.data = hexData;
        this.timeout = timeout;
    }

    /**
     * Queues the request. With setupConnection the reader is opened first unless an earlier
     * request already opened it.
     */
    void execute(final boolean setupConnection, final LandiReader reader, final ResponseHandlerAdapter adapter) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                exchange(setupConnection, reader);
                if (reply != null) {
                    adapter.onDeviceResponse(command, reply);
                } else {
                    adapter.onFailure(command, errorCode, errorDetails);
                }
            }
        });
    }

    private void exchange(boolean setupConnection, LandiReader reader) {
        CommunicationManagerBase manager = reader.mCommManager;
        if (manager == null) {
            fail(ErrorCode.ReaderNotInitialized, "reader not initialized");
            return;
        }
        byte[] bytes = hexToBytes(data);
        if (bytes == null) {
            fail(ErrorCode.InvalidParameters, "not a hex command: " + data);
            return;
        }
        if (setupConnection && !reader.isDeviceOpen) {
            int ret = manager.openDevice("", reader.mCommCallBack,
                    CommunicationManagerBase.CommunicationMode.MODE_DUPLEX);
            if (ret != 0) {
                fail(ErrorCode.ReaderGeneralError, "open device failed, ret=" + ret);
                return;
            }
            reader.isDeviceOpen = true;
        }

        List<Byte> list = new ArrayList<Byte>(bytes.length);
        for (byte b : bytes) {
            list.add(b);
        }
        LogUtils.write(TAG, command + " >> " + data);
        reader.currentRequest = this;
        int ret = manager.exchangeData(list, timeout);
        if (ret != 0) {
            fail(ErrorCode.ReaderGeneralError, "exchange failed, ret=" + ret);
        } else if (!answered.block(timeout)) {
            fail(ErrorCode.ReaderTimeout, "no answer in " + timeout + " ms");
        }
        reader.currentRequest = null;
    }

    void onReceive(byte[] data) {
        LogUtils.write(TAG, command + " << " + bytesToHex(data));
        reply = data;
        answered.open();
    }

    void onTimeout() {
        fail(ErrorCode.ReaderTimeout, "reader timeout");
        answered.open();
    }

    void onError(int code, String message) {
        fail(ErrorCode.ReaderGeneralError, "error " + code + ": " + message);
        answered.open();
    }

    /**
     * Ends a request still waiting for its answer, as if the reader had been interrupted.
     */
    void cancel() {
        fail(ErrorCode.ReaderInterrupted, "cancelled");
        answered.open();
    }

    private void fail(ErrorCode code, String details) {
        if (reply == null && errorCode == null) {
            errorCode = code;
            errorDetails = details;
        }
    }

    /**
     * Returns null when the text is not an even number of hex digits.
     */
    static byte[] hexToBytes(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }
}
