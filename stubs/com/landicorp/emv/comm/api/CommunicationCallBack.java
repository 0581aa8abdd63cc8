// Stand-in for the Landi reader SDK (com.landicorp.emv.comm.api); not part of the library.
package com.landicorp.emv.comm.api;

public interface CommunicationCallBack {
    void onSendOK();

    void onProgress(byte[] data);

    void onReceive(byte[] data);

    void onTimeout();

    void onError(int code, String message);
}
