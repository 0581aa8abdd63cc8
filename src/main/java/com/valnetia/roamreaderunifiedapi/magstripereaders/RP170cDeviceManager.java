/*
 * Drives an RP170c reader over the audio jack, filling in the shared fields of its contactless
 * reader base class: context, status handler, comm manager and flags. getInstance creates the
 * instance on first call and returns it afterwards. initialize must run first; it attaches the
 * audio-jack comm manager and listens for headset plug and audio-noisy broadcasts, and release
 * undoes both.
 */
package com.valnetia.roamreaderunifiedapi.magstripereaders;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.landicorp.emv.comm.api.AudioJackManager;
import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.DisplayControl;
import com.valnetia.roamreaderunifiedapi.KeyPadControl;
import com.valnetia.roamreaderunifiedapi.TransactionManager;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.callback.SearchListener;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.data.Device;
import com.valnetia.roamreaderunifiedapi.emvreaders.ContactlessLandiReader;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

public final class RP170cDeviceManager extends ContactlessLandiReader implements TransactionManager {

    private static DeviceManager instance;
    private static final String logTag = RP170cDeviceManager.class.getSimpleName();

    private RP170cDeviceManager() {
        LogUtils.write(logTag, "RP170c API version::" + CommunicationManagerBase.getLibVersion());
    }

    public static DeviceManager getInstance() {
        if (instance == null) {
            instance = new RP170cDeviceManager();
        }
        return instance;
    }

    @Override
    public DeviceType getType() {
        return DeviceType.RP170c;
    }

    @Override
    public boolean initialize(Context c, DeviceStatusHandler deviceStatusHandler) {
        LogUtils.write(logTag, "initialize");
        // The application context is kept so the receiver is not bound to a short-lived caller
        // context.
        context = c.getApplicationContext();

        currentDeviceStatusHandler = deviceStatusHandler;

        // On a repeated initialize, the earlier receiver registration is dropped first, so the
        // same receiver is never registered twice.
        if (context != null && isRegisteredForHeadsetPlugStateUpdates) {
            context.unregisterReceiver(mHeadsetPlugStateReceiver);
        }
        raiseVolume();
        mCommManager = AudioJackManager.getInstance(context);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

        context.registerReceiver(mHeadsetPlugStateReceiver, filter);
        // Both initialize and release consult this flag, since unregistering a receiver that is
        // not registered throws.
        isRegisteredForHeadsetPlugStateUpdates = true;

        isInitialized = true;

        return true;
    }

    @Override
    public boolean release() {
        LogUtils.write(logTag, "release");
        try {

            // The device is closed before the receiver is removed; any exception falls to the
            // catch, where the base release still runs but false is returned.
            startCloseDeviceTask(null);
            if (isRegisteredForHeadsetPlugStateUpdates) {
                context.unregisterReceiver(mHeadsetPlugStateReceiver);
            }
            isRegisteredForHeadsetPlugStateUpdates = false;
            isInitialized = false;
            return super.release();

        } catch (Exception e) {
            LogUtils.write("RP170XDeviceManager", e.getMessage());
            super.release();
            return false;
        }
    }

    @Override
    public void searchDevices(Context context, SearchListener searchListener) {
        // Nothing is scanned: one fixed audio-jack device is reported, and completion follows at
        // once on the caller's thread.
        Device device = new Device(getType(), CommunicationType.AudioJack, "RP170c", "Audio Jack");
        searchListener.onDeviceDiscovered(device);
        searchListener.onDiscoveryComplete();
    }

    @Override
    public KeyPadControl getKeypadControl() {
        // Returns null because there is no keypad, so callers must check for null.
        return null;
    }

    @Override
    public DisplayControl getDisplayControl() {
        return null;
    }
}
