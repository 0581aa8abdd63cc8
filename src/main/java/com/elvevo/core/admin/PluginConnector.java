package com.elvevo.core.admin;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A byte channel between a plugin and its device (e.g. a Bluetooth serial port).
 */
public interface PluginConnector {

    void initialise(Plugin plugin);

    void selectPort(String portName);

    void connect();

    void close();

    InputStream getInputStream();

    OutputStream getOutputStream();
}
