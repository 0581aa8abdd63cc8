// Stand-in for the Landi reader SDK (com.landicorp.emv.comm.api); not part of the library.
package com.landicorp.emv.comm.api;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.List;

/**
 * One simulated Landi reader: on the audio jack it answers FF81 commands and the "#1".."#3"
 * Bluetooth pairing helpers; over Bluetooth it becomes visible after "#1", pairs with a passkey
 * that the user confirms through "#3", and echoes what it receives. Callbacks arrive on the
 * reader's own Looper thread, a little after the call, as from a real device.
 */
public abstract class CommunicationManagerBase {

    public enum DeviceCommunicationChannel {
        BLUETOOTH,
        AUDIOJACK
    }

    public enum CommunicationMode {
        MODE_DUPLEX
    }

    public interface DeviceSearchListener {
        void discoverOneDevice(DeviceInfo deviceInfo);

        void discoverComplete();
    }

    static final String READER_MAC = "00:1D:FA:3C:5E:71";
    static final String READER_NAME = "RP450c-3C5E71";
    static final long LINK_DELAY_MS = 20;

    private static HandlerThread readerThread;
    private static Handler readerHandler;
    private static volatile boolean searching;

    // Bluetooth state of the simulated reader, shared by its audio jack and Bluetooth sides.
    static final Object bondLock = new Object();
    static boolean btVisible;
    static boolean bonded;
    static int pendingPasskey;
    static Boolean passkeyAccepted;

    CommunicationCallBack callBack;
    boolean open;

    static synchronized Handler readerHandler() {
        if (readerHandler == null) {
            readerThread = new HandlerThread("landi-reader");
            readerThread.start();
            readerHandler = new Handler(readerThread.getLooper());
        }
        return readerHandler;
    }

    public static String getLibVersion() {
        return "2.3.0-standin";
    }

    public static CommunicationManagerBase getInstance(DeviceCommunicationChannel channel, Context context) {
        if (channel == DeviceCommunicationChannel.BLUETOOTH) {
            return BluetoothManager.getManager();
        }
        return AudioJackManager.getInstance(context);
    }

    /**
     * Reports a phone nearby and, when it was made visible, the reader; then completes. Returns 0.
     */
    public static int searchDevices(final DeviceSearchListener listener, boolean scanClassic, boolean scanLe,
                                    int timeoutMs, Context context) {
        searching = true;
        final boolean readerVisible;
        synchronized (bondLock) {
            readerVisible = btVisible;
        }
        readerHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (searching) {
                    listener.discoverOneDevice(new DeviceInfo("Phone", "5C:F3:70:11:22:33"));
                }
                if (searching && readerVisible) {
                    listener.discoverOneDevice(new DeviceInfo(READER_NAME, READER_MAC));
                }
                if (searching) {
                    searching = false;
                    listener.discoverComplete();
                }
            }
        }, 10 * LINK_DELAY_MS);
        return 0;
    }

    public static void stopSearchDevices() {
        searching = false;
    }

    public int openDevice(String identifier, CommunicationCallBack callBack, CommunicationMode mode) {
        if (callBack == null) {
            return -1;
        }
        this.callBack = callBack;
        open = true;
        return 0;
    }

    /**
     * Sends the bytes; the answer computed by the reader comes back through onSendOK and
     * onReceive, or onTimeout when the reader does not answer. Returns -2 when the device is not
     * open.
     */
    public int exchangeData(List<Byte> data, final int timeoutMs) {
        final CommunicationCallBack cb = callBack;
        if (!open || cb == null) {
            return -2;
        }
        final byte[] command = new byte[data.size()];
        for (int i = 0; i < command.length; i++) {
            command[i] = data.get(i);
        }
        readerHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cb.onSendOK();
                final byte[] reply = answer(command);
                if (reply == null) {
                    readerHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cb.onTimeout();
                        }
                    }, timeoutMs);
                } else {
                    cb.onReceive(reply);
                }
            }
        }, LINK_DELAY_MS);
        return 0;
    }

    public void closeResource() {
        open = false;
        callBack = null;
    }

    /** The reader's answer to the bytes, or null when it does not answer. */
    abstract byte[] answer(byte[] command);
}
