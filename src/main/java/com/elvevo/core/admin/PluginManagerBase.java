/*
 * Finds device plugin classes by reflection when constructed and registers them in a static map
 * keyed by DeviceEnum. getPaymentDevices reads that map, leaves out enum constants annotated as
 * Accessory, and returns plugin names mapped to display names. The class also holds the terminal's
 * operating mode, which defaults to LIVE.
 */
package com.elvevo.core.admin;

import com.elvevo.core.common.contracts.Accessory;
import com.elvevo.core.common.contracts.PluginListener;
import com.elvevo.core.common.enums.CoreMode;
import com.elvevo.core.common.enums.DeviceEnum;
import com.elvevo.core.common.enums.LogLevel;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;

class PluginManagerBase {

  /**
   * Simple class names under com.elvevo.core. Upper-cased, each must also match a DeviceEnum
   * constant, e.g. "BBPosDevice" to BBPOSDEVICE.
   */
  private static LinkedList<String> allPlugins =
      new LinkedList<>(Arrays.asList("Bluepad", "Idtech", "Ingenico", "BBPosDevice", "Pax"));
  /**
   * Static and shared by all instances. Each construction puts the same entries again, overwriting
   * the earlier ones.
   */
  static final HashMap<DeviceEnum, Class<? extends PluginListener>> pluginClasses = new HashMap<>();
  private static String LOG = "PluginManagerBase";
  private CoreMode mode = CoreMode.LIVE;

  PluginManagerBase() {
    for (String pluginName : allPlugins) {
      try {
        // A missing class, a class that is not a PluginListener, or a name with no matching
        // DeviceEnum constant throws. The catch then logs it at info level and skips that plugin.
        Class<? extends PluginListener> pluginClass =
            Class.forName("com.elvevo.core." + pluginName).asSubclass(PluginListener.class);
        DeviceEnum deviceType = DeviceEnum.valueOf(pluginName.toUpperCase(Locale.ROOT));
        pluginClasses.put(deviceType, pluginClass);
        AdminLogger.getInstance().log(LOG + " Adding plugin : " + pluginName, LogLevel.LEVEL_INFO);
      } catch (Exception e) {
        AdminLogger.getInstance()
            .log(LOG + " Plugin " + pluginName + " not found", LogLevel.LEVEL_INFO);
      }
    }
  }

  LinkedHashMap<String, String> getPaymentDevices() {
    LinkedHashMap<String, String> paymentDeviceMap = new LinkedHashMap<String, String>();
    // HashMap iteration order is unspecified, so the returned map follows that order rather than
    // the order of allPlugins.
    for (DeviceEnum key : pluginClasses.keySet()) {
      try {
        AdminLogger.getInstance()
            .log(LOG + " payment device " + key.name(), LogLevel.LEVEL_INFO);
        // Reads the enum constant's public field so the Accessory annotation can be checked. A
        // NoSuchFieldException is printed and that device is left out.
        Field field = key.getClass().getField(key.name());
        if (!(field.isAnnotationPresent(Accessory.class))) {
          paymentDeviceMap.put(key.getPluginName(), key.getDisplayName());
        }
      } catch (NoSuchFieldException e) {
        e.printStackTrace();
      }
    }
    return paymentDeviceMap;
  }

  /** Returns the operating mode of the terminal */
  public CoreMode getMode() {
    return mode;
  }

  /** Set the operation mode of the terminal. The default is live mode. */
  public void setMode(CoreMode mode) {
    this.mode = mode;
  }
}
