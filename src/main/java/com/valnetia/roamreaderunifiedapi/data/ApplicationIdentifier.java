package com.valnetia.roamreaderunifiedapi.data;

/**
 * An EMV application (AID) entry for the reader's AID list.
 */
public class ApplicationIdentifier {
}
