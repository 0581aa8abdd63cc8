package com.dorvarex.android.sdk.devices;

/**
 * Life cycle of a workflow or of one of its actions.
 */
public enum ActionStatus {
    IDLE,
    EXECUTING,
    PAUSED,
    COMPLETED,
    INTERRUPTED
}
