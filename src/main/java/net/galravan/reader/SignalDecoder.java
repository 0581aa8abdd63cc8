package net.galravan.reader;

import android.os.Handler;

import net.galravan.reader.DecoderStateMachine.DecodeState;

/**
 * Demodulates the reader's reply from 16-bit microphone samples, one sample at a time.
 *
 * The reader sends F2F (two-frequency) coded bits: the level flips at the start of every bit time,
 * and a 1 flips it once more in the middle. Only the times between flips carry data, so the
 * decoder works whatever the polarity of the handset's microphone path. A slow average removes
 * the DC offset, a flip is a swing past a threshold set from the recent peak (never below the
 * handset's minimum level), and the bit time is tracked from the measured intervals so that small
 * clock differences between the reader and the handset do not matter. The signal ends when no
 * flip comes for a few bit times; DecoderStateMachine turns the bits into the frame.
 */
final class SignalDecoder {

	/**
	 * Per-handset tuning, made by DeviceQuirks.
	 */
	static final class DecoderSettings {
		/** Smallest swing from the average, in 16-bit sample units, that counts as a flip. */
		final int minLevel;
		/** Flip threshold as a percentage of the recent peak level. */
		final int levelPercent;
		/** Zero bits that must come before the first start bit. */
		final int preambleBits;
		/** Bit times without a flip after which the signal counts as ended. */
		final int silenceBits;

		DecoderSettings(int minLevel, int levelPercent, int preambleBits, int silenceBits) {
			this.minLevel = minLevel;
			this.levelPercent = levelPercent;
			this.preambleBits = preambleBits;
			this.silenceBits = silenceBits;
		}
	}

	/**
	 * Told of every change of decoder state, with the bytes and errors of the current frame.
	 */
	interface DecoderCallback {
		void onDecodeStateChanged(DecodeState state, int byteCount, int errorCount);
	}

	private final DecoderSettings settings;
	private final DecoderCallback callback;
	private final Handler callbackHandler;
	private final DecoderStateMachine stateMachine;
	private final double nominalBitSamples;

	private double bitSamples;
	private long dcAverage; // DC level times 1024
	private int peak;
	private int polarity; // 0 while there is no signal
	private int samplesSinceFlip;
	private int firstHalf; // samples of the first half of a 1, or 0
	private byte[] decodedBytes = new byte[0];
	private DecodeState reportedState = DecodeState.IDLE;

	/**
	 * @param callbackHandler where the callback runs; null runs it on the decoding thread
	 * @param audioSource the MediaRecorder audio source the samples come from; the thresholds
	 *            follow the signal level, so every source is decoded alike
	 */
	SignalDecoder(DecoderSettings settings, int bitRate, int sampleRate, DecoderCallback callback,
			Handler callbackHandler, int audioSource) {
		this.settings = settings;
		this.callback = callback;
		this.callbackHandler = callbackHandler;
		this.stateMachine = new DecoderStateMachine(settings.preambleBits);
		this.nominalBitSamples = (double) sampleRate / bitRate;
		this.bitSamples = nominalBitSamples;
	}

	/**
	 * Takes one microphone sample. Returns true when a whole frame has been received; getDecodedBytes
	 * then holds it.
	 */
	final boolean processSample(short sample) {
		dcAverage += sample - (dcAverage >> 10);
		int value = sample - (int) (dcAverage >> 10);
		int level = Math.abs(value);
		peak = level > peak ? level : peak - (peak >> 8);
		int threshold = Math.max(settings.minLevel, peak * settings.levelPercent / 100);
		samplesSinceFlip++;

		boolean frameReady = false;
		int newPolarity = value > threshold ? 1 : value < -threshold ? -1 : polarity;
		if (newPolarity != polarity) {
			if (polarity == 0) {
				// first swing of a signal: the start of its first bit time
				stateMachine.start();
				bitSamples = nominalBitSamples;
				firstHalf = 0;
			} else {
				onFlip(samplesSinceFlip);
			}
			polarity = newPolarity;
			samplesSinceFlip = 0;
		} else if (polarity != 0 && samplesSinceFlip > settings.silenceBits * bitSamples) {
			// the signal has ended
			polarity = 0;
			frameReady = stateMachine.end();
			if (frameReady) {
				decodedBytes = stateMachine.getFrame();
			}
		}
		reportState();
		return frameReady;
	}

	// sorts the time since the last flip into half and whole bit times
	private void onFlip(int interval) {
		if (interval < bitSamples * 0.75) {
			if (firstHalf == 0) {
				firstHalf = interval;
				return;
			}
			track(firstHalf + interval);
			firstHalf = 0;
			stateMachine.onBit(1);
		} else if (interval < bitSamples * 1.5 && firstHalf == 0) {
			track(interval);
			stateMachine.onBit(0);
		} else {
			firstHalf = 0;
			stateMachine.onLineError();
		}
	}

	private void track(int measuredBitSamples) {
		bitSamples += (measuredBitSamples - bitSamples) / 4;
	}

	private void reportState() {
		final DecodeState state = stateMachine.getState();
		if (state == reportedState) {
			return;
		}
		reportedState = state;
		if (callback == null) {
			return;
		}
		final int byteCount = stateMachine.getByteCount();
		final int errorCount = stateMachine.getErrorCount();
		if (callbackHandler == null) {
			callback.onDecodeStateChanged(state, byteCount, errorCount);
		} else {
			callbackHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onDecodeStateChanged(state, byteCount, errorCount);
				}
			});
		}
	}

	/**
	 * The last frame received: the frame code first and the CRC-8 byte last.
	 */
	final byte[] getDecodedBytes() {
		return decodedBytes;
	}

	final DecodeState getState() {
		return stateMachine.getState();
	}

	// the frame code is known once the first byte is in
	final boolean hasSentinel() {
		return stateMachine.getState() == DecodeState.DATA && stateMachine.getByteCount() > 0;
	}

	final byte getSentinel() {
		return stateMachine.getFirstByte();
	}
}
