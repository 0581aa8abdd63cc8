/*
 * Android entry point of the payment SDK, built on TerminalBase. It reads the gateway URL, API
 * key, integration ID, custom BIN ranges and log-file settings from app string resources or from a
 * caller map, checks them, and hands off to the base initialization. Most public calls report
 * their outcome as events through sendCallback or sendError rather than as return values.
 * Card-reader work goes through AndroidPluginManager and pluginCallBack. A TerminalContext holding
 * terminal and device states gates initialization and, when useTerminalContextFeature is on, also
 * gates initDevice. setUp must have run, through the public constructor or initialize, before mode
 * changes or device calls, because it creates the plugin manager and listener.
 */
package com.elvevo.core.admin;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.elvevo.core.CoreAndroidWallet;
import com.elvevo.core.CoreSale;
import com.elvevo.core.CoreSaleEbt;
import com.elvevo.core.CoreSaleEmv;
import com.elvevo.core.CoreSaleKeyed;
import com.elvevo.core.CoreSaleTrack;
import com.elvevo.core.CoreSecureCard;
import com.elvevo.core.CoreSettings;
import com.elvevo.core.CoreSignature;
import com.elvevo.core.CoreUtil;
import com.elvevo.core.admin.rest.PlatformInterface;
import com.elvevo.core.admin.rest.RestConnector;
import com.elvevo.core.common.contracts.CoreAPIListener;
import com.elvevo.core.common.enums.CoreDeviceError;
import com.elvevo.core.common.enums.CoreError;
import com.elvevo.core.common.enums.CoreMessage;
import com.elvevo.core.common.enums.CoreMode;
import com.elvevo.core.common.enums.DeviceConnectionType;
import com.elvevo.core.common.enums.DeviceEnum;
import com.elvevo.core.common.enums.DeviceState;
import com.elvevo.core.common.enums.LogLevel;
import com.elvevo.core.common.enums.TerminalState;
import com.elvevo.core.common.enums.TerminalType;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Android Terminal/Platform Class
 */
public final class AndroidTerminal extends TerminalBase {

    /**
     * Prefix put in front of many log messages from this class.
     */
    private static final String LOG_NAME = "AndroidTerminal: ";
    /**
     * Created lazily by getInstance through the private constructor, which runs no setup, so
     * initialize must still be called on that instance.
     */
    private static AndroidTerminal singleton = null;
    /**
     * Static, so every AndroidTerminal shares one PlatformImpl. It supplies the user agent shown
     * in the SDK info table and is passed to the base initialization.
     */
    private static final PlatformInterface platform = new PlatformImpl();
    /**
     * Set by setContext from the initWithConfiguration paths and read back through the
     * package-private getContext.
     */
    private Context context;
    /**
     * Created anew on each setUp call and null before that, so setMode, listSupportedDevices and
     * startInitDevice depend on setUp having run.
     */
    private AndroidPluginManager pluginManager;
    private AndroidListener androidListener;
    /**
     * Off by default. Only initDevice changes it, from a "useTerminalContextFeature" configuration
     * entry, and the value sticks for later calls that omit the key. When true, initDevice checks
     * terminal and device states and setDeviceState records device state changes.
     */
    private AtomicBoolean useTerminalContextFeature = new AtomicBoolean(false);

    /**
     * Used only by getInstance. It leaves the listener, plugin manager and terminal state
     * untouched until initialize is called.
     */
    private AndroidTerminal() {
    }

    /**
     * Device Initialization
     *
     * @param listener CoreAPIListener listener, callback interface for the SDK
     */

    public AndroidTerminal(CoreAPIListener listener) {
        // Unlike initialize, this path skips initializeContext, so the terminal goes straight to
        // READY through setUp without the busy-device check.
        super.initListener();
        setUp(listener);
    }

    /**
     * Instance for Android Terminal
     *
     * @return an instance of Android Terminal
     */
    public static AndroidTerminal getInstance() {
        // The first call builds the instance and every later call returns that same object.
        if (singleton == null) {
            singleton = new AndroidTerminal();
        }
        return singleton;
    }

    /**
     * Device Initialization
     *
     * @param listener CoreAPIListener listener, callback interface for the SDK
     */
    public void initialize(CoreAPIListener listener) {
        // The context check runs first. If it reports an error (busy device or already
        // initializing), the listener setup below still runs, and setUp ends by marking the
        // terminal READY.
        initializeContext();
        super.initListener();
        setUp(listener);
    }

    /**
     * Device Initialization
     */
    public void initialize() {
        initializeContext();
        super.initListener();
        // With null, setUp creates an AndroidListener that wraps no caller listener.
        setUp(null);
    }

    /**
     * From PENDING_INIT or READY with a device that is not BUSY, the context is replaced by a
     * fresh INITIALIZING / DISCONNECTED one. With a BUSY device it sends DEVICE_BUSY and keeps the
     * old context. While already INITIALIZING it only sends ERROR_TERMINAL_INITIALIZING, and any
     * other state is left alone with no event.
     */
    private void initializeContext() {
        if (getTerminalContext().getTerminalState().equals(TerminalState.PENDING_INIT) ||
                getTerminalContext().getTerminalState().equals(TerminalState.READY)) {

            if (getTerminalContext().getDeviceState().equals(DeviceState.BUSY)) {
                sendError(CoreDeviceError.DEVICE_BUSY, EventTypeEnum.ERROR_DEVICE);
                return;
            }
            // Replacing the whole TerminalContext resets the device state to DISCONNECTED together
            // with the terminal state.
            setTerminalContext(new TerminalContext(TerminalState.INITIALIZING, DeviceState.DISCONNECTED));
        } else if (getTerminalContext().getTerminalState().equals(TerminalState.INITIALIZING)) {
            sendCallback(EventTypeEnum.ERROR_SETTINGS, "error", CoreError.ERROR_TERMINAL_INITIALIZING);
        }
    }

    /**
     * Each call builds a new plugin manager, owned by this terminal, and a new AndroidListener
     * registered through addAPIListener. The caller's listener, if any, is wrapped rather than
     * registered directly.
     */
    private void setUp(CoreAPIListener listener) {
        pluginManager = new AndroidPluginManager(this);

        if (listener == null) {
            this.androidListener = new AndroidListener();
        } else {
            this.androidListener = new AndroidListener(listener);
        }
        addAPIListener(androidListener);

        //Terminal is now ready
        getTerminalContext().setTerminalState(TerminalState.READY);
    }

    /**
     * Logs a two-row table (platform user agent and SDK version) at info level. It is the last
     * step of setupAdminLogger, so it runs on every initWithConfiguration path that sets up
     * logging.
     */
    private void displaySDKInfo() {
        String[][] data = new String[][]{
                {"Platform", platform.getUserAgent()},
                {"SDK Version", getSdkVersion()}
        };

        log(LOG_NAME + "\n" + CoreUtil.getAsciiTableString("SDK INFORMATION", data), LogLevel.LEVEL_INFO);
    }

    /**
     * Resource-file variant: the null map makes the two-argument form read each log setting from
     * string resources.
     */
    private void setupAdminLogger(Context context) {
        setupAdminLogger(context, null);
    }

    private void setupAdminLogger(Context context, Map<String, Object> configuration) {

        // In the map branch, settings are applied only when the map contains "logFileMaxLines".
        // Without that key none of the five log-file keys are read, even if present, and resources
        // are not consulted either. Each value is cast to String, so a non-String value throws,
        // and the map-based initWithConfiguration reports that as INCORRECT_PAYCONFIG_SETTINGS.
        if (configuration != null) {
            if (configuration.containsKey("logFileMaxLines")) {
                if (configuration.containsKey("logFileAbsoluteDirPath")) {
                    AdminLogger.getInstance().setLogFileAbsoluteDirPath(
                            (String) configuration.get("logFileAbsoluteDirPath"));
                }

                if (configuration.containsKey("logFileName")) {
                    AdminLogger.getInstance().setLogFileName((String) configuration.get("logFileName"));
                }

                if (configuration.containsKey("logFileMaxLines")) {
                    AdminLogger.getInstance().setLogFileMaxLines((String) configuration.get("logFileMaxLines"));
                }

                if (configuration.containsKey("logFileMaxFileSize")) {
                    AdminLogger.getInstance().setLogFileMaxFileSize((String) configuration.get("logFileMaxFileSize"));
                }

                if (configuration.containsKey("logFileMaxFileCount")) {
                    AdminLogger.getInstance().setLogFileMaxFileCount((String) configuration.get("logFileMaxFileCount"));
                }
            }
        } else {
            // Each resource setter catches and logs its own exception, so one unreadable entry
            // does not stop the rest. A missing or empty entry leaves the logger's existing value.
            setLogFileAbsoluteDirPath(context);
            setLogFileNameFromResourceFile(context);
            setLogFileMaxLinesFromResourceFile(context);
            setLogFileMaxFileSizeFromResourceFile(context);
            setLogFileMaxFileCountFromResourceFile(context);
        }

        // Runs after the optional setters, so their values are in place before initialisation. The
        // second argument is the external storage path plus "/core/".
        AdminLogger.getInstance().initialise(this,
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/core/");

        displaySDKInfo();
    }

    /**
     * This function reads the terminalId from the app resources (payconfig)
     * and continues the initialization with it
     *
     * @param context Context App Context passed
     */
    public void initWithConfiguration(Context context) {
        log(LOG_NAME + " initWithConfiguration payconfig", LogLevel.LEVEL_INFO);
        // getIdentifier returns 0 when the app package has no string resource named "terminalId",
        // which leaves terminalId empty below.
        int terminalIdResource = context.getResources().getIdentifier("terminalId", "string",
                context.getApplicationInfo().packageName);

        String terminalId = "";
        if (terminalIdResource != 0) terminalId = context.getString(terminalIdResource);

        // A missing resource and an empty value both end in TERMINALID_NOT_DEFINED_IN_PAYCONFIG.
        // Otherwise the two-argument overload reads the remaining resources.
        if (!terminalId.isEmpty()) {
            initWithConfiguration(context, terminalId);
        } else {
            sendCallback(EventTypeEnum.ERROR_SETTINGS, "error", CoreError.TERMINALID_NOT_DEFINED_IN_PAYCONFIG);
        }
    }

    /**
     * This function reads the gateway url, apiKey, integrationId and
     * custom bin ranges from the app resources (payconfig)
     *
     * @param context    Context App Context passed
     * @param terminalId String Manually pass the Terminal ID from the
     *                          Generated Report
     */
    public void initWithConfiguration(Context context, String terminalId) {
        log(LOG_NAME + " initWithConfiguration", LogLevel.LEVEL_INFO);
        // The current mode picks which URL resource is read, so setMode must come before this
        // call. When nothing matches, the lookup reports RESOURCE_FILE_WITH_COREPAY_URL_NOT_FOUND
        // and returns null, and setConfigurationAndRetrieveSettings then also sends
        // ERROR_INVALID_URL.
        String url = retrieveUrlFromResourceFile(context);
        int customBinRangeConfig = context.getResources().getIdentifier(
                "customBinRanges", "array", context.getApplicationInfo().packageName);
        String[] customBinRanges = null;

        // A result of 0 means there is no "customBinRanges" array resource. customBinRanges then
        // stays null, so the CoreUtil defaults are kept.
        if (customBinRangeConfig != 0) {
            customBinRanges = context.getResources().getStringArray(customBinRangeConfig);
        }

        setIntegrationId(retrieveIntegrationIdFromResourceFile(context));
        // Log settings are read from resources, AdminLogger is initialised and SDK info is logged,
        // all before the terminal ID, key and URL are checked.
        setupAdminLogger(context);
        // The API key lookup returns any key already set on this terminal before falling back to
        // the "apiKey" resource.
        setConfigurationAndRetrieveSettings(context, terminalId, url,
                retrieveApiKeyFromResourceFile(context), customBinRanges);
    }

    /**
     * This function reads the configuration from the HashMap passed as parameter
     *
     * @param context       Context App Context passed
     * @param terminalId    String Manually pass the Terminal ID from the
     *                          Generated Report
     * @param configuration a Configuration HashMap with the following structure:
     *
     *                      e.g configuration = {
     *                      "integrationId" : String,
     *                      "isvToken" : String,
     *                      "apiKey" : String,
     *                      "gatewayLiveUrl" : String,
     *                      "gatewayTestUrl" : String,
     *                      "gatewayDevUrl" : String,
     *                      "customBinRangesArray": String[]
     *                      }
     */
    public void initWithConfiguration(Context context, String terminalId, Map<String, Object> configuration) {
        log(LOG_NAME + " initWithConfiguration configuration", LogLevel.LEVEL_INFO);
        try {

            if (configuration != null) {
                // Logs a copy with apiKey, integrationId and isvToken masked. The code below reads
                // the unmasked original map.
                Map<String, Object> loggedConfiguration = new HashMap<>(configuration);
                for (String key : new String[]{"apiKey", "integrationId", "isvToken"}) {
                    Object value = loggedConfiguration.get(key);
                    if (value instanceof String && !CoreUtil.isNullOrEmpty((String) value)) {
                        loggedConfiguration.put(key, CoreUtil.maskApiKey((String) value));
                    }
                }
                // Wrapping the map in a one-element list makes the log line show it inside square
                // brackets.
                log(Collections.singletonList(loggedConfiguration).toString(), LogLevel.LEVEL_INFO);
                String url = "";
                String apiKey = "";

                // Only the URL key for the current mode is read. For example, in TEST mode a map
                // holding only gatewayLiveUrl leaves url empty and ends in ERROR_INVALID_URL. Any
                // mode other than TEST or DEV uses gatewayLiveUrl.
                if (getMode().equals(CoreMode.TEST)) {
                    if (configuration.containsKey("gatewayTestUrl")) {
                        url = (String) configuration.get("gatewayTestUrl");
                    }
                } else if (getMode().equals(CoreMode.DEV)) {
                    if (configuration.containsKey("gatewayDevUrl")) {
                        url = (String) configuration.get("gatewayDevUrl");
                    }
                } else {
                    if (configuration.containsKey("gatewayLiveUrl")) {
                        url = (String) configuration.get("gatewayLiveUrl");
                    }
                }

                if (configuration.containsKey("apiKey")) {
                    apiKey = (String) configuration.get("apiKey");
                }

                // integrationId wins when both keys exist, and isvToken is the fallback. If
                // neither key is present, the integration ID already set stays.
                if (configuration.containsKey("integrationId")) {
                    this.setIntegrationId((String) configuration.get("integrationId"));
                } else if (configuration.containsKey("isvToken")) {
                    this.setIntegrationId((String) configuration.get("isvToken"));
                }

                String[] customBinRanges = null;

                if (configuration.containsKey("customBinRangesArray")) {
                    // The cast needs a String[]. A List or any other type throws, and the catch
                    // below turns that into INCORRECT_PAYCONFIG_SETTINGS.
                    customBinRanges = (String[]) configuration.get("customBinRangesArray");
                }

                // The whole map is passed, so log-file keys sit in the same configuration as the
                // gateway keys.
                setupAdminLogger(context, configuration);

                setConfigurationAndRetrieveSettings(context, terminalId, url, apiKey, customBinRanges);
            } else {
                sendCallback(EventTypeEnum.ERROR_SETTINGS, "error", CoreError.INCORRECT_PAYCONFIG_SETTINGS);
            }

        } catch (Exception e) {
            sendCallback(EventTypeEnum.ERROR_SETTINGS, "error", CoreError.INCORRECT_PAYCONFIG_SETTINGS);
        }
    }

    /**
     * Shared tail of the map and resource paths. It checks the terminal ID, then the API key, then
     * the URL, and reports only the first failure. For example, a null terminal ID with an empty
     * key sends INCORRECT_SETTINGS_TERMINAL alone. An empty but non-null terminal ID passes here.
     */
    private void setConfigurationAndRetrieveSettings(Context context,
                                                     String terminalId,
                                                     String url,
                                                     String apiKey,
                                                     String[] customBinRanges) {
        if (terminalId == null) {
            sendCallback(EventTypeEnum.ERROR_SETTINGS, "error", CoreError.INCORRECT_SETTINGS_TERMINAL);
            return;
        } else if (CoreUtil.isNullOrEmpty(apiKey)) {
            sendCallback(EventTypeEnum.ERROR_SETTINGS, "error", CoreError.INCORRECT_API_KEY);
            return;
        } else if (url == null || url.isEmpty()) {
            sendCallback(EventTypeEnum.ERROR_SETTINGS, "error", CoreError.ERROR_INVALID_URL);
            return;
        }

        log("COREPAY URL " + url, LogLevel.LEVEL_INFO);
        log("SDK version " + getSdkVersion(), LogLevel.LEVEL_INFO);

        // Context and key are stored only after the checks pass, so a failing call leaves the
        // previous values in place.
        setContext(context);
        setApiKey(apiKey);

        // A URL made only of spaces passes the emptiness check above. Here it is not stored and
        // ERROR_INVALID_URL is sent, and the method then goes on to the base call.
        if (!"".equals(url.trim())) {
            setUrl(url);
        } else {
            sendCallback(EventTypeEnum.ERROR_SETTINGS, "error", CoreError.ERROR_INVALID_URL);
        }

        // If a customBinRanges is provided, replace the default in Core Util
        if (customBinRanges != null) {
            // This is a static field, so the replacement affects every CoreUtil user in the
            // process. It stays until another configuration supplies ranges.
            CoreUtil.customBinRanges = customBinRanges;
        }

        super.initWithConfiguration(terminalId, platform);
    }

    /**
     * The five resource setters share one pattern. Each reads a string resource by name, skips it
     * when missing or empty, passes the text to AdminLogger otherwise, and logs any exception at
     * error level instead of rethrowing it.
     */
    private void setLogFileAbsoluteDirPath(Context context) {
        try {
            String logFileAbsoluteDirPath = getResourceStrValByTagname(context, "logFileAbsoluteDirPath");
            if (!CoreUtil.isNullOrEmpty(logFileAbsoluteDirPath)){
                AdminLogger.getInstance().setLogFileAbsoluteDirPath(logFileAbsoluteDirPath);
            }
        } catch (Exception e) {
            log("getLogFileAbsoluteDirPath " + e.getMessage(), LogLevel.LEVEL_ERROR);
        }
    }

    private void setLogFileNameFromResourceFile(Context context) {
        try {
            String logFileName = getResourceStrValByTagname(context, "logFileName");

            if (!CoreUtil.isNullOrEmpty(logFileName)) {
                AdminLogger.getInstance().setLogFileName(logFileName);
            }
        } catch (Exception e) {
            log("getLogFileName " + e.getMessage(), LogLevel.LEVEL_ERROR);
        }
    }

    private void setLogFileMaxLinesFromResourceFile(Context context) {
        try {
            String logFileMaxLines = getResourceStrValByTagname(context, "logFileMaxLines");
            if (!CoreUtil.isNullOrEmpty(logFileMaxLines)){
                // The value is passed on as text, with no parsing at this level.
                AdminLogger.getInstance().setLogFileMaxLines(logFileMaxLines);
            }

        } catch (Exception e) {
            log("getLogFileMaxLines " + e.getMessage(), LogLevel.LEVEL_ERROR);
        }
    }

    private void setLogFileMaxFileSizeFromResourceFile(Context context) {
        try {
            String logFileMaxFileSize = getResourceStrValByTagname(context, "logFileMaxFileSize");

            if (!CoreUtil.isNullOrEmpty(logFileMaxFileSize)){
                AdminLogger.getInstance().setLogFileMaxFileSize(logFileMaxFileSize);
            }
        } catch (Exception e) {
            log("getLogFileMaxFileSize " + e.getMessage(), LogLevel.LEVEL_ERROR);
        }
    }

    private void setLogFileMaxFileCountFromResourceFile(Context context) {
        try {
            String logFileMaxFileCount = getResourceStrValByTagname(context, "logFileMaxFileCount");
            if (!CoreUtil.isNullOrEmpty(logFileMaxFileCount)){
                AdminLogger.getInstance().setLogFileMaxFileCount(logFileMaxFileCount);
            }
        } catch (Exception e) {
            log("getLogFileMaxFileCount " + e.getMessage(), LogLevel.LEVEL_ERROR);
        }
    }

    /**
     * This function reads the necessary parameters for initialization
     * from the CoreSetting Object passed as parameter
     *
     * @param context    Context App Context passed
     * @param terminalId String Manually pass the Terminal ID from the
     *                          Generated Report
     * @param settings   CoreSettings Manually define the CoreSettings object
     * @return true if the settings are valid and the url and apiKey
     * were found in the app resources, false otherwise
     */
    public boolean initWithConfiguration(Context context, String terminalId, CoreSettings settings) {
        log(LOG_NAME + " InitWithConfiguration ", LogLevel.LEVEL_INFO);

        // Currency is required because it is copied into the terminal below. An empty terminal ID
        // is not rejected.
        if (settings == null || settings.getCurrency() == null || terminalId == null) {
            sendError(CoreError.INCORRECT_SETTINGS, EventTypeEnum.ERROR_SETTINGS);
            return false;
        }

        // Context is stored before the URL lookup, so it is kept even when this call later returns
        // false.
        setContext(context);

        // Unlike the map path, the URL here must come from resources, chosen by the current mode.
        String url = retrieveUrlFromResourceFile(context);

        if (url == null) {
            sendError(CoreError.RESOURCE_FILE_WITH_COREPAY_URL_NOT_FOUND, EventTypeEnum.ERROR_SETTINGS);
            return false;
        }

        // A key already set on this terminal takes precedence over the resource.
        String apiKey = retrieveApiKeyFromResourceFile(context);

        log("SDK version " + getSdkVersion(), LogLevel.LEVEL_INFO);
        log("COREPAY URL " + url, LogLevel.LEVEL_INFO);

        if (CoreUtil.isNullOrEmpty(apiKey)) {
            sendError(CoreError.INCORRECT_API_KEY, EventTypeEnum.ERROR_SETTINGS);
            return false;
        } else {
            log("API Key parsed: " + CoreUtil.maskApiKey(apiKey), LogLevel.LEVEL_INFO);
        }

        setUrl(url);

        setTerminalId(terminalId);

        // This path sets the terminal type to CHP and does not call the base
        // initWithConfiguration. Instead it announces success at once with a
        // SETTINGS_RETRIEVED_AND_PARSED event carrying the caller's settings object.
        setTerminalType(TerminalType.CHP);

        this.settings = settings;

        setApiKey(apiKey);

        setCurrency(settings.getCurrency());

        setIntegrationId(retrieveIntegrationIdFromResourceFile(context));

        // Logging is set up only after every check passes, unlike the resource path, which sets it
        // up before validating.
        setupAdminLogger(context);

        HashMap<String, Object> returnData = new HashMap<>();
        returnData.put("settings", this.settings);
        sendCallback(EventTypeEnum.SETTINGS_RETRIEVED_AND_PARSED, returnData);

        return true;
    }

    /**
     * Devices Functionality
     * Initialising a Card Reader
     *
     * @param device     CoreDevice The Card Device used
     * @param deviceConnectionType The Card Device Connection Type (Bluetooth / USB)
     * @param targetDevice - bluetooth address of the device
     */

    public void initDevice(DeviceEnum device, DeviceConnectionType deviceConnectionType, String targetDevice) {
        // Builds a fresh map, so a null target device simply means no "bluetoothAddress" entry.
        HashMap<String, Object> configuration = new HashMap<>();

        if (targetDevice != null) {
            configuration.put("bluetoothAddress", targetDevice);
        }

        initDevice(device, deviceConnectionType, configuration);
    }

    /**
     * Devices Functionality
     * Initialising a Card Reader
     *
     * @param device               CoreDevice The Card Device used
     * @param deviceConnectionType The Card Device Connection Type (Bluetooth / USB)
     * @param targetDevice         bluetooth address of the device
     * @param configuration        HashMap representing the additional settings
     */
    public void initDevice(DeviceEnum device,
                           DeviceConnectionType deviceConnectionType,
                           String targetDevice,
                           HashMap<String, Object> configuration) {
        // Writes into the caller's map, so the added "bluetoothAddress" stays visible to the
        // caller. With a null map the target device is dropped and null is forwarded.
        if (configuration != null && targetDevice != null) {
            configuration.put("bluetoothAddress", targetDevice);
        }

        initDevice(device, deviceConnectionType, configuration);
    }

    /**
     * Devices Functionality
     * Initialising a Card Reader
     *
     * @param device               CoreDevice The Card Device used
     * @param deviceConnectionType The Card Device Connection Type (Bluetooth /
     *                             USB)
     * @param configuration HashMap representing the additional settings
     */
    public void initDevice(DeviceEnum device, DeviceConnectionType deviceConnectionType,
                           HashMap<String, Object> configuration) {
        if (device == null) {
            sendError(CoreDeviceError.DEVICE_CANNOT_BE_NULL, EventTypeEnum.ERROR_DEVICE);
            return;
        }

        // The entry is unboxed with a boolean cast, so it must be a Boolean; a null or non-Boolean
        // value throws. Once set, the value persists for later initDevice calls.
        if (configuration != null && configuration.containsKey("useTerminalContextFeature")) {
            useTerminalContextFeature.set((boolean) configuration.get("useTerminalContextFeature"));
        }

        // With the feature on, the terminal must be READY and the device DISCONNECTED. Otherwise
        // the helper sends an error naming the blocking state and this call stops.
        if (useTerminalContextFeature.get()) {
            if (!checkTerminalStateForInitDevice()) {
                return;
            }

            if (!checkDeviceStateForInitDevice()) {
                return;
            }
        }

        if (configuration != null){
            // true only when "forceReconnect" is explicitly set to false
            boolean forceReconnect = configuration.containsKey("forceReconnect") &&
                    !((boolean) configuration.get("forceReconnect"));

            // A missing or true "forceReconnect" lets a connected reader be initialised again.
            if (connectedDevice != DeviceEnum.NODEVICE && forceReconnect) {
                sendUserMessages(CoreMessage.DEVICE_ALREADY_CONNECTED);
                return;
            }
        }

        log(LOG_NAME + " initDevice " + device.toString(), LogLevel.LEVEL_INFO);

        // The device is recorded before the settings check, so it is stored even when
        // SETTINGS_MISSING is sent.
        super.setDevice(device);

        // The plugin is not started here. The method emits DEVICE_INIT with device, connection
        // type and every configuration entry merged in, and a configuration key named "device" or
        // "connectionType" overwrites those values. NODEVICE with settings present is recorded and
        // sends nothing.
        if (settings != null && !device.equals(DeviceEnum.NODEVICE)) {
            HashMap<String, Object> returnData = new HashMap<>();
            returnData.put("device", device);
            returnData.put("connectionType", deviceConnectionType);

            if (configuration != null) {
                returnData.putAll(configuration);
            }
            sendCallback(EventTypeEnum.DEVICE_INIT, returnData);
            // This changes the device state only when the terminal-context feature is on.
            setDeviceState(DeviceState.INITIALIZING);
        } else if (settings == null) {
            sendError(CoreDeviceError.SETTINGS_MISSING, EventTypeEnum.ERROR_DEVICE);
        }
    }

    /**
     * READY is the only state that passes. INITIALIZING and PENDING_INIT send TERMINAL_NOT_READY,
     * and any other state returns false without an event.
     */
    private boolean checkTerminalStateForInitDevice() {
        switch (getTerminalContext().getTerminalState()) {
            case INITIALIZING:
            case PENDING_INIT:
                sendError(CoreDeviceError.TERMINAL_NOT_READY,
                        EventTypeEnum.ERROR_DEVICE);

                return false;
            case READY:
                return true;
        }

        return false;
    }

    /**
     * Only DISCONNECTED lets initDevice continue. Each listed blocking state sends its own error,
     * and any unlisted state returns false silently.
     */
    private boolean checkDeviceStateForInitDevice() {
        log(LOG_NAME + "DeviceState: " +
                getTerminalContext().getDeviceState().toString(), LogLevel.LEVEL_INFO);
        switch (getTerminalContext().getDeviceState()) {
            case READY:
                sendError(CoreDeviceError.DEVICE_ALREADY_CONNECTED,
                        EventTypeEnum.ERROR_DEVICE);

                return false;
            case CONNECTING:
                sendError(CoreDeviceError.DEVICE_CONNECTING,
                        EventTypeEnum.ERROR_DEVICE);

                return false;
            case BUSY:
                sendError(CoreDeviceError.DEVICE_BUSY,
                        EventTypeEnum.ERROR_DEVICE);

                return false;
            case INITIALIZING:
                sendError(CoreDeviceError.DEVICE_INITIALIZING,
                        EventTypeEnum.ERROR_DEVICE);

                return false;
            case RELEASING_RESOURCES:
                sendError(CoreDeviceError.DEVICE_RELEASING_RESOURCES,
                        EventTypeEnum.ERROR_DEVICE);

                return false;
            case DISCONNECTED:
                return true;

        }

        return false;
    }

    /**
     * With settings present and a real device, it starts the device through the plugin manager.
     * The exception is an IDTECH request when the current plugin callback is already an IDTECH
     * Bluetooth one: then it only sends RECONNECTING and keeps the existing plugin.
     */
    @Override
    public void startInitDevice(DeviceEnum device, HashMap<String, Object> configuration) {
        super.setDevice(device);

        if (settings != null && !device.equals(DeviceEnum.NODEVICE)) {
            if (device == DeviceEnum.IDTECH &&
                    pluginCallBack != null &&
                    pluginCallBack.deviceType == DeviceEnum.IDTECH &&
                    pluginCallBack.connectionType == DeviceConnectionType.BLUETOOTH){

                log("IDTech BT device reconnect, not re-initializing", LogLevel.LEVEL_INFO);
                sendUserMessages(CoreMessage.RECONNECTING);
            } else {
                pluginManager.initialize(device, configuration);
            }
        } else if (settings == null) {
            sendError(CoreDeviceError.SETTINGS_MISSING, EventTypeEnum.ERROR_DEVICE);
        }
    }

    /**
     * Processing payment
     *
     * @param coreSale the CoreSale Object Parameter
     */
    @Override
    public void processSale(final CoreSale coreSale) {
        log(LOG_NAME + " processSale ", LogLevel.LEVEL_INFO);

        // On failure, validateFields has already queued ERROR_SALE.
        if (!this.validateFields(coreSale)) return;

        log("Connected device is " + connectedDevice, LogLevel.LEVEL_INFO);

        // The order of checks matters. Track, EMV, keyed and Android-wallet sales always go to the
        // base class, reader or not. Any other sale with a connected reader becomes a REQUEST_CARD
        // event, and nothing happens if there is no plugin callback. EBT sales reach the base
        // class only when no reader is connected, and everything else fails with
        // DEVICE_NOT_CONNECTED.
        if (coreSale instanceof CoreSaleTrack ||
                coreSale instanceof CoreSaleEmv ||
                coreSale instanceof CoreSaleKeyed ||
                coreSale instanceof CoreAndroidWallet) {
            super.processSale(coreSale);
        } else if (!connectedDevice.equals(DeviceEnum.NODEVICE)) {
            if (pluginCallBack != null) {
                HashMap<String, Object> returnData = new HashMap<>();
                returnData.put("coreSale", coreSale);
                sendCallback(EventTypeEnum.REQUEST_CARD, returnData);
            }
        } else if (coreSale instanceof CoreSaleEbt) {
            super.processSale(coreSale);
        } else {
            log("processSale: device is not connected", LogLevel.LEVEL_ERROR);
            sendError(CoreError.DEVICE_NOT_CONNECTED, EventTypeEnum.ERROR_SALE);
        }
    }

    /**
     * Validation is skipped when delayed authorization is on and a reader is connected. Otherwise
     * the error from CoreUtil goes straight onto the controller queue as ERROR_SALE, with "Missing
     * field: " plus the field name. A false result tells processSale to stop.
     */
    boolean validateFields(CoreSale coreSale) {
        if (isDelayedAuthEnabled() && !connectedDevice.equals(DeviceEnum.NODEVICE))
            return true;

        final CoreUtil.Validator validator = CoreUtil.validateFields(coreSale);

        if (validator.isError()) {
            HashMap<String, Object> returnData = new HashMap<>();
            returnData.put("error", validator.getErrorType());
            returnData.put("message", "Missing field: " + validator.getMissingField());
            controller.sendToQueue(EventTypeEnum.ERROR_SALE, returnData);
            return false;
        }

        return true;
    }

    /**
     * Override default connection timeout variable
     *
     * @param connectionTimeOut Connection timeout value
     * @return True if timeout is set
     */
    public boolean setConnectionTimeOut(int connectionTimeOut) {
        // Delegates to a static RestConnector method rather than to this instance, and passes back
        // its boolean unchanged.
        return RestConnector.setConnectionTimeOut(connectionTimeOut);
    }

    /**
     * Submission of a Signature
     *
     * @param coreSignature the CoreSignature Object Parameter
     */
    @Override
    public void submitSignature(final CoreSignature coreSignature) {
        super.submitSignature(coreSignature);
    }

    /**
     * Printing a Receipt
     * @param message Receipt content as a string.
     * @param context Represents the context of Android application.
     * @param logoImage BitMap of the logo image.
     */
    public void printReceipt(String message, Context context, Bitmap logoImage) {
        log(LOG_NAME + " printReceipt ", LogLevel.LEVEL_INFO);

        // Nothing is printed here. The receipt text, context and logo (which may be null) travel
        // in a PRINT_RECEIPT event for its handler.
        HashMap<String, Object> data = new HashMap<>();
        data.put("context", context);
        data.put("receipt", message);
        data.put("bitmap", logoImage);

        sendCallback(EventTypeEnum.PRINT_RECEIPT, data);
    }

    /**
     * Printing a Receipt
     * @param receiptContent HashMap with receipt content.
     * @param context Represents the context of Android application.
     * @param logoImage BitMap of the logo image.
     */
    public void printReceipt(HashMap<String, Object> receiptContent, Context context, Bitmap logoImage) {
        log(LOG_NAME + " printReceipt ", LogLevel.LEVEL_INFO);

        HashMap<String, Object> data = new HashMap<>();
        data.put("context", context);
        // Uses the same event and keys as the string overload, but "receipt" holds a map, so the
        // handler must accept both types.
        data.put("receipt", receiptContent);
        data.put("bitmap", logoImage);

        sendCallback(EventTypeEnum.PRINT_RECEIPT, data);
    }

    /**
     * List Supported Devices in this Library
     *
     * @return {HashMap<String, String>} with list of Supported Devices
     */
    public LinkedHashMap<String, String> listSupportedDevices() {
        // Needs setUp to have created pluginManager first.
        return pluginManager.getPaymentDevices();
    }

    @Override
    public void setMode(CoreMode mode) {
        log(LOG_NAME + " setMode ", LogLevel.LEVEL_INFO);
        // The base mode is set first, then forwarded to the plugin manager. Mode also decides
        // which gateway URL keys initWithConfiguration reads, so set it before initializing.
        super.setMode(mode);
        pluginManager.setMode(mode);
    }

    /**
     * Close Transactions Batch
     */
    public void closeTransactionsBatch() {
        log(LOG_NAME + " closeTransactionsBatch ", LogLevel.LEVEL_INFO);
        HashMap<String, Object> closeBatchData = new HashMap<>();
        // The terminal passes itself in the event data. No gateway request is made in this method.
        closeBatchData.put("coreTerminal", this);
        sendCallback(EventTypeEnum.CLOSE_TRANSACTION_BATCH, closeBatchData);
    }

    /**
     * Retrieve Transactions Report
     * @param settlementDate Settlement date (dd-MM-yyyy)
     * @param criterionType Criterion type
     * @param criterionValue Criterion value
     */
    public void getTransactionReports(String settlementDate,
                                      String criterionType,
                                      String criterionValue) {
        log(LOG_NAME + " getTransactionReports", LogLevel.LEVEL_INFO);

        // Checks stop at the first failure: date format, then criterion type, then criterion
        // value. Each failure is logged at info level and sent as an ERROR_REPORTING event.
        if (!CoreUtil.isValidDateFormat(settlementDate)) {
            log(LOG_NAME + " settlement date is not valid. Please use dd-MM-yyyy", LogLevel.LEVEL_INFO);
            sendError(CoreError.DATE_NOT_VALID_FORMAT, EventTypeEnum.ERROR_REPORTING);
            return;
        }

        if (CoreUtil.isNullOrEmpty(criterionType)) {
            log(LOG_NAME + " criterionType cannot be empty", LogLevel.LEVEL_INFO);
            sendError(CoreError.CRITERION_TYPE_CANNOT_BE_EMPTY, EventTypeEnum.ERROR_REPORTING);
            return;
        }

        if (CoreUtil.isNullOrEmpty(criterionValue)) {
            log(LOG_NAME + " criterionValue cannot be empty", LogLevel.LEVEL_INFO);
            sendError(CoreError.CRITERION_VALUE_CANNOT_BE_EMPTY, EventTypeEnum.ERROR_REPORTING);
            return;
        }

        HashMap<String, Object> data = new HashMap<>();
        data.put("settlementDate", settlementDate);
        data.put("criterionType", criterionType);
        data.put("criterionValue", criterionValue);
        data.put("coreTerminal", this);

        sendCallback(EventTypeEnum.TRANSACTION_REPORT, data);
    }

    /**
     * Picks the URL resource for the current mode and returns its text. On an exception or no
     * match it logs, sends RESOURCE_FILE_WITH_COREPAY_URL_NOT_FOUND and returns null. An exception
     * leaves configUrl at 0, so that case reaches both the catch and the check below.
     */
    private String retrieveUrlFromResourceFile(Context context) {
        int configUrl = 0;

        try {
            configUrl = getResourceIfExists(context);
        } catch (Exception e) {
            log("URL Host doesn't exists", LogLevel.LEVEL_ERROR);
            sendError(CoreError.RESOURCE_FILE_WITH_COREPAY_URL_NOT_FOUND, EventTypeEnum.ERROR_SETTINGS);
        }

        if (configUrl == 0) {
            log("URL Host doesn't exists", LogLevel.LEVEL_ERROR);
            sendError(CoreError.RESOURCE_FILE_WITH_COREPAY_URL_NOT_FOUND, EventTypeEnum.ERROR_SETTINGS);

            return null;
        }

        return context.getString(configUrl);
    }

    /**
     * An API key already set on this terminal is returned as is. Otherwise the "apiKey" string
     * resource is used, and the result is null when that resource does not exist. An existing but
     * empty resource returns an empty string, which callers treat as missing.
     */
    private String retrieveApiKeyFromResourceFile(Context context) {
        String apiKey;
        int getApiKeyTagValue = 0;

        if (!CoreUtil.isNullOrEmpty(this.getApiKey())) {
            apiKey = this.getApiKey();

            return apiKey;
        }

        try {
            getApiKeyTagValue = getResourceByTagName(context, "apiKey");
        } catch (Exception e) {
            log("API Key doesn't exists", LogLevel.LEVEL_INFO);
        }

        if (getApiKeyTagValue == 0) {
            log("API Key doesn't exists", LogLevel.LEVEL_INFO);

            return null;
        } else {
            apiKey = context.getString(getApiKeyTagValue);
            if (!CoreUtil.isNullOrEmpty(apiKey)) {
                log("API Key parse: " + CoreUtil.maskApiKey(apiKey), LogLevel.LEVEL_INFO);
            }
        }

        return apiKey;
    }

    /**
     * Lookup order: the integration ID already set, then the "integrationId" resource, then
     * "isvToken", and null when neither resource exists. Exceptions from either lookup are
     * swallowed, so the fallback still runs.
     */
    private String retrieveIntegrationIdFromResourceFile(Context context) {

        if (!CoreUtil.isNullOrEmpty(this.getIntegrationId())) {
            return this.getIntegrationId();
        }

        String integrationId;
        int getIntegrationIdTagValue = 0;

        try {
            getIntegrationIdTagValue = getResourceByTagName(context, "integrationId");
        } catch (Exception e) {
            //Do Nothing
        }

        if (getIntegrationIdTagValue == 0) {
            try {
                getIntegrationIdTagValue = getResourceByTagName(context, "isvToken");
            } catch (Exception e) {
                //Do Nothing
            }
        }


        if (getIntegrationIdTagValue != 0) {
            integrationId = context.getString(getIntegrationIdTagValue);

            if (!CoreUtil.isNullOrEmpty(integrationId)) {
                log("Integration ID parse: " +
                        CoreUtil.maskApiKey(integrationId), LogLevel.LEVEL_INFO);
            }

        } else {
            log("Integration ID doesn't exists", LogLevel.LEVEL_INFO);
            return null;
        }

        return integrationId;
    }

    /**
     * Resource names are tried per mode. TEST tries gatewayDebugUrl then gatewayTestUrl, DEV tries
     * only gatewayDevUrl, and any other mode tries gatewayUrl then gatewayLiveUrl. For example, in
     * live mode with only gatewayLiveUrl defined, the first lookup gives 0 and the second finds
     * it.
     */
    private int getResourceIfExists(Context context) {
        int match;

        if (getMode().equals(CoreMode.TEST)) {
            match = getResourceByTagName(context, "gatewayDebugUrl");
            if (match == 0) {
                match = getResourceByTagName(context, "gatewayTestUrl");
            }
        } else if (getMode().equals(CoreMode.DEV)) {
            match = getResourceByTagName(context, "gatewayDevUrl");
        } else {
            match = getResourceByTagName(context, "gatewayUrl");
            if (match == 0) {
                match = getResourceByTagName(context, "gatewayLiveUrl");
            }
        }

        return match;
    }

    /**
     * Looks up only "string" resources in the app package. Android's getIdentifier returns 0 for a
     * missing name, and every caller here treats 0 as absent.
     */
    private int getResourceByTagName(Context context, String tagname) {
        return context.getResources().getIdentifier(tagname,
                "string", context.getApplicationInfo().packageName);
    }

    /**
     * Returns an empty string rather than null when the resource is missing, so the callers'
     * isNullOrEmpty check skips the setter.
     */
    private String getResourceStrValByTagname(Context context, String tagname){
        int matchingTagname = getResourceByTagName(context, tagname);
        String tagnameValue = "";
        if (matchingTagname != 0) {
            tagnameValue = context.getString(matchingTagname);
        }
        return tagnameValue;
    }

    Context getContext() {
        return context;
    }

    /**
     * Set the context/App Context
     *
     * @param context Represents the context of android app
     */
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void registerSecureCard(CoreSecureCard coreSecureCard) {
        // action is recorded before branching so that onCompleteReadSecureCard knows which base
        // call to make once the reader returns the card. With a reader connected, the plugin reads
        // the card; without one, the base class handles the supplied object directly.
        action = "register";
        log("Connected device is " + connectedDevice, LogLevel.LEVEL_INFO);
        HashMap<String, Object> returnData = new HashMap<>();
        returnData.put("coreSecureCard", coreSecureCard);

        if (!connectedDevice.equals(DeviceEnum.NODEVICE)) {
            if (pluginCallBack != null) {
                pluginCallBack.onRequestSecureCard(coreSecureCard);
            }
        } else {
            super.registerSecureCard(coreSecureCard);
        }
    }

    @Override
    public void editSecureCard(CoreSecureCard coreSecureCard) {
        // Same flow as registration, with "update" routing the completed card read to the base
        // editSecureCard.
        action = "update";
        log("Connected device is " + connectedDevice, LogLevel.LEVEL_INFO);
        HashMap<String, Object> returnData = new HashMap<>();
        returnData.put("coreSecureCard", coreSecureCard);

        if (!connectedDevice.equals(DeviceEnum.NODEVICE)) {
            if (pluginCallBack != null) {
                pluginCallBack.onRequestSecureCard(coreSecureCard);
            }
        } else {
            super.editSecureCard(coreSecureCard);
        }
    }

    @Override
    public void retrieveSecureCard(String token) {
        // "get" has no case in onCompleteReadSecureCard, so a card-read completion after a
        // retrieve does nothing.
        action = "get";
        super.retrieveSecureCard(token);
    }

    @Override
    public void deleteSecureCard(CoreSecureCard coreSecureCard) {
        // Does not set action, so the value from an earlier register or edit remains.
        super.deleteSecureCard(coreSecureCard);
    }

    @Override
    public void onCompleteReadSecureCard(CoreSecureCard coreSecureCard) {
        // A null or empty action means no register or edit has been requested. action keeps its
        // value after this call.
        if (action == null || action.isEmpty()) return;

        switch (action) {
            case "register":
                super.registerSecureCard(coreSecureCard);
                break;
            case "update":
                super.editSecureCard(coreSecureCard);
                break;
        }
    }

    /**
     * Device state is recorded only when the terminal-context feature is on; otherwise the call
     * has no effect.
     */
    private void setDeviceState(DeviceState deviceState) {
        if (useTerminalContextFeature()) {
            getTerminalContext().setDeviceState(deviceState);
        }
    }

    public boolean useTerminalContextFeature() {
        return this.useTerminalContextFeature.get();
    }

    public void submitCardNumber(String cardNum) {
        log(" submitCardNumber ", LogLevel.LEVEL_INFO);

        // The value reaches the plugin callback only when the isPluginNull check returns false.
        if (isPluginNull()) return;

        pluginCallBack.onConfirmCardNum(cardNum);
    }

    public void submitExpiryDate(String expiryDate) {
        log(" submitExpiryDate ", LogLevel.LEVEL_INFO);

        if (isPluginNull()) return;

        pluginCallBack.onExpiryDateSubmitted(expiryDate);
    }

    /**
     * Each of the four no-argument load methods delegates to its one-argument overload with null.
     */
    public void loadFirmware() {
        loadFirmware(null);
    }

    public void loadConfiguration() {
        loadConfiguration(null);
    }

    public void loadAsset() {
        loadAsset(null);
    }

    public void loadRKI() {
        loadRKI(null);
    }

    public void submitCVV(String cvv) {
        // Only the method name is logged, not the CVV value.
        log(" submitCVV ", LogLevel.LEVEL_INFO);

        if (isPluginNull()) return;

        pluginCallBack.onCvvSubmitted(cvv);
    }
}
