/*
 * Serves both the configuration and the transaction API for audio jack readers. Each call the
 * reader supports becomes a framed hex string, which sendHexCommand wraps in a CommandRequest and
 * queues on the shared worker thread. Each call it does not support goes to notifyHandlerOfError
 * with NOT_SUPPORTED_BY_READER, with no reader traffic. The threads meet in a few fields: the
 * worker writes isDeviceOpen and currentRequest, while callers, the headset receiver and the
 * communication callback read them. The callback forwards every reply, timeout or error to the
 * request currently waiting. Nothing reaches the reader until mCommManager is set; while it is
 * null, each queued command ends with ReaderNotInitialized.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.landicorp.emv.comm.api.CommunicationCallBack;
import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.valnetia.roamreaderunifiedapi.BaseDeviceManager;
import com.valnetia.roamreaderunifiedapi.ConfigurationManager;
import com.valnetia.roamreaderunifiedapi.TransactionManager;
import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.DeviceStatus;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.data.ApplicationIdentifier;
import com.valnetia.roamreaderunifiedapi.data.PublicKey;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base of the Landi audio jack readers. Commands are hex strings framed as "FF81", the
 * instruction byte, a parameter byte, a two-byte body length, the body and a trailing "00" (as in
 * "FF8124000002" + options + "00"); they are sent with
 * CommandRequest over mCommManager, which the subclass sets in initialize. The reader stays open
 * between commands until it is unplugged or released.
 */
public abstract class LandiReader extends BaseDeviceManager implements ConfigurationManager, TransactionManager {
    private static final String TAG = LandiReader.class.getSimpleName();

    /**
     * Instruction bytes. Callers append the parameter byte, usually 00, and frame then adds the
     * header, the length and the trailer.
     */
    private static final String INS_READ_CAPABILITIES = "01";
    private static final String INS_READ_VERSION = "02";
    private static final String INS_RESET = "03";
    private static final String INS_BEEP = "07";
    private static final String INS_CONFIGURE_DOL = "0A";
    private static final String INS_BATTERY = "0C";
    private static final String INS_ENERGY_SAVER_TIME = "0E";
    private static final String INS_SHUTDOWN_TIME = "0F";
    private static final String INS_READ_KSN = "10";
    private static final String INS_CLEAR_AIDS = "20";
    private static final String INS_CLEAR_PUBLIC_KEYS = "21";
    private static final String INS_ENABLE_CONTACTLESS = "25";

    /**
     * CommandRequest reads this on the worker thread when each request runs, not when the request
     * is queued; release sets it to null.
     */
    protected CommunicationManagerBase mCommManager;
    /**
     * Gets plug and unplug events from mHeadsetPlugStateReceiver. When it is null, as after
     * release, plug changes are only logged, and an unplug still closes the reader.
     */
    protected DeviceStatusHandler currentDeviceStatusHandler;
    protected boolean isRegisteredForHeadsetPlugStateUpdates;
    /**
     * Read only by isReady in this class, together with mCommManager.
     */
    protected boolean isInitialized;
    /** Command timeout in milliseconds; setCommandTimeout takes seconds. */
    protected int mTimeout = 30 * 1000;
    /**
     * Set by the setExpected and set DOL methods, which keep the caller's List objects rather than
     * copies.
     */
    protected List<Parameter> amountDOL;
    protected List<Parameter> onlineDOL;
    protected List<Parameter> responseDOL;
    /**
     * Only the setExpected methods fill these two, because the matching set methods are rejected
     * as not supported.
     */
    protected List<Parameter> contactlessOnlineDOL;
    protected List<Parameter> contactlessResponseDOL;

    /**
     * Written on the worker thread, by CommandRequest after a successful open and by the close
     * task. It is volatile so that shouldSetupConnection, called on the caller's thread, sees the
     * latest value.
     */
    volatile boolean isDeviceOpen;
    /**
     * CommandRequest sets this just before it exchanges data and clears it after the answer,
     * failure or timeout. mCommCallBack and cancelLastCommand read it from other threads to reach
     * the waiting request.
     */
    volatile CommandRequest currentRequest;

    /**
     * Reports the audio jack plug state to the status handler. An unplugged reader is closed, so
     * the next command opens it again.
     */
    protected final BroadcastReceiver mHeadsetPlugStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action, or a state extra other than 1 (a missing extra counts as 0), is
            // handled as an unplug.
            boolean plugged = Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())
                    && intent.getIntExtra("state", 0) == 1;
            LogUtils.write(TAG, intent.getAction() + " plugged=" + plugged);
            // The close is queued rather than done here, so it runs after the commands already
            // queued. The next command after it sees isDeviceOpen false and opens the reader
            // again.
            if (!plugged) {
                startCloseDeviceTask(null);
            }
            if (currentDeviceStatusHandler != null) {
                if (plugged) {
                    currentDeviceStatusHandler.onConnected();
                } else {
                    currentDeviceStatusHandler.onDisconnected();
                }
            }
        }
    };

    /** Hands the Landi channel's callbacks to the request waiting for its answer. */
    final CommunicationCallBack mCommCallBack = new CommunicationCallBack() {
        // Send confirmations and partial data are ignored; only a final reply, a timeout or an
        // error ends a request.
        @Override
        public void onSendOK() {
        }

        @Override
        public void onProgress(byte[] data) {
        }

        @Override
        public void onReceive(byte[] data) {
            // Copied to a local once, because the worker thread may clear currentRequest at any
            // moment. A callback that arrives while no request is waiting is dropped.
            CommandRequest request = currentRequest;
            if (request != null) {
                request.onReceive(data);
            }
        }

        @Override
        public void onTimeout() {
            CommandRequest request = currentRequest;
            if (request != null) {
                request.onTimeout();
            }
        }

        @Override
        public void onError(int code, String message) {
            CommandRequest request = currentRequest;
            if (request != null) {
                request.onError(code, message);
            }
        }
    };

    /**
     * The audio jack carries the reader's signal: the music stream is set to full volume.
     */
    protected void raiseVolume() {
        // Uses the context held by BaseDeviceManager. Flag 0 changes the volume without showing
        // the system volume panel.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        }
    }

    /**
     * Closes the reader after the commands already queued; onClosed, when given, runs afterwards
     * on the command thread.
     */
    protected void startCloseDeviceTask(final Runnable onClosed) {
        // Captured at call time. If release nulls mCommManager before the task runs, the manager
        // that was open is still closed.
        final CommunicationManagerBase manager = mCommManager;
        CommandRequest.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (isDeviceOpen && manager != null) {
                    manager.closeResource();
                }
                // Cleared even when there was nothing to close, so the next command with
                // setupConnection opens the reader.
                isDeviceOpen = false;
                // onClosed runs on the worker thread, not the main thread, after the close.
                if (onClosed != null) {
                    onClosed.run();
                }
            }
        });
    }

    @Override
    public boolean release() {
        // Requests still queued read mCommManager only when they run, so after this they end with
        // ReaderNotInitialized instead of reaching the reader.
        mCommManager = null;
        currentDeviceStatusHandler = null;
        return super.release();
    }

    protected boolean shouldSetupConnection() {
        // Evaluated when the command is queued. CommandRequest checks isDeviceOpen again before
        // opening, so several commands queued while the reader is closed open it only once.
        return !isDeviceOpen;
    }

    protected void postResponseOnUiThread(final DeviceResponseHandler handler, final Map<Parameter, Object> data) {
        // A Handler on the main looper delivers the map on the main thread; a null handler makes
        // the posted task do nothing.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.onResponse(data);
                }
            }
        });
    }

    private void sendHexCommand(Command command, String data, DeviceResponseHandler handler) {
        // mTimeout is copied into the request now, so setCommandTimeout affects only commands
        // created after it. The adapter receives either the reply bytes or the error code and
        // details.
        CommandRequest request = new CommandRequest(command, data, mTimeout);
        request.execute(shouldSetupConnection(), this, new ResponseHandlerAdapter(handler));
    }

    private static String frame(String instruction, String body) {
        // The length is the body's byte count (half its hex length) in four hex digits, so the
        // body needs an even number of hex digits. Example: frame("0E00", "012C") gives
        // "FF810E000002012C00".
        return "FF81" + instruction + String.format("%04X", body.length() / 2) + body + "00";
    }

    /**
     * Lists the EMV tags of the parameters, in order; parameters without a tag are left out. The
     * parameter byte tells which list is configured: 01 amount, 02 online, 03 response, 04 contactless online,
     * 05 contactless response.
     */
    protected String getConfigureDOLListCommand(Command command, List<Parameter> parameters) {
        String list;
        // The default covers ConfigureContactlessResponseDOLData and any other command passed in;
        // all of them get list 05.
        switch (command) {
            case ConfigureAmountDOLData:
                list = "01";
                break;
            case ConfigureOnlineDOLData:
                list = "02";
                break;
            case ConfigureResponseDOLData:
                list = "03";
                break;
            case ConfigureContactlessOnlineDOLData:
                list = "04";
                break;
            default:
                list = "05";
                break;
        }
        StringBuilder tags = new StringBuilder();
        // Example: ConfigureAmountDOLData with AmountAuthorizedNumeric, PAN and TransactionDate
        // gives the tags "9F029A", which is 3 bytes, so the command is "FF810A0100039F029A00". An
        // empty list sends a zero-length body, and parameters must not be null.
        for (Parameter parameter : parameters) {
            if (parameter.getTag() != null) {
                tags.append(parameter.getTag());
            }
        }
        return frame(INS_CONFIGURE_DOL + list, tags.toString());
    }

    /** The parameter byte is 01 to switch the contactless interface on, 00 to switch it off. */
    protected String getEnableContactlessCommand(boolean enable) {
        // true gives "FF812501000000"; false gives "FF812500000000".
        return frame(INS_ENABLE_CONTACTLESS + (enable ? "01" : "00"), "");
    }

    protected String getGenerateBeepCommand() {
        return frame(INS_BEEP + "00", "");
    }

    protected String getReadCapabilitiesCommand() {
        return frame(INS_READ_CAPABILITIES + "00", "");
    }

    @Override
    public boolean isReady() {
        // Both must hold. release makes this false by dropping mCommManager, while isInitialized
        // keeps its value.
        return isInitialized && mCommManager != null;
    }

    @Override
    public DeviceStatus getStatus() {
        // Only Idle or null is reported: null while the reader is not ready, and never the swipe
        // or decoding states.
        return isReady() ? DeviceStatus.Idle : null;
    }

    @Override
    public void registerDeviceStatusHandler(DeviceStatusHandler handler) {
        currentDeviceStatusHandler = handler;
    }

    @Override
    public ConfigurationManager getConfigurationManager() {
        return this;
    }

    @Override
    public TransactionManager getTransactionManager() {
        return this;
    }

    // region :: configuration

    @Override
    public void resetDevice(DeviceResponseHandler handler) {
        // A command with no body is the header, a 0000 length and the trailer; reset is
        // "FF810300000000".
        sendHexCommand(Command.ResetDevice, frame(INS_RESET + "00", ""), handler);
    }

    @Override
    public void readVersion(DeviceResponseHandler handler) {
        sendHexCommand(Command.ReadVersion, frame(INS_READ_VERSION + "00", ""), handler);
    }

    @Override
    public void generateBeep(DeviceResponseHandler handler) {
        sendHexCommand(Command.GenerateBeep, getGenerateBeepCommand(), handler);
    }

    @Override
    public void getDeviceCapabilities(DeviceResponseHandler handler) {
        sendHexCommand(Command.ReadCapabilities, getReadCapabilitiesCommand(), handler);
    }

    @Override
    public void clearPublicKeys(DeviceResponseHandler handler) {
        sendHexCommand(Command.ClearPublicKeys, frame(INS_CLEAR_PUBLIC_KEYS + "00", ""), handler);
    }

    @Override
    public void clearAIDSList(DeviceResponseHandler handler) {
        sendHexCommand(Command.ClearAIDsList, frame(INS_CLEAR_AIDS + "00", ""), handler);
    }

    @Override
    public void submitAIDList(Set<ApplicationIdentifier> identifiers, DeviceResponseHandler handler) {
        // Answered through notifyHandlerOfError without any reader traffic; the identifiers are
        // ignored.
        notifyHandlerOfError(Command.SubmitAIDsList, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
    }

    @Override
    public void submitContactlessAIDList(Set<ApplicationIdentifier> identifiers, DeviceResponseHandler handler) {
        notifyHandlerOfError(Command.SubmitContactlessAIDsList, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
    }

    @Override
    public void submitPublicKey(PublicKey key, DeviceResponseHandler handler) {
        notifyHandlerOfError(Command.SubmitPublicKey, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
    }

    @Override
    public void revokePublicKey(PublicKey key, DeviceResponseHandler handler) {
        notifyHandlerOfError(Command.RevokePulicKey, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
    }

    @Override
    public void setExpectedAmountDOL(List<Parameter> parameters) {
        // Only stored; nothing is sent to the reader.
        amountDOL = parameters;
    }

    @Override
    public void setExpectedOnlineDOL(List<Parameter> parameters) {
        onlineDOL = parameters;
    }

    @Override
    public void setExpectedResponseDOL(List<Parameter> parameters) {
        responseDOL = parameters;
    }

    @Override
    public void setAmountDOL(List<Parameter> parameters, DeviceResponseHandler handler) {
        // Stored before sending, so the expected list is replaced even when the reader later fails
        // or times out.
        setExpectedAmountDOL(parameters);
        sendHexCommand(Command.ConfigureAmountDOLData,
                getConfigureDOLListCommand(Command.ConfigureAmountDOLData, parameters), handler);
    }

    @Override
    public void setOnlineDOL(List<Parameter> parameters, DeviceResponseHandler handler) {
        setExpectedOnlineDOL(parameters);
        sendHexCommand(Command.ConfigureOnlineDOLData,
                getConfigureDOLListCommand(Command.ConfigureOnlineDOLData, parameters), handler);
    }

    @Override
    public void setResponseDOL(List<Parameter> parameters, DeviceResponseHandler handler) {
        setExpectedResponseDOL(parameters);
        sendHexCommand(Command.ConfigureResponseDOLData,
                getConfigureDOLListCommand(Command.ConfigureResponseDOLData, parameters), handler);
    }

    @Override
    public void setExpectedContactlessOnlineDOL(List<Parameter> parameters) {
        contactlessOnlineDOL = parameters;
    }

    @Override
    public void setExpectedContactlessResponseDOL(List<Parameter> parameters) {
        contactlessResponseDOL = parameters;
    }

    @Override
    public void setContactlessOnlineDOL(List<Parameter> parameters, DeviceResponseHandler handler) {
        // contactlessOnlineDOL is left unchanged here; only setExpectedContactlessOnlineDOL sets
        // it.
        notifyHandlerOfError(Command.ConfigureContactlessOnlineDOLData, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
    }

    @Override
    public void setContactlessResponseDOL(List<Parameter> parameters, DeviceResponseHandler handler) {
        notifyHandlerOfError(Command.ConfigureContactlessResponseDOLData, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
    }

    @Override
    public void setCommandTimeout(Integer seconds) {
        // Example: 5 gives 5000 ms. CommandRequest uses it both as the channel's exchange timeout
        // and as the wait for the answer.
        mTimeout = seconds * 1000;
    }

    @Override
    public void setUserInterfaceOptions(DeviceResponseHandler handler) {
        notifyHandlerOfError(Command.ConfigureUserInterfaceOptions, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
    }

    /**
     * The time is sent in seconds in two bytes, so 0 to 65535 s.
     */
    @Override
    public void setEnergySaverModeTime(Integer seconds, DeviceResponseHandler handler) {
        sendTimeCommand(Command.EnergySaverModeTime, INS_ENERGY_SAVER_TIME, seconds, handler);
    }

    @Override
    public void setShutDownModeTime(Integer seconds, DeviceResponseHandler handler) {
        sendTimeCommand(Command.ShutDownModeTime, INS_SHUTDOWN_TIME, seconds, handler);
    }

    private void sendTimeCommand(Command command, String ins, Integer seconds, DeviceResponseHandler handler) {
        // A null, negative or over-65535 value is refused with InvalidParameters before anything
        // is queued.
        if (seconds == null || seconds < 0 || seconds > 0xFFFF) {
            notifyHandlerOfError(command, ErrorCode.InvalidParameters, handler);
            return;
        }
        // Example: 300 s is "012C", so the energy saver command is "FF810E000002012C00".
        sendHexCommand(command, frame(ins + "00", String.format("%04X", seconds)), handler);
    }

    @Override
    public void updateFirmware(String filePath, DeviceResponseHandler handler) {
        notifyHandlerOfError(Command.UpdateFirmware, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
    }

    @Override
    public void getBatteryStatus(DeviceResponseHandler handler) {
        sendHexCommand(Command.BatteryInfo, frame(INS_BATTERY + "00", ""), handler);
    }

    @Override
    public void getDeviceStatistics(DeviceResponseHandler handler) {
        notifyHandlerOfError(Command.DeviceStatistics, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
    }

    @Override
    public void enableContactless(DeviceResponseHandler handler) {
        notifyHandlerOfError(Command.EnableContactless, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
    }

    @Override
    public void disableContactless(DeviceResponseHandler handler) {
        notifyHandlerOfError(Command.DisableContactless, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
    }

    @Override
    public void enableFirmwareUpdateMode(DeviceResponseHandler handler) {
        notifyHandlerOfError(Command.EnableFirmwareUpdateMode, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
    }

    @Override
    public void configureContactlessTransactionOptions(Boolean option1, Boolean option2, Boolean option3,
                                                       Boolean option4, Boolean option5, Boolean option6,
                                                       Boolean option7, Boolean option8, Boolean option9,
                                                       DeviceResponseHandler handler) {
        notifyHandlerOfError(Command.ConfigureContactlessTransaction, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
    }

    @Override
    public void configureContactlessTransactionOptions(Boolean option1, Boolean option2, Boolean option3,
                                                       Boolean option4, Boolean option5, Boolean option6,
                                                       Boolean option7, Boolean option8, Boolean option9,
                                                       Integer blackListDelayInMilliSec, DeviceResponseHandler handler) {
        notifyHandlerOfError(Command.ConfigureContactlessTransaction, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
    }

    // endregion

    // region :: transaction

    @Override
    public void waitForMagneticCardSwipe(DeviceResponseHandler handler) {
        notifyHandlerOfError(Command.WaitForMagneticCardSwipe, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
    }

    /**
     * Nothing to stop: waitForMagneticCardSwipe is always rejected, so this class never starts a
     * swipe wait.
     */
    @Override
    public void stopWaitingForMagneticCardSwipe() {
    }

    /**
     * Ends the command waiting for the reader's answer; its handler gets ReaderInterrupted.
     */
    @Override
    public void cancelLastCommand() {
        // Only the request currently exchanging is ended; commands still queued behind it run as
        // usual. With no request waiting, this does nothing.
        CommandRequest request = currentRequest;
        if (request != null) {
            // cancel records ReaderInterrupted only if no reply or error came first. It then wakes
            // the worker, which reports the outcome without waiting out the timeout.
            request.cancel();
        }
    }

    @Override
    public void sendCommand(Map<Parameter, Object> command, DeviceResponseHandler handler) {
        // Map commands are not supported; the error names whatever value the map holds under
        // Parameter.Command.
        notifyHandlerOfError(command.get(Parameter.Command), ErrorCode.NOT_SUPPORTED_BY_READER, handler);
    }

    /**
     * Sends a whole hex command as given; the answer map reports it as Command.SendRawCommand.
     */
    @Override
    public void sendRawcommand(String command, DeviceResponseHandler handler) {
        // The string is not checked here; CommandRequest turns a null, odd-length or non-hex
        // string into InvalidParameters.
        sendHexCommand(Command.SendRawCommand, command, handler);
    }

    @Override
    public void retrieveKSN(DeviceResponseHandler handler) {
        // Sends "FF811000000000".
        sendHexCommand(Command.RetrieveKSN, frame(INS_READ_KSN + "00", ""), handler);
    }

    @Override
    public void loadSessionKey(Integer paddingOct, String PMKOne, String PMKTwo, String PMKThree,
                               String ksn, String trackData, DeviceResponseHandler handler) {
        // Key loading is not supported; none of the key, KSN or track arguments are used.
        notifyHandlerOfError(Command.LoadSessionKey, ErrorCode.NOT_SUPPORTED_BY_READER, handler);
    }

    // endregion
}
