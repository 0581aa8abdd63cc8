package com.valnetia.roamreaderunifiedapi.data;

/**
 * A certification authority public key for the reader's key table.
 */
public class PublicKey {
}
