/*
 * Manages an audio-jack reader as a single lazily created instance, built on the shared Landi
 * reader base. initialize must run first: it stores the application context, raises the volume,
 * obtains the audio-jack communication manager and registers a receiver for headset plug and
 * audio-becoming-noisy broadcasts. release closes the device and undoes that registration. Device
 * commands are hex strings sent through CommandRequest, with replies going to the caller's handler
 * through ResponseHandlerAdapter. Bad user-interface options are answered locally with an
 * InvalidParameters error.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import android.content.Context;
import android.content.IntentFilter;

import com.landicorp.emv.comm.api.AudioJackManager;
import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.DisplayControl;
import com.valnetia.roamreaderunifiedapi.KeyPadControl;
import com.valnetia.roamreaderunifiedapi.TransactionManager;
import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.callback.SearchListener;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.LanguageCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;
import com.valnetia.roamreaderunifiedapi.data.Device;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class RP350XDeviceManager extends LandiReader implements TransactionManager
{
    /**
     * Holds the single instance; it is created on the first getInstance call and not reset
     * anywhere in this class.
     */
    private static DeviceManager instance = null;

    /**
     * Private, so instances come only from getInstance; it logs the communication library version
     * once, on creation.
     */
    private RP350XDeviceManager()
    {
        LogUtils.write("RP350XDeviceManager","RP350x API version::"+ CommunicationManagerBase.getLibVersion());
    }

    public static DeviceManager getInstance()
    {
        // Creates the instance on the first call; later calls return the same object.
        if (RP350XDeviceManager.instance == null)
            RP350XDeviceManager.instance = new RP350XDeviceManager();

        return RP350XDeviceManager.instance;
    }

    @Override
    public boolean initialize(Context context, DeviceStatusHandler handler)
    {
        LogUtils.write("RP350XDeviceManager","initialize");
        // A repeated initialize first unregisters the receiver registered with the earlier
        // context, so the registration below does not add a second one.
        if (this.context != null && isRegisteredForHeadsetPlugStateUpdates)
            this.context.unregisterReceiver(mHeadsetPlugStateReceiver);

        // The application context is stored, so the receiver registration is tied to the
        // application rather than to the passed component. A null context throws here.
        this.context = context.getApplicationContext();
        currentDeviceStatusHandler = handler;

        raiseVolume();

        mCommManager = AudioJackManager.getInstance(this.context);

        IntentFilter filter = new IntentFilter();
        filter.addAction(android.content.Intent.ACTION_HEADSET_PLUG);
        filter.addAction(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // The receiver hears of headset plug and unplug, and of audio output about to switch away
        // from headphones.
        this.context.registerReceiver(mHeadsetPlugStateReceiver, filter);
        isRegisteredForHeadsetPlugStateUpdates = true;

        isInitialized = true;
        // Always reports success once registration completes.
        return true;
    }

    @Override
    public boolean release()
    {
        LogUtils.write("RP350XDeviceManager", "release");

        try {
            // Closes the device with no callback before unregistering. Any exception in this block
            // is only logged, and super.release still runs and supplies the result.
            startCloseDeviceTask(null);

            if (isRegisteredForHeadsetPlugStateUpdates)
                context.unregisterReceiver(mHeadsetPlugStateReceiver);

            isRegisteredForHeadsetPlugStateUpdates = false;
            isInitialized = false;
        }
        catch(Exception ex){
            LogUtils.write("RP350XDeviceManager",ex.getMessage());
        }

       return super.release();
    }

    @Override
    public DeviceType getType()
    {
        return DeviceType.RP350x;
    }

    @Override
    public void searchDevices(Context context, SearchListener listener) {
        // No real scan takes place: one fixed audio-jack device is reported, then discovery
        // completes, both on the calling thread.
        Device device = new Device(getType(), CommunicationType.AudioJack, "RP350x", "Audio Jack");
        listener.onDeviceDiscovered(device);
        listener.onDiscoveryComplete();
    }

    @Override
    public void generateBeep(DeviceResponseHandler responseHandler) {
        // Beep and capability requests use frames from base-class helpers and the shared timeout.
        CommandRequest request = new CommandRequest(Command.GenerateBeep, getGenerateBeepCommand(), mTimeout);
        request.execute(shouldSetupConnection(), this,new ResponseHandlerAdapter(responseHandler));
    }

    @Override
    public void getDeviceCapabilities(DeviceResponseHandler responseHandler) {
        CommandRequest request = new CommandRequest(Command.ReadCapabilities, getReadCapabilitiesCommand(), mTimeout);
        request.execute(shouldSetupConnection(), this, new ResponseHandlerAdapter(responseHandler));
    }

    @Override
    public void setUserInterfaceOptions(Integer introPeriodInSeconds , LanguageCode defaultLanguage,
                                        Byte contactlessMode, Byte voiceFeedback, DeviceResponseHandler responseHandler){
        // Same checks as the contactless reader: a period above 65 s (70 * 1000 = 70000 > 0xFFFF),
        // a null language, or a voiceFeedback outside 0 and 1 gives an error response, and nothing
        // is sent.
        if (introPeriodInSeconds*1000  > 0xFFFF || defaultLanguage==null || ((voiceFeedback&0xFF)!=0 && (voiceFeedback&0xFF)!=1)) {
            Map<Parameter, Object> responseData = new EnumMap<>(Parameter.class);
            responseData.put(Parameter.Command, Command.DisplayControl);
            responseData.put(Parameter.ResponseCode, ResponseCode.Error);
            responseData.put(Parameter.ErrorCode, ErrorCode.InvalidParameters);
            postResponseOnUiThread(responseHandler,responseData);
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(String.format("%04X", (introPeriodInSeconds * 1000)));
            builder.append(defaultLanguage.getISO689CodeInHex());
            builder.append(String.format("%02X%02X",contactlessMode,voiceFeedback));
            // Payload byte count is hex characters divided by two; for example, a 5 s period
            // contributes 1388, two bytes of the total.
            String length = String.format("%04X", builder.length() / 2);
            String data = String.format("%s%s%s", length, builder.toString(), "00");
            String configureUserInterface = "FF810600" + data;
            CommandRequest request = new CommandRequest(Command.ConfigureUserInterfaceOptions, configureUserInterface, mTimeout);
            request.execute(shouldSetupConnection(), this, new ResponseHandlerAdapter(responseHandler));
        }
    }

    @Override
    public void setUserInterfaceOptions(Integer introPeriodInSeconds , LanguageCode defaultLanguage,Boolean longPrompt,
                                        List<LanguageCode> supportedLanguagesList, Byte introScreen, Byte startAnimation,
                                        Byte voiceFeedback, Byte contactlessMode,DeviceResponseHandler responseHandler){

        // Passes only for a non-null language list, voiceFeedback 0 or 1, contactlessMode 0 to
        // 4 and startAnimation 0 or 1.
        if (introPeriodInSeconds*1000  > 0xFFFF || defaultLanguage==null || supportedLanguagesList == null
            || ((voiceFeedback&0xFF)!=0 && (voiceFeedback&0xFF)!=1) || (contactlessMode < 0)
            || (contactlessMode > 4) || ((startAnimation&0xFF)!=0 && (startAnimation&0xFF)!=1)) {
            Map<Parameter, Object> responseData = new EnumMap<>(Parameter.class);
            responseData.put(Parameter.Command, Command.DisplayControl);
            responseData.put(Parameter.ResponseCode, ResponseCode.Error);
            responseData.put(Parameter.ErrorCode, ErrorCode.InvalidParameters);
            postResponseOnUiThread(responseHandler,responseData);
        } else {
            // Extended header. The payload is the period, the default language, a count byte and
            // the supported codes, the long prompt flag, then introScreen, voiceFeedback,
            // contactlessMode and startAnimation in that order.
            String configureUserInterface = "FF810601";
            StringBuilder builder = new StringBuilder();
            builder.append(String.format("%04X", (introPeriodInSeconds * 1000)));
            builder.append(defaultLanguage.getISO689CodeInHex());
            // An empty supported list yields count 00 with no codes following.
            builder.append(String.format("%02X", supportedLanguagesList.size()));
            for (LanguageCode code : supportedLanguagesList)
                builder.append(code.getISO689CodeInHex());
            builder.append(longPrompt?"01":"00");
            builder.append(String.format("%02X%02X%02X%02X",introScreen,voiceFeedback,contactlessMode,startAnimation));
            String length = String.format("%04X", builder.length() / 2);
            // The frame is the four-hex-digit length, the payload and a trailing 00, appended to
            // FF810601.
            String data = String.format("%s%s%s", length, builder.toString(), "00");
            configureUserInterface = configureUserInterface + data;
            CommandRequest request = new CommandRequest(Command.ConfigureUserInterfaceOptions, configureUserInterface, mTimeout);
            request.execute(shouldSetupConnection(), this, new ResponseHandlerAdapter(responseHandler));
        }
    }

    @Override
    public DisplayControl getDisplayControl() {
        // No display control is offered for this reader; callers receive null and must check for
        // it.
        return null;
    }

    @Override
    public KeyPadControl getKeypadControl() {
        // Likewise there is no keypad control, and the result is null.
        return null;
    }
}
