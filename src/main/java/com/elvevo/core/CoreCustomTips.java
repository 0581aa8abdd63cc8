package com.elvevo.core;

/**
 * Tip options a device plugin offers on its display.
 */
public class CoreCustomTips {

    public CoreCustomTips() {
    }
}
