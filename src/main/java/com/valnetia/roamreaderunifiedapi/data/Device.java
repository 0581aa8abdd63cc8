/*
 * Value object for one reader found in a search. The model, transport, name and description are
 * set once in the constructor and only read back through the getters, so an instance never changes
 * after it is built.
 */
package com.valnetia.roamreaderunifiedapi.data;

import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;

/**
 * A reader found by searchDevices.
 */
public class Device {
    private final DeviceType type;
    private final CommunicationType communicationType;
    private final String name;
    private final String description;

    /**
     * No argument is checked; null values are stored and returned as given.
     */
    public Device(DeviceType type, CommunicationType communicationType, String name, String description) {
        this.type = type;
        this.communicationType = communicationType;
        this.name = name;
        this.description = description;
    }

    public DeviceType getType() {
        return type;
    }

    public CommunicationType getCommunicationType() {
        return communicationType;
    }

    public String getName() {
        return name;
    }

    /**
     * "Audio Jack" for audio jack readers, the Bluetooth address for Bluetooth readers.
     */
    public String getDescription() {
        return description;
    }
}
