// Stand-in for the BBPOS device SDK OTA controller and its update server; not part of the library.
package com.bbpos.bbdevice.ota;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.bbpos.bbdevice.BBDeviceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.List;

/**
 * Over-the-air updates of the simulated reader. The update server is simulated too: it offers
 * firmware 1.00.03.45, 1.00.03.50 and 1.00.10.02 (target 1.00.10.02) and configuration 0.01 and
 * 0.02 (target 0.02), and accepts any vendor and app credentials that are not empty once a server
 * URL is set. Results arrive on the looper thread "BBDeviceOTAController"; an update reports its
 * progress in ten steps before the result.
 */
public class BBDeviceOTAController {

    public enum OTAResult { SUCCESS, SETUP_ERROR, NO_UPDATE_REQUIRED, DEVICE_COMM_ERROR, BATTERY_LOW_ERROR, SERVER_COMM_ERROR, STOPPED, FAILED }

    public enum TargetVersionType { FIRMWARE, CONFIG }

    public interface BBDeviceOTAControllerListener {
        void onReturnRemoteKeyInjectionResult(OTAResult result, String message);
        void onReturnRemoteFirmwareUpdateResult(OTAResult result, String message);
        void onReturnRemoteConfigUpdateResult(OTAResult result, String message);
        void onReturnLocalFirmwareUpdateResult(OTAResult result, String message);
        void onReturnLocalConfigUpdateResult(OTAResult result, String message);
        void onReturnOTAProgress(double percentage);
        void onReturnTargetVersionResult(OTAResult result, Hashtable<String, String> data);
        void onReturnTargetVersionListResult(OTAResult result, List<Hashtable<String, String>> data, String message);
        void onReturnSetTargetVersionResult(OTAResult result, String message);
    }

    private static final List<String> FIRMWARE_VERSIONS = Arrays.asList("1.00.03.45", "1.00.03.50", "1.00.10.02");
    private static final List<String> CONFIG_VERSIONS = Arrays.asList("0.01", "0.02");
    private static final long PROGRESS_STEP_MS = 20;

    private static BBDeviceOTAController instance;
    private static HandlerThread looperThread;

    private final Handler handler;
    private final Timer timer = new Timer("BBDeviceOTAController progress", true);
    private volatile BBDeviceOTAControllerListener listener;
    private BBDeviceController deviceController;
    private String serverUrl;
    private String targetFirmware = "1.00.10.02";
    private String targetDeviceSetting = "0.02";
    private String targetTerminalSetting = "0.02";
    private int run;
    private boolean updating;

    private BBDeviceOTAController() {
        if (looperThread == null || !looperThread.isAlive()) {
            looperThread = new HandlerThread("BBDeviceOTAController");
            looperThread.start();
        }
        handler = new Handler(looperThread.getLooper());
    }

    public static synchronized BBDeviceOTAController getInstance(Context context, BBDeviceOTAControllerListener listener) {
        if (instance == null || !looperThread.isAlive()) {
            instance = new BBDeviceOTAController();
        }
        instance.listener = listener;
        return instance;
    }

    /**
     * The flag is ignored in this stub, unlike the SDK, which uses it to turn its debug logging on
     * or off.
     */
    public static void setDebugLogEnabled(boolean enabled) {
    }

    public static String getApiVersion() {
        return "2.6.0";
    }

    public void setBBDeviceController(BBDeviceController controller) {
        deviceController = controller;
    }

    public void setOTAServerURL(String url) {
        serverUrl = url;
    }

    /**
     * Stops an update in progress, which then ends with STOPPED.
     */
    public synchronized void stop() {
        if (updating) {
            updating = false;
            run++;
            final boolean firmware = lastUpdateWasFirmware;
            post(l -> {
                if (firmware) {
                    l.onReturnRemoteFirmwareUpdateResult(OTAResult.STOPPED, "Update stopped");
                } else {
                    l.onReturnRemoteConfigUpdateResult(OTAResult.STOPPED, "Update stopped");
                }
            });
        }
    }

    private boolean lastUpdateWasFirmware;

    public synchronized void getTargetVersionWithData(Hashtable data) {
        final OTAResult check = check(data);
        final Hashtable<String, String> result = new Hashtable<String, String>();
        if (check != OTAResult.SUCCESS) {
            result.put("errorMessage", "Request failed: " + check);
        } else {
            result.put("firmwareVersion", targetFirmware);
            result.put("deviceSettingVersion", targetDeviceSetting);
            result.put("terminalSettingVersion", targetTerminalSetting);
        }
        post(l -> l.onReturnTargetVersionResult(check, result));
    }

    public synchronized void setTargetVersionWithData(Hashtable data) {
        OTAResult check = check(data);
        if (check == OTAResult.SUCCESS) {
            if (data.get("targetVersionType") == TargetVersionType.CONFIG) {
                Object device = data.get("deviceSettingVersion");
                Object terminal = data.get("terminalSettingVersion");
                if ((device != null && !CONFIG_VERSIONS.contains(device)) || (terminal != null && !CONFIG_VERSIONS.contains(terminal))) {
                    check = OTAResult.FAILED;
                } else {
                    targetDeviceSetting = device != null ? device.toString() : targetDeviceSetting;
                    targetTerminalSetting = terminal != null ? terminal.toString() : targetTerminalSetting;
                }
            } else {
                Object firmware = data.get("firmwareVersion");
                if (firmware == null || !FIRMWARE_VERSIONS.contains(firmware)) {
                    check = OTAResult.FAILED;
                } else {
                    targetFirmware = firmware.toString();
                }
            }
        }
        final OTAResult result = check;
        post(l -> l.onReturnSetTargetVersionResult(result, result == OTAResult.SUCCESS ? "Target version set" : "Unknown version"));
    }

    public synchronized void getTargetVersionListWithData(Hashtable data) {
        final OTAResult check = check(data);
        final List<Hashtable<String, String>> list = new ArrayList<Hashtable<String, String>>();
        if (check == OTAResult.SUCCESS) {
            boolean config = data.get("targetVersionType") == TargetVersionType.CONFIG;
            for (String version : config ? CONFIG_VERSIONS : FIRMWARE_VERSIONS) {
                Hashtable<String, String> entry = new Hashtable<String, String>();
                if (config) {
                    entry.put("deviceSettingVersion", version);
                    entry.put("terminalSettingVersion", version);
                } else {
                    entry.put("firmwareVersion", version);
                }
                list.add(entry);
            }
        }
        post(l -> l.onReturnTargetVersionListResult(check, list, check == OTAResult.SUCCESS ? "" : "Request failed: " + check));
    }

    public synchronized void startRemoteFirmwareUpdate(Hashtable data) {
        startUpdate(data, true);
    }

    public synchronized void startRemoteConfigUpdate(Hashtable data) {
        startUpdate(data, false);
    }

    private void startUpdate(Hashtable data, final boolean firmware) {
        OTAResult check = check(data);
        if (check == OTAResult.SUCCESS && updating) {
            check = OTAResult.FAILED;
        }
        if (check == OTAResult.SUCCESS) {
            boolean current = firmware
                    ? targetFirmware.equals(readDevice("firmwareVersion"))
                    : targetDeviceSetting.equals(readDevice("deviceSettingVersion")) && targetTerminalSetting.equals(readDevice("terminalSettingVersion"));
            if (current && !Boolean.TRUE.equals(data.get("forceUpdate"))) {
                check = OTAResult.NO_UPDATE_REQUIRED;
            }
        }
        if (check != OTAResult.SUCCESS) {
            final OTAResult result = check;
            post(l -> result(l, firmware, result, "Update not started: " + result));
            return;
        }
        updating = true;
        lastUpdateWasFirmware = firmware;
        final int thisRun = ++run;
        for (int step = 1; step <= 10; step++) {
            final double percentage = step * 10.0;
            later(() -> {
                synchronized (BBDeviceOTAController.this) {
                    if (thisRun != run) {
                        return;
                    }
                    BBDeviceOTAControllerListener l = listener;
                    if (l != null) {
                        l.onReturnOTAProgress(percentage);
                    }
                    if (percentage >= 100.0) {
                        updating = false;
                        if (firmware) {
                            writeDevice("firmwareVersion", targetFirmware);
                        } else {
                            writeDevice("deviceSettingVersion", targetDeviceSetting);
                            writeDevice("terminalSettingVersion", targetTerminalSetting);
                        }
                        if (l != null) {
                            result(l, firmware, OTAResult.SUCCESS, "Update completed");
                        }
                    }
                }
            }, step * PROGRESS_STEP_MS);
        }
    }

    private static void result(BBDeviceOTAControllerListener l, boolean firmware, OTAResult result, String message) {
        if (firmware) {
            l.onReturnRemoteFirmwareUpdateResult(result, message);
        } else {
            l.onReturnRemoteConfigUpdateResult(result, message);
        }
    }

    /**
     * The request needs a server URL, non-empty credentials, and a reader connected to the device
     * controller.
     */
    private OTAResult check(Hashtable data) {
        if (TextUtils.isEmpty(serverUrl) || data == null || isEmpty(data.get("vendorID")) || isEmpty(data.get("appID"))
                || isEmpty(data.get("vendorSecret")) || isEmpty(data.get("appSecret"))) {
            return OTAResult.SETUP_ERROR;
        }
        if (deviceController == null || deviceController.getConnectionMode() == null && !linkOpen()) {
            return OTAResult.DEVICE_COMM_ERROR;
        }
        return OTAResult.SUCCESS;
    }

    private static boolean isEmpty(Object value) {
        return value == null || value.toString().isEmpty();
    }

    // The reader's state is private to the device controller stand-in, so it is read through reflection.
    private boolean linkOpen() {
        try {
            Field link = BBDeviceController.class.getDeclaredField("link");
            link.setAccessible(true);
            return !"NONE".equals(String.valueOf(link.get(deviceController)));
        } catch (Exception e) {
            return false;
        }
    }

    private String readDevice(String field) {
        try {
            Field f = BBDeviceController.class.getDeclaredField(field);
            f.setAccessible(true);
            return (String) f.get(deviceController);
        } catch (Exception e) {
            return null;
        }
    }

    private void writeDevice(String field, String value) {
        try {
            Field f = BBDeviceController.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(deviceController, value);
        } catch (Exception e) {
            // The reader keeps its version
        }
    }

    /**
     * Runs the step on the looper thread after the delay in real time (the update's pace, not the
     * looper clock).
     */
    private void later(final Runnable step, long delayMs) {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(step);
            }
        }, delayMs);
    }

    private interface Callback {
        void call(BBDeviceOTAControllerListener listener);
    }

    private void post(final Callback callback) {
        handler.post(() -> {
            BBDeviceOTAControllerListener l = listener;
            if (l != null) {
                callback.call(l);
            }
        });
    }
}
