package com.valnetia.roamreaderunifiedapi;

/**
 * Control of a reader's keypad. None of the current readers has one, so their managers return
 * null for it.
 */
public interface KeyPadControl {
}
