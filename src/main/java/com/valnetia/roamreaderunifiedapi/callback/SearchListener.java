package com.valnetia.roamreaderunifiedapi.callback;

import com.valnetia.roamreaderunifiedapi.data.Device;

/**
 * Receives each reader found by searchDevices, then the end of the search.
 */
public interface SearchListener {

    void onDeviceDiscovered(Device device);

    void onDiscoveryComplete();
}
