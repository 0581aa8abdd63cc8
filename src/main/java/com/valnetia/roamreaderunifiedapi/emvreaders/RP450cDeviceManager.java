/*
 * Pairs an RP450c reader's Bluetooth link with help from its audio-jack channel, and reports the
 * outcome to an AudioJackPairingListener on the main thread. requestPairing starts a PairingTask
 * in the background. The task sends "#1" over audio to learn the reader's Bluetooth address and
 * name, scans for a device with both, opens a duplex Bluetooth link and echoes 512 bytes over it.
 * If the Bluetooth stack asks for a passkey while the link opens, onPasskey starts a second
 * thread. That thread sends "#2" over audio, shows the reader's digits and the passkey through the
 * listener, waits up to 30 seconds for confirmPairing, then sends "#3" with the answer.
 * pairingListener, passkeyConfirmCondition and passkeyMatched are shared between the caller, the
 * task and that thread.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import android.os.AsyncTask;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;

import com.landicorp.emv.comm.api.BluetoothManager;
import com.landicorp.emv.comm.api.CommunicationCallBack;
import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.landicorp.emv.comm.api.DeviceInfo;
import com.valnetia.roamreaderunifiedapi.BaseDeviceManager;
import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.DisplayControl;
import com.valnetia.roamreaderunifiedapi.KeyPadControl;
import com.valnetia.roamreaderunifiedapi.callback.AudioJackPairingListener;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class RP450cDeviceManager extends BaseDeviceManager {
    private static final String TAG = RP450cDeviceManager.class.getSimpleName();
    /**
     * Lazily created single instance handed out by getInstance.
     */
    private static DeviceManager instance = null;

    /**
     * Progress of the Bluetooth echo check: the link callbacks set it, and verifyExchangeData
     * reads it once its wait ends.
     */
    private enum PairState{
        BEGIN,
        SEND_OK,
        RECEIVE_DATA,
        COMPARE_OK,
        COMPARE_FAIL,
        TIMEOUT,
        ERROR
    };

    /**
     * Creates the manager on the first call and returns that same object on every later call.
     */
    public static DeviceManager getInstance() {
        if (instance == null) {
            instance = new RP450cDeviceManager();
        }

        return instance;
    }

    private RP450cDeviceManager()
    {
    }

    @Override
    public DeviceType getType() {
        return DeviceType.RP450c;
    }


    /**
     * Listener of the pairing in progress. While it is non-null, requestPairing ignores new
     * requests; the success and failure runnables set it back to null after notifying it.
     */
    private AudioJackPairingListener pairingListener;
    /**
     * Created per request and used as the "pairing active" marker. The audio thread blocks on it
     * until confirmPairing opens it, and clears it to null when it finishes.
     */
    private ConditionVariable passkeyConfirmCondition;
    /**
     * User's answer written by confirmPairing and read by the audio thread after its wait; a
     * timeout there forces it to false.
     */
    private boolean passkeyMatched;

    @Override
    public void requestPairing(AudioJackPairingListener listener) {
        // A second request while one is active is dropped, and its listener is never called.
        if (pairingListener != null) {
            return;
        }

        pairingListener = listener;

        // Needs a context for the communication managers and no earlier pairing still holding the
        // condition; otherwise the new listener only gets onPairFailed, one second later.
        if (context != null && passkeyConfirmCondition == null) {
            passkeyConfirmCondition = new ConditionVariable();
            PairingTask task = new PairingTask();
            task.executeTask();
        }
        else {
            notifyPairFailed();
        }
    }

    @Override
    public void confirmPairing(Boolean result) {
        // With no pairing waiting for an answer, the result is discarded and the stored answer
        // reset to false.
        if (passkeyConfirmCondition != null) {
            passkeyMatched = result.booleanValue();
            passkeyConfirmCondition.open();
        }
        else {
            passkeyMatched = false;
        }

    }

    /**
     * Posts to the main looper with a one-second delay. The listener is read when the runnable
     * runs, not when it is posted, and is cleared afterwards so a new request is accepted.
     */
    private void notifyPairSucceeded() {
        (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
            @Override
            public void run()
            {
                pairingListener.onPairSucceeded();
                pairingListener = null;
            }
        }, 1000);
    }

    private void notifyPairFailed() {
        (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
            @Override
            public void run()
            {
                pairingListener.onPairFailed();
                pairingListener = null;
            }
        }, 1000);
    }

    /**
     * Unlike the success and failure notices, this keeps the listener, because the flow continues
     * after the user answers.
     */
    private void notifyPairConfirmation(final String content, final String passkey) {
        (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
            @Override
            public void run()
            {
                pairingListener.onPairConfirmation(content, passkey);
            }
        }, 1000);
    }


    /**
     * This reader gives callers no display control.
     */
    @Override
    public DisplayControl getDisplayControl()
    {
        return null;
    }

    /**
     * This reader gives callers no keypad control.
     */
    @Override
    public KeyPadControl getKeypadControl()
    {
        return null;
    }

    /**
     * MAC address prefix this device type reports to the base manager.
     */
    @Override
    protected String getMacAddressPrefix()
    {
        return "00:1D:FA";
    }

    /**
     * Background pairing worker. It also serves as the Bluetooth passkey callback and as the
     * link's communication callback, so its fields are written both from its own thread and from
     * the library's callback threads.
     */
    private class PairingTask extends AsyncTask<Void,Void,Void>
            implements BluetoothManager.PasskeyCallBack, CommunicationCallBack {
        /**
         * Size of the echo payload; onReceive fails any reply shorter than this.
         */
        private final int dataLength = 512;
        private CommunicationManagerBase communicationManager = null;
        /**
         * Initial values; setBtVisible overwrites both from the reader's audio reply before
         * searchTargetDevice compares against them.
         */
        private String btMacAddress = "8C:DE:52:6A:61:5E";
        private String btName = "M35-111111";
        private boolean btNameMatched = false;
        private ConditionVariable searchCondition = null;
        /**
         * Stays 0 until onPasskey runs; doInBackground and openBluetooth read 0 as "no passkey
         * step has started".
         */
        private int passkey = 0;
        private String receivedData = "";
        private String passkeyText = "";

        /**
         * From API 11 this uses the thread pool, so the task does not queue behind other
         * AsyncTasks on the default serial executor.
         */
        protected void executeTask()
        {
            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB) {
                this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else {
                super.execute();
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            int ret;

            // The loop body runs once. Each break skips the remaining steps, and ret keeps the
            // nonzero code of the step that stopped it.
            for (;;){
                ret = setBtVisible();
                if (0!=ret){
                    break;
                }
                ret = searchTargetDevice();
                if (0 != ret) {
                    break;
                }

                ret = openBluetooth();
                if (0 != ret) {
                    break;
                }

                // Once the link is open, the echo check runs and the link is then closed.
                verifyExchangeData();
                closeBluetooth();
                break;
            }

            // A step failed before the audio confirmation thread started (passkey still 0), so
            // nobody else reports the end: fail the pairing and let a new request start.
            if (0 != ret && passkey == 0) {
                passkeyConfirmCondition = null;
                notifyPairFailed();
            }

            return null;
        }

        /**
         * The 512 bytes most recently sent by verifyExchangeData, compared byte by byte in
         * onReceive.
         */
        private List<Byte> sendData = new ArrayList<Byte>();
        /**
         * Opened by onReceive, onTimeout or onError to wake verifyExchangeData.
         */
        private ConditionVariable exchangeCondition = null;

        @Override
        public void onSendOK() {
            LogUtils.write(TAG, "onSendOK");
            state = PairState.SEND_OK;
        }

        @Override
        public void onProgress(byte[] arg0) {
            LogUtils.write(TAG, "onProgress");
        }

        /**
         * Only the first 512 bytes are compared, and extra bytes are ignored. For example, a
         * mismatch at index 10 stops the loop with i = 10, giving COMPARE_FAIL; i reaches 512 only
         * when every byte matches.
         */
        @Override
        public void onReceive(byte[] data) {
            LogUtils.write(TAG, "onReceive");
            state = PairState.RECEIVE_DATA;

            if (data.length < dataLength){
                state = PairState.COMPARE_FAIL;
                LogUtils.write(TAG, "onReceive--data.length<SEND_DATA_LEN");
                exchangeCondition.open();
                return;
            }

            int i =0;
            for (i =0; i < dataLength;i++){
                if (data[i] != sendData.get(i).byteValue()){
                    break;
                }
            }

            if (i == dataLength){
                state = PairState.COMPARE_OK;
                LogUtils.write(TAG, "onReceive--COMPARE_OK");
            }
            else{
                state = PairState.COMPARE_FAIL;
                LogUtils.write(TAG, "onReceive--COMPARE_FAIL");
            }
            exchangeCondition.open();
        }

        @Override
        public void onTimeout(){
            LogUtils.write(TAG, "onTimeout");
            state = PairState.TIMEOUT;
            exchangeCondition.open();
        }

        @Override
        public void onError(int code, String message) {
            LogUtils.write(TAG, "onError,code="+code+",msg="+message);
            state = PairState.ERROR;
            exchangeCondition.open();
        }

        /**
         * Written on callback threads and read by verifyExchangeData after its wait.
         */
        private PairState state = PairState.BEGIN;
        /**
         * Returns 1 with no open link, 2 when no callback arrives within 5 seconds, 3 when a
         * callback arrived but the echo did not match, and 0 on a matching echo.
         */
        private int verifyExchangeData(){
            int ret;

            if (null == communicationManager){
                return 1;
            }

            // The constant seed gives the same byte sequence on every run. nextInt() % 256 lies
            // between -255 and 255, and the byte cast keeps its low 8 bits, so -1 becomes 0xFF.
            Random random = new Random(256);
            sendData.clear();

            //generate random bytes as data to be sent.
            byte oneByteRandom;
            for (int i=0;i<dataLength;i++){
                oneByteRandom = (byte) (random.nextInt() % 256);
                sendData.add(oneByteRandom);
            }

            // State and condition are reset before exchangeData, so a callback that fires before
            // block is not lost; a ConditionVariable stays open once opened.
            state = PairState.BEGIN;
            //the program must be waiting here for the result of onError/onTimeout/onReceive
            exchangeCondition = new ConditionVariable();
            ret = communicationManager.exchangeData(sendData, 5*1000);

            // block returns false if no callback opened the condition within 5 seconds.
            if (!exchangeCondition.block(5*1000)){
                LogUtils.write(TAG, "exchangeData failed,timeout");
                ret = 2;
                return ret;
            }
            exchangeCondition.close();

            if (state != PairState.COMPARE_OK){
                return 3;
            }

            LogUtils.write(TAG, "exchangeData ok");
            return 0;
        }

        private int closeBluetooth(){
            if (null != communicationManager){
                communicationManager.closeResource();
            }
            else{
                return 1;
            }
            return 0;
        }

        /**
         * The passkey callback is registered before openDevice, because the stack may ask for a
         * passkey during the open. Returns 1 when the open fails, 2 when no Bluetooth manager is
         * available, and 0 otherwise.
         */
        private int openBluetooth(){
            int ret;

            BluetoothManager.setPasskeyCallback(this);
            communicationManager = CommunicationManagerBase.getInstance(
                    CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH, context);

            if (null != communicationManager) {
                long begTime = System.currentTimeMillis();
                ret = communicationManager.openDevice(btMacAddress, this,
                        CommunicationManagerBase.CommunicationMode.MODE_DUPLEX);
                long endTime = System.currentTimeMillis();
                LogUtils.write(TAG, "openTime=" + (endTime - begTime));
                if (0 != ret) {
                    return 1;
                }
            } else {
                return 2;
            }

            // No passkey was requested while opening, so success is reported here. When a passkey
            // was requested, the audio thread reports the result instead.
            if (passkey == 0){
                notifyPairSucceeded();
            }

            return 0;
        }

        /**
         * Runs on the caller's thread and blocks it for 3 seconds before starting the audio
         * thread. Setting passkey nonzero also stops doInBackground from reporting failure itself.
         */
        public void onPasskey(int rpk) {
            LogUtils.write(TAG, "passKey=" + rpk);
            passkey = rpk;

            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            pairFromAudio2();
        }

        /**
         * Returns 0 when a device matches, 1 when no callback opens the condition within 20
         * seconds, and 2 when discovery completes without a match. A device with the right name
         * but a different identifier is logged and scanning continues.
         */
        private int searchTargetDevice(){
            CommunicationManagerBase.DeviceSearchListener deviceSearchListener =  new CommunicationManagerBase.DeviceSearchListener() {
                @Override
                public void discoverOneDevice(DeviceInfo deviceInfo)
                {
                    LogUtils.write(TAG, "name=" + deviceInfo.getName() + ", mac="
                            + deviceInfo.getIdentifier());
                    if (deviceInfo.getName() == null) {
                        LogUtils.write(TAG, "name=null");
                        return;
                    }
                    if (deviceInfo.getName().equals(btName)) {
                        LogUtils.write(TAG, "bt name match,btName=" + btName);
                        if (deviceInfo.getIdentifier().equals(btMacAddress)) {
                            LogUtils.write(TAG, "bt mac match, btMacStr=" + btMacAddress);
                            CommunicationManagerBase.stopSearchDevices();
                            btNameMatched = true;
                            searchCondition.open();
                        } else {
                            LogUtils.write(TAG, "bt mac not match");
                        }
                    }
                }

                @Override
                public void discoverComplete()
                {
                    LogUtils.write(TAG, "discoverComplete");
                    CommunicationManagerBase.stopSearchDevices();
                    searchCondition.open();
                }

            };



            btNameMatched = false;
            // A fresh condition per search, so an earlier search's open state cannot end this wait
            // early.
            searchCondition = new ConditionVariable();

            // A failed start is only logged. The method still waits, and returns 1 if no callback
            // opens the condition within 20 seconds.
            int ret = CommunicationManagerBase.searchDevices(deviceSearchListener,
                    false, true, 20*1000, context);
            if (0 != ret) {
                LogUtils.write(TAG, "scanDevice failed,ret=" + ret);
            }

            if (!searchCondition.block(20*1000)){
                return 1;
            }
            searchCondition.close();

            if (btNameMatched){
                LogUtils.write(TAG, "find right Device");
                return 0;
            }
            else{
                LogUtils.write(TAG, "not find right Device");
                return 2;
            }
        }

        /**
         * Wraps the audio-jack channel as request and reply. exchange sends and waits for any
         * callback; onReceive appends to receivedBytes under bufferLock; the read methods take
         * bytes from the front of that buffer. errorCode is 1 after onError and 2 after onTimeout.
         */
        private class AudioExchanger{
            private CommunicationManagerBase audioChannel = null;
            private ConditionVariable responseReady = null;
            private int errorCode = 0;
            private List<Byte> receivedBytes = new ArrayList<Byte>();
            private Lock bufferLock = null;

            public AudioExchanger(){
                audioChannel = CommunicationManagerBase.getInstance(
                        CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK, context);
                responseReady = new ConditionVariable();
                errorCode = 0;
                bufferLock = new ReentrantLock();
                receivedBytes.clear();
            }

            public int open(){
                int ret = 0;
                errorCode = 0;
                bufferLock.lock();
                receivedBytes.clear();
                bufferLock.unlock();

                ret = audioChannel.openDevice("", callback,
                        CommunicationManagerBase.CommunicationMode.MODE_DUPLEX);

                if (0 == ret){
                    LogUtils.write(TAG, "audio open successful!");
                }
                else{
                    LogUtils.write(TAG, "audio open failed,ret="+ret);
                }

                return ret;
            }

            public void close(){
                audioChannel.closeResource();
                LogUtils.write(TAG, "audio close successful!");
            }

            /**
             * Returns errorCode when a callback reported an error or timeout, -1 when no callback
             * arrived within timeOut, and otherwise the value exchangeData returned. Closing the
             * condition afterwards makes the next exchange wait afresh. Any onReceive wakes the
             * wait, so the buffer may hold only the first chunk of the reply.
             */
            public int exchange(byte data[], int timeOut){
                List<Byte> bytes = new ArrayList<Byte>();
                int ret = 0;

                errorCode = 0;

                int i = 0;
                for (i = 0; i < data.length; i++){
                    bytes.add(data[i]);
                }
                ret = audioChannel.exchangeData(bytes, timeOut);
                if (!responseReady.block(timeOut)) {
                    ret = -1;
                }

                responseReady.close();

                if (errorCode != 0){
                    ret = errorCode;
                }

                return ret;
            }

            public int  getReceivedLength(){
                int size = 0;
                bufferLock.lock();
                size = receivedBytes.size();
                bufferLock.unlock();
                return size;
            }

            /**
             * Asking for more than is buffered returns the whole buffer, a shorter array, and
             * empties it. Otherwise the first length bytes are removed from the front: with 5
             * bytes buffered and length 3, three are returned and two remain.
             */
            public byte[] readReceived(int length){
                byte data[] = null;
                bufferLock.lock();
                if (length > receivedBytes.size()){
                    data = new byte [receivedBytes.size()];

                    for (int i = 0; i < receivedBytes.size(); i++){
                        data[i] = receivedBytes.get(i);
                    }
                    receivedBytes.clear();
                }
                else{
                    data = new byte [length];
                    for (int i = 0; i < length; i++){
                        data[i] = receivedBytes.get(0);
                        receivedBytes.remove(0);
                    }
                }
                bufferLock.unlock();

                return  data;
            }

            public void clearReceived(){
                bufferLock.lock();
                receivedBytes.clear();
                bufferLock.unlock();
            }


            /**
             * Runs on the library's threads; every callback except onSendOK and onProgress opens
             * responseReady to end a pending exchange.
             */
            CommunicationCallBack callback = new CommunicationCallBack() {
                @Override
                public void onError(int errorCode, String errorMessage)
                {
                    LogUtils.write(TAG, "onError--code="+errorCode+", description:"+errorMessage);
                    AudioExchanger.this.errorCode = 1;
                    responseReady.open();
                }

                @Override
                public void onProgress(byte[] data)
                {
                    LogUtils.write(TAG, "onProgress--data len="+data.length);
                    LogUtils.write(TAG, "onProgress--data=" + formatBytes(data, true));
                }

                @Override
                public void onReceive(byte[] data)
                {
                    LogUtils.write(TAG, "onReceive--rcv data len="+data.length);
                    LogUtils.write(TAG, "onReceive--rcv data=" + formatBytes(data, true));
                    bufferLock.lock();
                    for (int i = 0; i < data.length; i++) {
                        receivedBytes.add(data[i]);
                    }
                    bufferLock.unlock();

                    responseReady.open();
                }

                @Override
                public void onSendOK()
                {
                    LogUtils.write(TAG, "onSendOK");
                }

                @Override
                public void onTimeout()
                {
                    LogUtils.write(TAG, "onTimeout");
                    AudioExchanger.this.errorCode = 2;
                    responseReady.open();
                }
            };
        }

        /**
         * Sends "#1" over audio and parses the reply into btMacAddress and btName. Returns 1 when
         * the open fails, 2 when the exchange fails, 3 when no data arrives, 4 or 5 for a reply
         * too short for its length bytes, and 0 on success.
         */
        private int setBtVisible(){
            AudioExchanger exchanger = new AudioExchanger();
            int ret = exchanger.open();
            if (0 != ret) {
                LogUtils.write(TAG, "setBtVisable--audio open failed,ret=" + ret);
                return 1;
            }
            LogUtils.write(TAG, "setBtVisable--audio open successful!");

            exchanger.clearReceived();
            byte[] snd = new byte[2];
            snd[0] = '#';
            snd[1] = '1';
            ret = exchanger.exchange(snd, 10*1000);
            if (0 != ret) {
                LogUtils.write(TAG, "setBtVisable--audio exchangeData failed,ret=" + ret);
                exchanger.close();
                return 2;
            }
            LogUtils.write(TAG, "setBtVisable--audio exchangeData successful!");

            int length = exchanger.getReceivedLength();
            if (length == 0) {
                LogUtils.write(TAG, "setBtVisable--no data receive");
                exchanger.close();
                return 3;
            }

            byte[] rcvData = exchanger.readReceived(length);
            LogUtils.write(TAG, "rcvData=" + formatBytes(rcvData,true)+" = "+formatBytes(rcvData,false));

            // response layout: [macLen][mac bytes][nameLen][name bytes]
            int macLen = rcvData[0] & 0xFF;
            LogUtils.write(TAG, "setBtVisable--macLen=" + macLen);
            // The name length byte must lie inside the reply; this also guarantees that the macLen
            // address bytes at indexes 1..macLen are present.
            int nameLenIndex = macLen + 1;
            if (nameLenIndex >= rcvData.length) {
                LogUtils.write(TAG, "setBtVisable--macLen+1>=rcvData.length");
                exchanger.close();
                return 4;
            }

            byte[] macBytes = new byte[macLen];
            int offset = 1;
            for (int i = 0; i < macLen; i++) {
                macBytes[i] = rcvData[offset];
                offset++;
            }

            int nameLen = rcvData[nameLenIndex] & 0xFF;
            LogUtils.write(TAG, "setBtVisable--macLen=" + macLen);
            // The name must fit after its length byte. With 30 bytes and macLen 17, the name
            // length sits at index 18, so nameLen may be at most 11, filling indexes 19 to 29.
            if (nameLen + 1 > rcvData.length - macLen - 1) {
                LogUtils.write(TAG, "setBtVisable--nameLen+1>rcvData.length-macLen-1");
                exchanger.close();
                return 5;
            }

            byte[] nameBytes = new byte[nameLen];
            offset = macLen + 1 + 1;
            for (int i = 0; i < nameLen; i++) {
                nameBytes[i] = rcvData[offset];
                offset++;
            }

            // Both strings are decoded with the platform default charset and compared as text
            // during the search.
            btMacAddress = new String(macBytes, 0, macLen);
            btName = new String(nameBytes, 0, nameLen);
            LogUtils.write(TAG, "setBtVisable ok");
            LogUtils.write(TAG, "btNameStr=" + btName + ",btMacStr=" + btMacAddress);
            exchanger.close();
            return 0;
        }

        /**
         * Runs the confirmation exchange on its own thread; the wait for the user's answer can
         * last up to 30 seconds.
         */
        private void pairFromAudio2(){
            (new Thread() {
                @Override
                public void run() {
                    AudioExchanger exchanger = null;
                    int ret = 0;
                    byte []snd;
                    byte []rcvData;
                    int length;

                    LogUtils.write(TAG, "pairFromAudio() thread started");

                    exchanger = new AudioExchanger();

                    // The loop body runs once. Each early failure clears the condition and reports
                    // failure, so a new request can start.
                    for(;;) {
                        ret = exchanger.open();
                        if (0 != ret) {
                            LogUtils.write(TAG, "audio open failed,ret=" + ret);
                            passkeyConfirmCondition = null;
                            notifyPairFailed();
                            return;
                        }
                        LogUtils.write(TAG, "audio open successful!");

                        exchanger.clearReceived();
                        snd = new byte[2];
                        snd[0] = '#';
                        snd[1] = '2';
                        ret = exchanger.exchange(snd, 10*1000);
                        if (0 != ret) {
                            LogUtils.write(TAG, "audio exchangeData failed,ret=" + ret);
                            exchanger.close();
                            passkeyConfirmCondition = null;
                            notifyPairFailed();
                            return;
                        }

                        LogUtils.write(TAG, "audio exchangeData successful!");

                        length = exchanger.getReceivedLength();
                        if (length == 0) {
                            LogUtils.write(TAG, "no data receive");
                            exchanger.close();
                            passkeyConfirmCondition = null;
                            notifyPairFailed();
                            return;
                        }

                        rcvData = exchanger.readReceived(length);
                        LogUtils.write(TAG, "rcvData=" + formatBytes(rcvData,true)+" = "+formatBytes(rcvData,false));
                        receivedData = new String(rcvData,0,rcvData.length);
                        // Zero-pads the passkey to the width of the reader's text: a 6-character
                        // reply and passkey 4321 give "004321". A passkey wider than that is
                        // printed in full.
                        passkeyText = String.format("%0"+receivedData.length()+"d", passkey);
                        notifyPairConfirmation(receivedData, passkeyText);

                        // Waits up to 30 seconds for confirmPairing; a timeout counts as "not
                        // matched".
                        boolean b = passkeyConfirmCondition.block(30*1000);
                        if (!b) {
                            passkeyMatched = false;
                            LogUtils.write(TAG, "passkeyConfirmCondition.block timeout");
                        } else {
                            if (passkeyMatched) {
                                LogUtils.write(TAG, "you select:passkey match");
                            } else {
                                LogUtils.write(TAG, "you select:passkey not match");
                            }
                        }

                        // Closing the condition means a later confirmPairing must open it again;
                        // stale reply bytes are dropped before "#3" is sent.
                        passkeyConfirmCondition.close();
                        exchanger.clearReceived();

                        snd = new byte[3];
                        snd[0] = (byte) '#';
                        snd[1] = (byte) '3';
                        // The third byte carries the user's answer to the reader: 1 for a match, 0
                        // otherwise.
                        if (passkeyMatched) {
                            snd[2] = 1;
                        } else {
                            snd[2] = 0;
                        }

                        ret = exchanger.exchange(snd, 5*1000);
                        // When the exchange succeeds, the result depends only on passkeyMatched;
                        // any reply is only logged.
                        if (0 == ret) {
                            LogUtils.write(TAG, "audio exchangeData successful!");
                            length = exchanger.getReceivedLength();
                            if (length == 0) {
                                LogUtils.write(TAG, "no data receive");
                                if (passkeyMatched) {
                                    notifyPairSucceeded();
                                } else {
                                    notifyPairFailed();
                                }
                            } else {
                                rcvData = exchanger.readReceived(length);
                                LogUtils.write(TAG, "rcvData=" + formatBytes(rcvData,true)+" = "+formatBytes(rcvData,false));
                                LogUtils.write(TAG, "audio help bt pair finish");
                                if (passkeyMatched) {
                                    notifyPairSucceeded();
                                } else {
                                    notifyPairFailed();
                                }
                            }
                        } else {
                            LogUtils.write(TAG, "audio exchangeData failed,ret=" + ret);
                            notifyPairFailed();
                        }

                        break;
                    }
                    exchanger.close();
                    // Clears the marker and the answer, so requestPairing can start another
                    // pairing.
                    passkeyConfirmCondition = null;
                    passkeyMatched = false;
                    LogUtils.write(TAG, "pairFromAudio() thread ended");
                }
            }).start();
        }

        /**
         * In hex mode each byte becomes lowercase hex without a leading zero, followed by a space,
         * after a "0x" prefix: {0x0A, 0xFF} gives "0xa ff ". Otherwise the bytes are decoded as
         * text with the platform default charset.
         */
        public String formatBytes(byte[] buffer,Boolean isPrintHex){
            StringBuilder stringBuilder = new StringBuilder();
            String ret = null;
            if (isPrintHex){
                StringBuilder hexString = new StringBuilder();
                for (int i =0;i < buffer.length ; i++){
                    hexString.append(Integer.toHexString(buffer[i] & 0xFF)+" ");

                }
                ret = new String("0x"+stringBuilder.append(hexString).toString());
            }else {
                ret = new String(buffer,0,buffer.length);
            }
            return ret;
        }
    }
}
