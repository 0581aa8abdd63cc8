/*
 * Implements StateConnector over two volatile fields, so a state set on one thread is seen by
 * readers on other threads. Each getter and setter touches one field alone; nothing makes a read
 * of both states, or a read-then-set, atomic.
 */
package com.elvevo.core.admin;

import com.elvevo.core.common.contracts.StateConnector;
import com.elvevo.core.common.enums.DeviceState;
import com.elvevo.core.common.enums.TerminalState;

/**
 * The terminal state and the device state, kept together. Plugins that get it through
 * init(TerminalConnector, StateConnector) update the device state.
 */
public class TerminalContext implements StateConnector {

    /**
     * volatile gives visibility only: when two threads set terminalState at once, whichever write
     * comes last stays.
     */
    private volatile TerminalState terminalState;
    private volatile DeviceState deviceState;

    public TerminalContext(TerminalState terminalState, DeviceState deviceState) {
        this.terminalState = terminalState;
        this.deviceState = deviceState;
    }

    @Override
    public TerminalState getTerminalState() {
        return terminalState;
    }

    @Override
    public void setTerminalState(TerminalState terminalState) {
        this.terminalState = terminalState;
    }

    @Override
    public DeviceState getDeviceState() {
        return deviceState;
    }

    @Override
    public void setDeviceState(DeviceState deviceState) {
        this.deviceState = deviceState;
    }
}
