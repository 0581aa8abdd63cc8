/*
 * How a reader is reached: through the audio jack or over Bluetooth.
 */
package com.valnetia.roamreaderunifiedapi.constants;

public enum CommunicationType {
    AudioJack,
    Bluetooth
}
