package com.dorvarex.android.sdk.endpoints.worldnet.models;

/**
 * Kind of gateway terminal an account belongs to; CHP is a chip-and-PIN (card present) terminal.
 */
public enum TerminalType {
    CHP
}
