/*
 * Outcome of an audio calibration, passed to CalibrationListener.onComplete.
 */
package com.valnetia.roamreaderunifiedapi.constants;

public enum CalibrationResult {
    Succeeded,
    Failed,
    Ignored
}
