/*
 * Reader models that a found Device reports through getType.
 */
package com.valnetia.roamreaderunifiedapi.constants;

public enum DeviceType {
    RP350x,
    RP450c,
    RP170c,
    G2x,
    G4x
}
