// Stand-in for the Landi reader SDK (com.landicorp.emv.comm.api); not part of the library.
package com.landicorp.emv.comm.api;

import java.util.Random;

/**
 * Bluetooth side of the simulated reader. Opening an unpaired reader raises onPasskey on another
 * thread and waits until the reader is told over the audio jack ("#3") whether the user accepted
 * the passkey; a paired reader echoes every exchange.
 */
public class BluetoothManager extends CommunicationManagerBase {

    public interface PasskeyCallBack {
        void onPasskey(int passkey);
    }

    private static final long PAIRING_TIMEOUT_MS = 60 * 1000;
    private static BluetoothManager manager;
    private static PasskeyCallBack passkeyCallBack;

    static synchronized BluetoothManager getManager() {
        if (manager == null) {
            manager = new BluetoothManager();
        }
        return manager;
    }

    public static void setPasskeyCallback(PasskeyCallBack callBack) {
        passkeyCallBack = callBack;
    }

    /**
     * Returns 1 when no visible reader has that address, 2 when a passkey is needed and nobody
     * listens for it, 3 when the passkey is refused or not confirmed in time, otherwise 0.
     */
    @Override
    public int openDevice(String identifier, CommunicationCallBack callBack, CommunicationMode mode) {
        synchronized (bondLock) {
            if (!btVisible || !READER_MAC.equals(identifier)) {
                return 1;
            }
            if (!bonded) {
                final PasskeyCallBack listener = passkeyCallBack;
                if (listener == null) {
                    return 2;
                }
                final int passkey = 1 + new Random().nextInt(999999);
                pendingPasskey = passkey;
                passkeyAccepted = null;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPasskey(passkey);
                    }
                }, "bt-pairing").start();
                long end = System.currentTimeMillis() + PAIRING_TIMEOUT_MS;
                while (passkeyAccepted == null && System.currentTimeMillis() < end) {
                    try {
                        bondLock.wait(end - System.currentTimeMillis());
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                pendingPasskey = 0;
                bonded = Boolean.TRUE.equals(passkeyAccepted);
                if (!bonded) {
                    return 3;
                }
            }
        }
        return super.openDevice(identifier, callBack, mode);
    }

    @Override
    byte[] answer(byte[] command) {
        return command.clone();
    }
}
