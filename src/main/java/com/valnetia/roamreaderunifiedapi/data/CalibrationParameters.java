package com.valnetia.roamreaderunifiedapi.data;

/**
 * Audio settings found by a calibration, for initialize.
 */
public class CalibrationParameters {
}
