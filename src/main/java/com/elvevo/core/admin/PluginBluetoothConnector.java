/*
 * Connects a plugin to a Bluetooth pinpad over RFCOMM. connect() starts a ConnectionListener
 * thread that tries each bonded device whose name begins with "PP" and, if none connects, listens
 * for an incoming connection. On success it calls the plugin's readyToConnectToDevice. The stream
 * getters and close() all work on the shared mSocket. initialise must run before connect, because
 * the thread dereferences plugin.
 */
package com.elvevo.core.admin;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import com.elvevo.core.common.enums.CoreMessage;
import com.elvevo.core.common.enums.LogLevel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

class PluginBluetoothConnector implements PluginConnector {

	private static final String LOG_TAG_PINPAD = "Pinpad";

	/**
	 * The standard Serial Port Profile UUID. It is used both for outgoing sockets and for the
	 * listening service record.
	 */
	private static final UUID SPP_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * Volatile because the listener thread writes it while caller threads read it in the stream
	 * getters and close().
	 */
	private volatile BluetoothSocket mSocket;

	private Context context;
	private ConnectionListener connectionListener;
	private Plugin plugin;
	private AndroidTerminal terminal;

	public PluginBluetoothConnector(AndroidTerminal terminal) {
		// The context must be an Activity, because run() casts it to launch the enable-Bluetooth
		// request.
		this.context = terminal.getContext();
		this.terminal = terminal;
	}

	@Override
	public void initialise(Plugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public void selectPort(String portName) {
	}

	@Override
	public void connect() {
		connectionListener = new ConnectionListener();
		connectionListener.start();

	}

	@Override
	public void close() {

		if (connectionListener != null) {
			connectionListener.closeSocket();
		}

	}

	@Override
	public InputStream getInputStream() {

		// Returns null when no socket exists, and also when the socket throws, after logging the
		// error.
		InputStream tmpIn = null;

		if (mSocket != null) {
			try {

				tmpIn = mSocket.getInputStream();

			} catch (IOException e) {
				terminal.log("Pinpad getInputStream is null",
						LogLevel.LEVEL_ERROR);
			}

			return tmpIn;
		}

		return null;
	}

	@Override
	public OutputStream getOutputStream() {

		OutputStream tmpOut = null;

		if (mSocket != null) {
			try {

				tmpOut = mSocket.getOutputStream();

			} catch (IOException e) {
				terminal.log("Pinpad getOutputStream is null",
						LogLevel.LEVEL_ERROR);
			}

			return tmpOut;
		}

		return null;
	}

	class ConnectionListener implements Runnable {

		private BluetoothAdapter mAdapter;

		private Thread connectionListenerThread;

		private volatile BluetoothServerSocket mListenSocket;

		@Override
		public void run() {

			mAdapter = BluetoothAdapter.getDefaultAdapter();

			// When Bluetooth is off, this only asks the user to enable it and the thread ends
			// without connecting. A later connect() creates a new listener and tries again.
			if (!mAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				((Activity) context).startActivityForResult(enableBtIntent, 1);
			} else {
				mAdapter.cancelDiscovery();

				Set<BluetoothDevice> pairedDevices = mAdapter
						.getBondedDevices();

				Iterator<BluetoothDevice> it = pairedDevices.iterator();

				while (it.hasNext()) {

					BluetoothDevice device = it.next();

					// Skips devices with no name and devices whose name does not start with "PP".
					if (device.getName() == null || !(device.getName().indexOf("PP") == 0))
						continue;

					try {

						mSocket = device
								.createRfcommSocketToServiceRecord(SPP_UUID);
						mSocket.connect();

						plugin.readyToConnectToDevice();

						break;

					} catch (IOException e) {
						// closeSocket resets mSocket to null. That lets the loop try the next
						// device and lets the listening fallback run if every device fails.
						closeSocket();
					}

				}

				// if no paired device could be connected, wait for an incoming connection

				if (mSocket == null) {

					try {

						terminal.sendUserMessages(CoreMessage.DEVICE_NOT_CONNECTED);

						terminal.log("Pinpad Launching listener!",
								LogLevel.LEVEL_INFO);

						BluetoothServerSocket listenSocket = mAdapter
								.listenUsingRfcommWithServiceRecord(
										"WorldnetMobile", SPP_UUID);

						mListenSocket = listenSocket;

						try {
							// accept blocks until a device connects or closeSocket closes
							// mListenSocket. In the second case the IOException is swallowed and
							// mSocket stays null, so readyToConnectToDevice is not called.
							mSocket = listenSocket.accept();
						} finally {
							listenSocket.close();
						}

					} catch (IOException e) {
					}

					terminal.log("Pinpad Launching finished!",
							LogLevel.LEVEL_INFO);

					if (mSocket != null)
						plugin.readyToConnectToDevice();

				}

			}
		}

		void closeSocket() {
			try {

				if (mListenSocket != null) {

					mListenSocket.close();

				}

				if (mSocket != null) {

					mSocket.close();

				}

				mSocket = null;
				System.gc();

			} catch (Exception e) {

				terminal.log("Pinpad Exception closing!", LogLevel.LEVEL_INFO);
			}
		}

		void start() {
			// Only one thread is started per listener instance, so calling start twice does not
			// launch two connection attempts.
			if (connectionListenerThread == null) {
				connectionListenerThread = new Thread(this);
				connectionListenerThread.start();
			}
		}
	}

}
