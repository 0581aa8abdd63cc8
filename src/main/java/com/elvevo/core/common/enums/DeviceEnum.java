/*
 * Maps card reader plugin names to constants and gives each a label for display. Lookup by plugin
 * name falls back to NODEVICE for unknown names, and the label falls back to the plugin name.
 */
package com.elvevo.core.common.enums;

public enum DeviceEnum {
    NODEVICE("NoDevice",null), BLUEPAD("Bluepad",null), IDTECH("Idtech",null), BBPOSDEVICE("BBPosDevice","Walker/Nomad"), PAX("Pax",null),INGENICO("Ingenico",null);

    private final String pluginName;
    private final String displayName;

    DeviceEnum(String value,String displayName) {
        pluginName = value;
        this.displayName = displayName;
    }

    public String getPluginName() {
        return pluginName;
    }

    /**
     * BBPOSDEVICE gives "Walker/Nomad"; every other constant has a null display name, so PAX gives
     * "Pax".
     */
    public String getDisplayName() {
        if (displayName!=null) {
            return displayName;
        } else {
            return pluginName;
        }
    }

    /**
     * Null input returns null, not NODEVICE.
     */
    public static DeviceEnum getPluginByName(String name) {
        if(name==null){
            return null;
        }
        switch (name) {
            case "Bluepad":
                return BLUEPAD;
            case "Idtech":
                return IDTECH;
            case "BBPosDevice":
                return BBPOSDEVICE;
            case "Pax":
                return PAX;
            case "Ingenico":
                return INGENICO;
            // Any unlisted string returns NODEVICE, including "NoDevice", wrong case such as
            // "pax", and the empty string.
            default:
                return NODEVICE;
        }
    }
}
