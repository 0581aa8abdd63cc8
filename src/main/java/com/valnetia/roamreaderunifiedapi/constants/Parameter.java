package com.valnetia.roamreaderunifiedapi.constants;

/**
 * Keys of the command and answer maps. Parameters that are EMV data objects carry their tag, so
 * they can be listed in a data object list (DOL) sent to the reader; the others have no tag.
 */
public enum Parameter {
    Command,
    ResponseCode,
    ErrorCode,
    ErrorDetails,
    ResponseData,
    KSN,
    EncryptedTrack,
    PackedEncryptedTrack,
    FormatID,
    PartialTrackData,
    Track1Status,
    Track2Status,
    PAN,
    CardHolderName,
    CardExpDate,
    ReaderVersion,
    AmountAuthorizedNumeric("9F02"),
    AmountOtherNumeric("9F03"),
    ApplicationInterchangeProfile("82"),
    ApplicationCryptogram("9F26"),
    ApplicationTransactionCounter("9F36"),
    CryptogramInformationData("9F27"),
    IssuerApplicationData("9F10"),
    TerminalCountryCode("9F1A"),
    TerminalVerificationResults("95"),
    TransactionCurrencyCode("5F2A"),
    TransactionDate("9A"),
    TransactionType("9C"),
    UnpredictableNumber("9F37");

    private final String tag;

    Parameter() {
        this(null);
    }

    Parameter(String tag) {
        this.tag = tag;
    }

    /**
     * The EMV tag in hex, or null when the parameter is not an EMV data object.
     */
    public String getTag() {
        return tag;
    }
}
