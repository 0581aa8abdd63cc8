package com.elvevo.core.admin;

import android.content.Context;

import com.elvevo.core.AndroidPluginConnector;
import com.elvevo.core.CoreCustomTips;
import com.elvevo.core.CoreLoyaltyConfig;
import com.elvevo.core.CoreUtil;
import com.elvevo.core.common.contracts.PluginListener;
import com.elvevo.core.common.enums.CoreDeviceError;
import com.elvevo.core.common.enums.CoreEmvType;
import com.elvevo.core.common.enums.CorePinBypassFlag;
import com.elvevo.core.common.enums.CoreTransactionInputMethod;
import com.elvevo.core.common.enums.DeviceConnectionType;
import com.elvevo.core.common.enums.DeviceEnum;
import com.elvevo.core.common.enums.LogLevel;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.HashMap;

/**
 * Android implementation over PluginManagerBase. This controls the plugins
 * being used by the library, so on Android the list of plugins can be managed from this class
 */
class AndroidPluginManager extends PluginManagerBase {

    /**
     * Used as a prefix in log messages.
     */
    private final static String LOG = AndroidPluginManager.class.getSimpleName();

    //reference to terminal
    private AndroidTerminal terminal;

    /**
     * The terminal is used to release other devices, to supply the Android Context, and to queue
     * error events.
     */
    AndroidPluginManager(AndroidTerminal terminal){
        this.terminal = terminal;
    }

    /**
     * Initialise PIN PAD device
     * Reflection used to get plugin by device enum and check if plugin is instance of plugin.
     * @param deviceEnum device type
     * @param plugininfo hashmap containing data related to plugin initialisation
     */
    void initialize(DeviceEnum deviceEnum, HashMap<String, Object> plugininfo)
    {

        //Make sure all other devices are disconnected before connecting to the requested one
        terminal.releaseResources();
        // Any exception from lookup, construction or init is logged here and an ERROR_DEVICE
        // event is queued in that case.
        try{
                if(pluginClasses.get(deviceEnum) != null)
                {
                    // The class comes from the deviceEnum lookup, except INGENICO, which is
                    // replaced by a class loaded by name and checked against PluginListener.
                    Class<?> cls = pluginClasses.get(deviceEnum);
                    //Ingenico uses its Android specific plugin class
                    if(deviceEnum.equals(DeviceEnum.INGENICO))
                        cls = Class.forName("com.elvevo.core.IngenicoAndroid").asSubclass(PluginListener.class);

                    //check whether plugin has context constructor
                    Plugin plugin = null;
                    // A constructor taking a Context is tried first. This catch takes any
                    // exception, so a failure inside getPluginInstanceWithContext also falls back
                    // to the no-arg constructor.
                    try{
                        Constructor contextConstructor = cls.getConstructor(new Class[] {Context.class});
                        plugin =  (Plugin) AndroidPluginConnector.getPluginInstanceWithContext(contextConstructor, terminal.getContext());
                    }
                    catch (Exception e)
                    {
                        AdminLogger.getInstance().log(LOG + "Context constructor doesn't exists ", LogLevel.LEVEL_INFO);
                        // If there is no no-arg constructor either, the exception reaches the
                        // outer catch, which logs it and queues an error.
                        Constructor constructor = cls.getConstructor();
                        plugin =  (Plugin) AndroidPluginConnector.getPluginInstance(constructor);
                    }

                    // By this point every setting has already been applied to the plugin. A false
                    // result only skips init and queues INVALID_INIT_DEVICE_DATA.
                    if(setPluginData(plugin, plugininfo)) {
                        //initialise plugin
                        if(terminal.useTerminalContextFeature()){
                            // The terminal decides whether init also receives the terminal
                            // context.
                            plugin.init(terminal, terminal.getTerminalContext());
                        }
                        else {
                            plugin.init(terminal);
                        }
                    }
                    else
                        //send error if invalid plugin data
                        terminal.sendToQueue(EventTypeEnum.ERROR_DEVICE, "error", CoreDeviceError.INVALID_INIT_DEVICE_DATA);
                }
                else
                    //send error if device type not supported
                    terminal.sendToQueue(EventTypeEnum.ERROR_DEVICE, "error", CoreDeviceError.ERROR_DEVICE_NOT_SUPPORTED);
        }
        catch (Exception e){
            e.printStackTrace();
            AdminLogger.getInstance().log(LOG + " Exception occurred while initialising device " + deviceEnum.name(), LogLevel.LEVEL_ERROR);
            terminal.sendToQueue(EventTypeEnum.ERROR_DEVICE, "error", CoreDeviceError.ERROR_DEVICE_NOT_SUPPORTED);
        }
    }

    /**
     * Set requested plugin data to corresponding plugin
     * @param plugin Plugin
     * @param plugininfo hashmap containing data related to plugin
     * @return true if successfully set, false if not
     */
    private boolean setPluginData(Plugin plugin, HashMap<String, Object> plugininfo) {
        // Only a bad selfCheckTime turns this false. A value of the wrong type under any other key
        // throws ClassCastException to the caller, and no later keys are applied.
        boolean validData = true;
        //for android bluepad, assign the connection
        if(plugin.getClass().getName().equalsIgnoreCase("com.elvevo.core.Bluepad"))
        {
            // Bluepad is matched by class name, ignoring case, and gets its Bluetooth connector
            // before any other setting.
            plugin.setConnection(new PluginBluetoothConnector(terminal));
        }

        // These defaults are applied even when plugininfo is null. A null input method lets the
        // reader choose.
        CoreEmvType emvType = CoreEmvType.STANDARD;
        CoreTransactionInputMethod inputMethod = null;
        // With a null map only the defaults are set, and the method returns true.
        if(plugininfo != null)
        {
            //get type of connection
            if(plugininfo.containsKey("connectionType"))
                plugin.setConnectionType((DeviceConnectionType)plugininfo.get("connectionType"));

            if(plugininfo.containsKey("bluetoothAddress"))
                plugin.setBluetoothDeviceAddress((String)plugininfo.get("bluetoothAddress"));

            if(plugininfo.containsKey("emvType"))
                emvType = (CoreEmvType)plugininfo.get("emvType");

            //set specific input method, leave it on null if you want to let reader choose
            if(plugininfo.containsKey("inputMethod"))
                inputMethod = (CoreTransactionInputMethod)plugininfo.get("inputMethod");

            if(plugininfo.containsKey("enableTips"))
                plugin.setEnableTips((Boolean)plugininfo.get("enableTips"));

            if(plugininfo.containsKey("tipPreDefinedAmount"))
                plugin.setTipPreDefinedAmount((Integer)plugininfo.get("tipPreDefinedAmount"));

            if(plugininfo.containsKey("enableSurcharges"))
                plugin.setEnableSurcharges((Boolean)plugininfo.get("enableSurcharges"));

            if(plugininfo.containsKey("customTips"))
                plugin.setCustomTips((CoreCustomTips)plugininfo.get("customTips"));

            if(plugininfo.containsKey("performCardExpirationCheckInOfflineMode"))
                plugin.setPerformCardExpirationCheckInOfflineMode((Boolean)plugininfo.get("performCardExpirationCheckInOfflineMode"));

            if(plugininfo.containsKey("reconnectionAttempts"))
                plugin.setReconnectionAttempts((Integer)plugininfo.get("reconnectionAttempts"));

            if(plugininfo.containsKey("reconnectionInterval"))
                plugin.setReconnectionInterval((Integer)plugininfo.get("reconnectionInterval"));

            if(plugininfo.containsKey("customOfflineMessage"))
                plugin.setCustomOfflineMessage((String)plugininfo.get("customOfflineMessage"));

            if(plugininfo.containsKey("languageSelection"))
                plugin.setLanguageSelection((Boolean)plugininfo.get("languageSelection"));

            if(plugininfo.containsKey("enableDeviceLogs"))
                plugin.setDeviceLogsEnabled((Boolean)plugininfo.get("enableDeviceLogs"));

            if(plugininfo.containsKey("loyaltyConfig"))
                plugin.setLoyaltyConfig((CoreLoyaltyConfig) plugininfo.get("loyaltyConfig"));

            if(plugininfo.containsKey("externalPinpad"))
                plugin.setExternalPinpad((Boolean)plugininfo.get("externalPinpad"));

            if(plugininfo.containsKey("enableCvv"))
                plugin.setCvvEnabled((Boolean)plugininfo.get("enableCvv"));

            if(plugininfo.containsKey("customGiftCardMessage"))
                plugin.setCustomGiftCardMessage((String)plugininfo.get("customGiftCardMessage"));

            if(plugininfo.containsKey("pinBypassFlag")){
                plugin.setPinBypassFlag((CorePinBypassFlag)plugininfo.get("pinBypassFlag"));
            }

            // The format is hhmm in 24-hour time. For example, "2300" gives hours 23 and minutes
            // 00 and is accepted. "12345" gives minutes 345 and is rejected.
            if(plugininfo.containsKey("selfCheckTime")){
                String selfCheckTime = "";
                try {
                    selfCheckTime = (String) plugininfo.get("selfCheckTime");
                    // Anything other than exactly 4 characters is rejected. substring(2) takes
                    // the minutes after the hours.
                    if(CoreUtil.isNullOrEmpty(selfCheckTime) || selfCheckTime.length() != 4){
                        validData = false;
                    }else {
                        int hours = Integer.parseInt(selfCheckTime.substring(0, 2));
                        int minutes = Integer.parseInt(selfCheckTime.substring(2));
                        // parseInt accepts a sign, so "-100" gives hours -1. The lower bounds
                        // reject such values.
                        if (hours > 23 || hours < 0 || minutes > 59 || minutes < 0) {
                            validData = false;
                        } else {
                            plugin.setSelfCheckTime(selfCheckTime);
                        }
                    }
                }catch (Exception e){
                    // Reached on non-digit text or a non-String value. For a non-String value the
                    // logged time is still "".
                    AdminLogger.getInstance().log("Self Check Time must be a string in 24-hour format: hhmm\n" +
                            "e.g. 2300 for 11:00 PM\n" +
                            "Self Check Time given: " + selfCheckTime, LogLevel.LEVEL_ERROR);
                    validData = false;
                }
            }

            if(plugininfo.containsKey("enableControlledPolling"))
                plugin.setEnableControlledPolling((Boolean) plugininfo.get("enableControlledPolling"));

            // The whole map is written to the log, values included.
            terminal.log(LOG + " initDevice info ", LogLevel.LEVEL_INFO);
            terminal.log(Collections.singletonList(plugininfo).toString(), LogLevel.LEVEL_INFO);
        }

        //set plugin's supported reader type
        plugin.setEmvType(emvType);
        //set plugin input method
        plugin.setInputMethod(inputMethod);

        return validData;
    }
}
