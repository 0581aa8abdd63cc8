package net.galravan.reader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;

/**
 * Runs the audio-jack swipe reader: sends a command through the headphone output and decodes the
 * reply from the microphone on a reader thread. One read runs at a time. Progress and the end of
 * each read reach the listener on the main thread; the results are then read from this object.
 * The app needs the RECORD_AUDIO and MODIFY_AUDIO_SETTINGS permissions.
 */
public final class ReaderController {

	public enum DecodeResult {
		DECODE_SUCCESS, DECODE_SWIPE_FAIL, DECODE_CRC_ERROR, DECODE_COMM_ERROR, DECODE_UNKNOWN_ERROR
	}

	/**
	 * States are the reader's read-state names, such as RECORDING_CARD, CARD_SWIPE_DETECTED,
	 * DECODE_CARD_SUCCESS, DECODE_KSN_SUCCESS, DECODE_CARD_FAIL, NO_KSN_DETECTED or TIMEOUT.
	 */
	public interface ReaderListener {
		/** The read goes on: recording, or a card swipe was detected. */
		void onReaderStateChanged(String state, String message);

		/** The read is over; getDecodeResult, getCardData and getKsn give its results. */
		void onReadFinished(String state, String message);
	}

	static final int MESSAGE_READ_STATE = 2;

	private final Context context;
	private final ReaderListener listener;
	private final Handler handler;

	private SwipeReader swipeReader;
	private boolean reading;
	private int targetVolume = -1;
	private Boolean alternateFormat;

	public ReaderController(Context context, ReaderListener listener) {
		this.context = context;
		this.listener = listener;
		this.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == MESSAGE_READ_STATE) {
					onReadState(SwipeReader.ReadState.values()[message.arg1], (String) message.obj);
				}
			}
		};
	}

	/**
	 * Enables the reader's swipe and waits up to timeoutSeconds for a card.
	 * @return false when a read is already running
	 */
	public boolean readCard(double timeoutSeconds) {
		return start(ReaderCommands.CommandType.ENABLE_SWIPE, timeoutSeconds);
	}

	/**
	 * Asks the reader for its key serial number.
	 * @return false when a read is already running
	 */
	public boolean readKsn() {
		return start(ReaderCommands.CommandType.GET_KSN, 0);
	}

	private synchronized boolean start(ReaderCommands.CommandType commandType, double timeoutSeconds) {
		if (reading) {
			return false;
		}
		swipeReader = new SwipeReader(handler, context, commandType, timeoutSeconds, false);
		if (targetVolume >= 0) {
			swipeReader.setTargetVolume(targetVolume);
		}
		if (alternateFormat != null) {
			swipeReader.setAlternateFormat(alternateFormat);
		}
		reading = true;
		new Thread(swipeReader, "SwipeReader").start();
		return true;
	}

	/**
	 * Stops the running read, which then finishes as INTERRUPTED.
	 */
	public synchronized void stop() {
		if (reading) {
			swipeReader.interrupt();
		}
	}

	public synchronized boolean isReading() {
		return reading;
	}

	private void onReadState(SwipeReader.ReadState state, String message) {
		switch (state) {
			case IDLE:
			case RECORDING_KSN:
			case RECORDING_CARD:
			case CARD_SWIPE_DETECTED:
				listener.onReaderStateChanged(state.name(), message);
				break;
			default:
				synchronized (this) {
					reading = false;
				}
				listener.onReadFinished(state.name(), message);
				break;
		}
	}

	/**
	 * Result of the last read, or null when no frame was decoded.
	 */
	public synchronized DecodeResult getDecodeResult() {
		return swipeReader == null ? null : swipeReader.getDecodeResult();
	}

	/**
	 * The KSN from the last GET_KSN read, as lowercase hex; empty when none was read.
	 */
	public synchronized String getKsn() {
		return swipeReader == null ? "" : swipeReader.getKsn();
	}

	/**
	 * Card fields from the last swipe: formatID, ksn, maskedPAN, expiryDate, cardholderName,
	 * track1Length, track2Length, and encTracks or encTrack1 and encTrack2, and serviceCode.
	 */
	public synchronized HashMap<String, String> getCardData() {
		return swipeReader == null ? new HashMap<String, String>() : swipeReader.getCardData();
	}

	/**
	 * Music stream volume to play commands at, instead of the handset's tuned level.
	 */
	public synchronized void setTargetVolume(int value) {
		this.targetVolume = value;
	}

	/**
	 * Chooses the alternate command waveform instead of the one picked for the handset.
	 */
	public synchronized void setAlternateFormat(boolean value) {
		this.alternateFormat = value;
	}
}
