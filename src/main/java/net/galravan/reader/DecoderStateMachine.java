package net.galravan.reader;

import java.io.ByteArrayOutputStream;

/**
 * Frames the bits that SignalDecoder recovers from the reader's signal into bytes.
 *
 * A reader frame on the air is a preamble of zero bits, then each byte as a start bit (1), eight
 * data bits with the least significant bit first and an odd parity bit, then a few trailing zero
 * bits before the signal stops. A parity or line error ends the collection of bytes, so the frame
 * handed on is cut short at the bad byte and fails the length or CRC check in CardDataParser.
 */
final class DecoderStateMachine {

	/**
	 * IDLE while there is no signal, SYNC while the preamble is being counted and DATA from the
	 * first start bit until the signal stops.
	 */
	enum DecodeState {
		IDLE, SYNC, DATA
	}

	private static final int WAITING_FOR_START_BIT = -1;

	private final int preambleBits;
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	private DecodeState state = DecodeState.IDLE;
	private int zeroCount;
	private int bitIndex;
	private int shiftRegister;
	private int ones;
	private boolean broken;
	private int errorCount;

	DecoderStateMachine(int preambleBits) {
		this.preambleBits = preambleBits;
	}

	// a signal has started: look for the preamble
	final void start() {
		state = DecodeState.SYNC;
		zeroCount = 0;
		bytes.reset();
		broken = false;
		errorCount = 0;
	}

	final void onBit(int bit) {
		switch (state) {
			case SYNC:
				if (bit == 0) {
					zeroCount++;
				} else if (zeroCount >= preambleBits) {
					// this 1 is the start bit of the first byte
					state = DecodeState.DATA;
					beginByte();
				} else {
					zeroCount = 0;
				}
				break;
			case DATA:
				if (broken) {
					return;
				}
				if (bitIndex == WAITING_FOR_START_BIT) {
					// zeros between bytes and after the last byte are idle bits
					if (bit == 1) {
						beginByte();
					}
					return;
				}
				ones += bit;
				if (bitIndex < 8) {
					shiftRegister |= bit << bitIndex;
				}
				bitIndex++;
				if (bitIndex == 9) {
					// eight data bits and the parity bit hold an odd number of ones
					if ((ones & 1) == 1) {
						bytes.write(shiftRegister);
					} else {
						markBroken();
					}
					bitIndex = WAITING_FOR_START_BIT;
				}
				break;
			default:
				break;
		}
	}

	// an edge came at a time that fits no bit: the preamble starts again, a frame is broken
	final void onLineError() {
		if (state == DecodeState.SYNC) {
			zeroCount = 0;
		} else if (state == DecodeState.DATA) {
			markBroken();
		}
	}

	/**
	 * The signal has stopped. Returns true when bytes were received, which getFrame then holds.
	 */
	final boolean end() {
		boolean frameReady = state == DecodeState.DATA && bytes.size() > 0;
		state = DecodeState.IDLE;
		return frameReady;
	}

	final DecodeState getState() {
		return state;
	}

	final byte[] getFrame() {
		return bytes.toByteArray();
	}

	final int getByteCount() {
		return bytes.size();
	}

	final byte getFirstByte() {
		return bytes.toByteArray()[0];
	}

	final int getErrorCount() {
		return errorCount;
	}

	private void beginByte() {
		bitIndex = 0;
		shiftRegister = 0;
		ones = 0;
	}

	private void markBroken() {
		if (!broken) {
			broken = true;
			errorCount++;
		}
	}
}
