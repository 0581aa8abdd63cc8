/*
 * CommandRequest produces ReaderNotInitialized, InvalidParameters, ReaderGeneralError,
 * ReaderTimeout and ReaderInterrupted. LandiReader also sends InvalidParameters for out-of-range
 * times and NOT_SUPPORTED_BY_READER for calls it does not serve.
 */
package com.valnetia.roamreaderunifiedapi.constants;

/**
 * Why a command failed; sent under Parameter.ErrorCode with ResponseCode.Error.
 */
public enum ErrorCode {
    InvalidParameters,
    NOT_SUPPORTED_BY_READER,
    ReaderGeneralError,
    ReaderNotInitialized,
    ReaderInterrupted,
    ReaderTimeout,
    ERROR_READING_VERSION,
    ERROR_READING_KSN,
    G4X_DECODE_SWIPE_FAIL,
    G4X_DECODE_TAP_FAIL,
    G4X_DECODE_CRC_ERROR,
    G4X_DECODE_COMM_ERROR,
    G4X_DECODE_CARD_NOT_SUPPORTED,
    G4x_DECODE_UNKNOWN_ERROR
}
