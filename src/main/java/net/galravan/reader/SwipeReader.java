/*
 * Runs one card or KSN read on its own thread. run raises the music volume, opens the microphone,
 * plays a command signal built by ReaderCommands, then reads fixed-size sample blocks into a
 * SignalDecoder. It stops when data is decoded, when the block limit passes, or when interrupt
 * clears the running flag. Every exit goes through finish, which releases the recorder and player,
 * restores the original volume and posts the final ReadState to the handler; progress states are
 * posted the same way. Results stay in fields that the getters read afterwards.
 */
package net.galravan.reader;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import net.galravan.reader.DecoderStateMachine.DecodeState;
import net.galravan.reader.ReaderCommands.CommandType;
import net.galravan.reader.ReaderController.DecodeResult;

final class SwipeReader implements Runnable {

	/**
	 * Posted to the handler by ordinal in both message arguments, so reordering or inserting
	 * constants changes the numbers receivers get.
	 */
	enum ReadState {
		IDLE, FAIL_TO_START, ERROR,
		INTERRUPTED,
		TIMEOUT,
		NO_DEVICES_DETECTED, NO_KSN_DETECTED,
		RECORDING_KSN, RECORDING_CARD,
		CARD_SWIPE_DETECTED,
		DECODE_KSN_SUCCESS, DECODE_CARD_SUCCESS, DECODE_KSN_FAIL, DECODE_CARD_FAIL
	}


	private final int audioSource = DeviceQuirks.getAudioSource();
	private final SignalDecoder.DecoderSettings decoderSettings = DeviceQuirks.createDecoderSettings(false);
	private final SignalDecoder.DecoderCallback decoderCallback = DeviceQuirks.createDecoderCallback();
	/**
	 * Built once per instance with the settings and callback from DeviceQuirks, and fed one sample
	 * at a time across every block of a read.
	 */
	private SignalDecoder signalDecoder = new SignalDecoder(
			this.decoderSettings,
			2000,
			44100,
			this.decoderCallback,
			null,
			this.audioSource);

	/**
	 * Command signal from ReaderCommands, played as 8-bit stereo at 44100 Hz, so 88200 bytes make
	 * one second. Its length also sets the KSN read window.
	 */
	private byte[] signalBytes = null;
	private ReadState state;
	private Handler eventHandler;

	private DecodeResult decodeResult;
	private String ksnResult = "";
	/**
	 * Filled by CardDataParser.parseInto and handed out directly by getCardData.
	 */
	private HashMap<String, String> cardData = new HashMap<>();
	private boolean cardDetected = false;

	/**
	 * Volatile because interrupt may be called from another thread, and the loops in
	 * warmUpRecording and readAndDecode must see the change.
	 */
	private volatile boolean running;
	private AudioRecord audioRecord;
	private AudioTrack audioTrack;
	private CommandType readMode;
	/**
	 * Card-read limit in blocks, counted only while no sentinel has been seen.
	 */
	private int timeoutBlocks;

	private Context context;
	private AudioManager audioManager;

	/**
	 * Music stream volume at construction, put back by finish.
	 */
	private int originalVolume;
	private int targetVolume;

	private boolean alternateFormat;

	/**
	 * Blocks per second of audio: 100 normally, 25 on API level 7 or for the listed device
	 * exceptions.
	 */
	private static final int bufferUnit = (Build.VERSION.SDK_INT != 7 && !Build.MODEL.equalsIgnoreCase("XT702") && !Build.MANUFACTURER.equalsIgnoreCase("Sony Ericsson")) ? 100 : 25;
	/**
	 * Samples per block: 441 (10 ms) when bufferUnit is 100, or 1764 (40 ms) when it is 25.
	 */
	private static final int bufferSize = 44100 / bufferUnit;
	/**
	 * Half a second in blocks: 50, or 12 when bufferUnit is 25, because the cast truncates 12.5.
	 */
	private static final int halfBufferSize = (int)(bufferUnit * 0.5);

	public SwipeReader(Handler eventHandler, Context context, CommandType readMode, double timeoutSeconds, boolean splitTrack2SentinelsBug) {
		this.eventHandler = eventHandler;
		this.context = context;

		this.readMode = readMode;
		// Adds half a second and converts to blocks. For example, 10 s with bufferUnit 100 gives
		// (10 + 0.5) * 100 = 1050 blocks.
		this.timeoutBlocks = (int) ((timeoutSeconds + 0.5) * bufferUnit);
		this.running = false;
		this.state = ReadState.IDLE;

		audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
		originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		targetVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The offset is zero or negative, so the target never exceeds the stream maximum.
		targetVolume += DeviceQuirks.getVolumeOffset();
		// A true splitTrack2SentinelsBug forces the standard format; otherwise the device list
		// decides. setAlternateFormat can change this before run.
		alternateFormat = splitTrack2SentinelsBug ? false : DeviceQuirks.isSpecialDevice();
	}

	// signals the read loop to stop
	final void interrupt() {
		// A blocking read already in progress finishes first. The loop then exits at its next
		// check and finishes with INTERRUPTED.
		running = false;
		state = ReadState.INTERRUPTED;
	}



	@Override
	public final void run() {
		running = true;

		// increase thread priority
		android.os.Process.setThreadPriority(-19);

		boolean isVolumeOk = true;
		// The volume is read back because the request may not take effect. If it still differs, a
		// second request shows the volume UI and the run ends as FAIL_TO_START.
		if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != targetVolume) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, AudioManager.FLAG_VIBRATE); 
			if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == targetVolume)
				isVolumeOk = true;
			else
				isVolumeOk = false;
			if (!isVolumeOk) {
				// retry, showing the volume UI
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, AudioManager.FLAG_SHOW_UI);
			}
		} 

		if (!isVolumeOk) {
			finish(ReadState.FAIL_TO_START, "Volume warning not accepted");
			return;
		}

		// start recording
		if (audioRecord != null) {
			// Releases a recorder left from an earlier run of this instance before making a new
			// one.
			audioRecord.stop();
			audioRecord.release();
		}
		int sampleRate = 44100;

		// 220500 bytes is 2.5 s of 16-bit mono at 44100 Hz, which is 88200 bytes per second.
		audioRecord = new AudioRecord(
				MediaRecorder.AudioSource.MIC,
				sampleRate,
				AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT,
				220500);

		// If the constructor completed normally, you can proceed to start recording audio
		boolean isConstructOk = false;
		if (audioRecord != null) {
			if (audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
				isConstructOk = true;
			} else {
				audioRecord.release();
				audioRecord = null;
				isConstructOk = false;
			}
		}
		if (!isConstructOk) {
			finish(ReadState.FAIL_TO_START, "Failed to start recording");
			return;
		}

		// Starts recording from the AudioRecord instance
		boolean isStartOk = false;
		// startRecording is called only once the recorder is known to be initialized.
		if (audioRecord != null && audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
			audioRecord.startRecording();
			isStartOk = true;
		} else isStartOk = false;
		if (!isStartOk) {
			finish(ReadState.FAIL_TO_START, "Failed to start command");
			return;
		}

		// get signal to be played
		signalBytes = ReaderCommands.buildCommandSignal(readMode, alternateFormat);
		// A null or empty signal means no command could be built for readMode.
		boolean isVerifyOk = signalBytes != null && signalBytes.length != 0;
		if (!isVerifyOk) {
			finish(ReadState.FAIL_TO_START, "Failed to start command");
			return;
		}

		// flush recorded audio on devices that need it
		if (!warmUpRecording()) {
			finish(ReadState.FAIL_TO_START, "Failed to start command");
			return;
		}

		// transmit the command
		byte[] byteSignal = signalBytes;
		// Releases any track from an earlier run before making a new one.
		releaseAudioTrack();
		// MODE_STATIC with a buffer exactly the signal's length, so the whole signal is written
		// before play. Its 8-bit stereo format matches the 88200 bytes-per-second figure used in
		// readAndDecode.
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT, byteSignal.length, AudioTrack.MODE_STATIC);
		audioTrack.write(byteSignal, 0, byteSignal.length);
		audioTrack.setStereoVolume(1.0f, 1.0f);

		// If the constructor completed normally, you can proceed to start playback
		isConstructOk = false;
		if (audioTrack != null) {
			if (audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
				isConstructOk = true;
			} else {
				audioTrack.release();
				audioTrack = null;
				isConstructOk = false;
			}
		}
		isStartOk = false;
		if (isConstructOk) {
			audioTrack.play();
			// Play state is read back so that a track which did not start ends the run as
			// FAIL_TO_START.
			isStartOk = audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
		}

		isVerifyOk = isStartOk;
		if (!isVerifyOk) {
			finish(ReadState.FAIL_TO_START, "Failed to start command");
			return;
		}

		// look for bytes
		readAndDecode();
	}

	/**
	 * Reads bufferUnit blocks of bufferSize samples, which is 44100 samples or one second for
	 * either block size. A failed read calls finish with ERROR and returns false. An interrupt
	 * ends the loop early but still returns true.
	 */
	private boolean warmUpRecording() {
		// Flush up to one second of recording
		if (DeviceQuirks.lowLatencyDevice) {
			short[] buffer = new short[bufferSize];
			int warmUpBlocks = (int)(bufferUnit * 1.0);
			while (running && warmUpBlocks-- > 0) {
				int read = audioRecord.read(buffer, 0, buffer.length);
				if (read <= 0) {
					finish(ReadState.ERROR, "Record failed");
					return false;
				}
			}
		}
		return true;
	}

	// Attempts to read bytes while the card is swiped
	private void readAndDecode() {
		// read x buffers from the microphone
		short[] buffer = new short[bufferSize];
		// Playback length in seconds at 2 bytes per 8-bit stereo frame; for example, 44100 bytes
		// give 0.5 s.
		double transmitSeconds = signalBytes.length / 88200.0;
		// A KSN read waits half a second plus playback plus the frame's transmit time, for example
		// 50 + (0.5 + t) * 100 blocks; other modes use the caller's timeout.
		int maxBlocks = readMode == CommandType.GET_KSN? halfBufferSize
				+ (int)((transmitSeconds
				+ CardDataParser.FrameType.COMMAND_GET_KSN.getTransmitTime()) * bufferUnit) : timeoutBlocks;
				// This sets state to RECORDING_CARD, which the sentinel check below needs before
				// it can post CARD_SWIPE_DETECTED. Any mode other than ENABLE_SWIPE reports
				// RECORDING_KSN.
				if (readMode == CommandType.ENABLE_SWIPE) {
					sendState(ReadState.RECORDING_CARD, "");
				} else {
					sendState(ReadState.RECORDING_KSN, "");
				}

				// receive the data that has come through the microphone
				cardDetected = false;
				int totalBlocksRead = 0;
				while (running) {

					// blocking read from mic
					int read = audioRecord.read(buffer, 0, buffer.length);

					// check read is valid
					if (read <= 0) {
						finish (ReadState.ERROR, "Record failed");
						return;
					}

					// iterate through the data to be decoded by signalDecoder
					totalBlocksRead++;
					// Stays empty unless the decoder completes a frame within this block. When it
					// does, the remaining samples of the block are not fed.
					byte[] decoded = new byte[0];
					for (short sampleToProcess : buffer) {

						// if a complete buffer is detected, get the results
						if (signalDecoder.processSample(sampleToProcess)) {
							decoded = signalDecoder.getDecodedBytes();
							break;
						}

						// check to see if card being read is recognizable
						if (!cardDetected && signalDecoder.getState() == DecodeState.DATA) {

							// check for the start sentinel
							byte sentinel = 0x00;
							// Runs once per read, because cardDetected is set for any sentinel, in
							// range or not. Only a sentinel from the FORMAT_ID_6 code through the
							// FORMAT_ID_52 code, during a card read, posts CARD_SWIPE_DETECTED.
							if (signalDecoder.hasSentinel()) {
								sentinel = signalDecoder.getSentinel();

								if (sentinel >= CardDataParser.FrameType.FORMAT_ID_6.getCode() && sentinel <= CardDataParser.FrameType.FORMAT_ID_52.getCode()) {
									if (state == ReadState.RECORDING_CARD) {
										sendState(ReadState.CARD_SWIPE_DETECTED, "");
									}
								}
								cardDetected = true;
							}
						}
					}

					// check to see if complete (data is returned & decoder is idle for swipe reads, timeout for timer reads)
					boolean finished = false;
					// Once a card is detected the block limit no longer applies. The read then
					// ends when the decoder is back in IDLE with no bytes from this block, and
					// both endings report NO_KSN_DETECTED or TIMEOUT.
					if (cardDetected && decoded.length == 0 && signalDecoder.getState() == DecodeState.IDLE) {
						finished = true;
					}
					else if (!cardDetected && totalBlocksRead >= maxBlocks) {
						finished = true;
					}

					// if complete, do stuff
					if (finished) {

						// timeout
						if (readMode == CommandType.GET_KSN) {
							finish(ReadState.NO_KSN_DETECTED, "");
						} else
							finish(ReadState.TIMEOUT, "");
						return;
					}

					// decode the results
					if (decoded.length > 0) {

						// get the data out of the raw bytes
						byte[] data = CardDataParser.extractPayload(decoded);

						// extract data correctly based on command type (KSN vs card read)
						ReadState postProcessState = ReadState.IDLE;
						// More than one payload byte counts as decoded data. A card read then also
						// needs the parser's required fields, and a KSN read needs a non-empty
						// KSN.
						if (data != null && data.length > 1) {
							decodeResult = DecodeResult.DECODE_SUCCESS;
							if (readMode != CommandType.GET_KSN) {
								CardDataParser.parseInto(data, cardData);

								if (!CardDataParser.hasRequiredFields(data, cardData)) {
									postProcessState = ReadState.DECODE_CARD_FAIL;
									decodeResult = DecodeResult.DECODE_UNKNOWN_ERROR;
								} else {
									postProcessState = ReadState.DECODE_CARD_SUCCESS;
								}
							} else {
								ksnResult = CardDataParser.extractKsn(data);

								if (!ksnResult.equalsIgnoreCase("")) {
									postProcessState = ReadState.DECODE_KSN_SUCCESS;
								} else {
									postProcessState = ReadState.DECODE_KSN_FAIL;
									decodeResult = DecodeResult.DECODE_UNKNOWN_ERROR;
								}
							}
						} else {
							// A null or one-byte payload is mapped to a DecodeResult by the
							// parser. A cancelled card read is reported as TIMEOUT with
							// DECODE_SUCCESS.
							decodeResult = CardDataParser.toDecodeResult(data);

							if (readMode != CommandType.GET_KSN) {
								if (CardDataParser.isCancelled(data)) {
									decodeResult = DecodeResult.DECODE_SUCCESS;
									postProcessState = ReadState.TIMEOUT;
								} else
									postProcessState = ReadState.DECODE_CARD_FAIL;
							} else {
								postProcessState = ReadState.DECODE_KSN_FAIL;
							}
						}

						// stop if interrupted
						if (state == ReadState.INTERRUPTED) {
							// Checked before the timeout and result paths, so an interrupt that
							// arrived during decoding takes precedence.
							finish(ReadState.INTERRUPTED, "Interrupted");
							return;
						}

						// timeout
						if (postProcessState == ReadState.TIMEOUT) {
							finish(ReadState.TIMEOUT, "Card swipe Timeout");
							return;
						}

						// swipe failed
						if (decodeResult == ReaderController.DecodeResult.DECODE_SWIPE_FAIL) {
							// Swipe failures end with an empty message; other results carry the
							// DecodeResult name.
							finish(postProcessState, "");
							return;
						}

						if (postProcessState != ReadState.DECODE_KSN_SUCCESS) {
							ReadState successState = ReadState.DECODE_CARD_SUCCESS;
						}

						// return result
						finish(postProcessState, "DecodeResult: " + decodeResult.name());
						return;
					}
				}

				// Reached only when interrupt clears running between blocks.
				finish(ReadState.INTERRUPTED, "Interrupted.");
	}

	//processes the results of command transmission & reading
	private void finish(ReadState finishState, String message) {
		// stop recording
		// stop playing

		// stopping the audio capture
		running = false;
		// Stops the recorder only if it is initialized, but always releases and clears it, so a
		// later finish leaves it alone.
		if (audioRecord != null) {
			if (audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
				audioRecord.stop();
			}
			audioRecord.release();
			audioRecord = null;
		}
		releaseAudioTrack();

		// restore the original volume
		if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != originalVolume)
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, AudioManager.FLAG_VIBRATE);

		// send state to the handler
		sendState(finishState, message);
	}

	//Notifies the handler that the card read state has changed
	private void sendState(ReadState newState, String detailMessage) {
		// state is updated before posting, so the loop's RECORDING_CARD and INTERRUPTED checks see
		// the latest value. The ordinal goes in both arg1 and arg2, with the detail text as obj.
		state = newState;
		Message message = eventHandler.obtainMessage(ReaderController.MESSAGE_READ_STATE, state.ordinal(), state.ordinal(), detailMessage);
		eventHandler.sendMessage(message);
	}

	//Releases the AudioTrack used for transmitting the command
	private void releaseAudioTrack() {
		// stop is skipped unless the track is initialized, but the track is always released and
		// cleared.
		if (audioTrack != null) {
			if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED)
				audioTrack.stop();
			audioTrack.release();
			audioTrack = null;
		}
	}

	/**
	 * Null until a decoded block sets it.
	 */
	final DecodeResult getDecodeResult() {
		return decodeResult;
	}

	/**
	 * Empty until a KSN read stores the extracted value.
	 */
	final String getKsn() {
		return ksnResult;
	}

	/**
	 * Returns the internal map, not a copy.
	 */
	final HashMap<String, String> getCardData() {
		return cardData;
	}

	/**
	 * Replaces the constructor's maximum-plus-offset target; run reads it when it starts.
	 */
	final void setTargetVolume(int value) {
		this.targetVolume = value;
	}

	/**
	 * Read by run when it builds the command signal, so it must be set before run starts.
	 */
	final void setAlternateFormat(boolean value) {
		this.alternateFormat = value;
	}
}
