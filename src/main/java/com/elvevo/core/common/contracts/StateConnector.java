package com.elvevo.core.common.contracts;

import com.elvevo.core.common.enums.DeviceState;
import com.elvevo.core.common.enums.TerminalState;

/**
 * Gives a plugin read and write access to the terminal and device state.
 */
public interface StateConnector {

    TerminalState getTerminalState();

    void setTerminalState(TerminalState terminalState);

    DeviceState getDeviceState();

    void setDeviceState(DeviceState deviceState);
}
