package net.galravan.reader;

/**
 * Builds the audio that sends a command to the reader through the headphone output.
 *
 * A command is a two-byte frame, the command code and its CRC-8 (polynomial 0x07, as in
 * CardDataParser), coded like the reader's own replies: F2F at 2000 bit/s with a zero-bit
 * preamble, a start bit, eight data bits (least significant first) and odd parity per byte, and
 * trailing zeros (see DecoderStateMachine). The reader answers with a frame that starts with the
 * same code.
 */
final class ReaderCommands {

	enum CommandType {
		GET_KSN(CardDataParser.FrameType.COMMAND_GET_KSN),
		ENABLE_SWIPE(CardDataParser.FrameType.COMMAND_ENABLE_SWIPE);

		private final CardDataParser.FrameType frameType;

		CommandType(CardDataParser.FrameType frameType) {
			this.frameType = frameType;
		}

		final int getCode() {
			return frameType.getCode();
		}
	}

	private static final int SAMPLE_RATE = 44100;
	private static final int BIT_RATE = 2000;
	private static final int PREAMBLE_BITS = 40;
	private static final int TRAILER_BITS = 8;
	// The reader draws its power from the carrier, so the carrier runs alone for a while first.
	private static final double LEAD_IN_SECONDS = 0.1;
	private static final double TAIL_SECONDS = 0.02;
	private static final int DATA_SWING = 96;
	private static final int CARRIER_SWING = 127;

	private ReaderCommands() {
	}

	/**
	 * Returns the waveform as 8-bit unsigned PCM, stereo (left sample first), 44100 Hz. In the
	 * standard format the left channel carries the data and the right channel a carrier at a
	 * quarter of the sample rate that powers the reader. The alternate format, for handsets whose
	 * output cannot drive the reader from one channel, sends the data on both channels in
	 * antiphase and no carrier. Returns null for no command.
	 */
	static byte[] buildCommandSignal(CommandType commandType, boolean alternateFormat) {
		if (commandType == null) {
			return null;
		}
		byte code = (byte) commandType.getCode();
		boolean[] bits = frameBits(new byte[]{code, crc8(new byte[]{code})});

		int leadIn = (int) (LEAD_IN_SECONDS * SAMPLE_RATE);
		int dataSamples = cellStart(bits.length);
		int frames = leadIn + dataSamples + (int) (TAIL_SECONDS * SAMPLE_RATE);
		byte[] signal = new byte[frames * 2];

		int level = 0;
		int bit = -1;
		for (int frame = 0; frame < frames; frame++) {
			int t = frame - leadIn;
			if (t >= 0 && t < dataSamples) {
				// the level flips at each bit start, and in the middle of a 1
				if (bit + 1 < bits.length && t == cellStart(bit + 1)) {
					bit++;
					level = level == 1 ? -1 : 1;
				} else if (bits[bit] && t == halfCell(bit)) {
					level = -level;
				}
			} else {
				level = 0;
			}
			int data = 128 + level * DATA_SWING;
			int carrier = 128 + ((frame >> 1) % 2 == 0 ? CARRIER_SWING : -CARRIER_SWING);
			signal[2 * frame] = (byte) data;
			signal[2 * frame + 1] = (byte) (alternateFormat ? 256 - data : carrier);
		}
		return signal;
	}

	// the bits of a frame: preamble, each byte with start and parity bit, trailer
	private static boolean[] frameBits(byte[] frame) {
		boolean[] bits = new boolean[PREAMBLE_BITS + frame.length * 10 + TRAILER_BITS];
		int index = PREAMBLE_BITS;
		for (byte value : frame) {
			bits[index++] = true;
			int ones = 0;
			for (int i = 0; i < 8; i++) {
				boolean one = ((value >> i) & 1) == 1;
				bits[index++] = one;
				ones += one ? 1 : 0;
			}
			bits[index++] = ones % 2 == 0;
		}
		return bits;
	}

	private static int cellStart(int bit) {
		return (int) Math.round((double) bit * SAMPLE_RATE / BIT_RATE);
	}

	private static int halfCell(int bit) {
		return (int) Math.round((bit + 0.5) * SAMPLE_RATE / BIT_RATE);
	}

	// CRC-8, polynomial 0x07, starting from 0: the check CardDataParser applies to reader frames
	private static byte crc8(byte[] data) {
		int crc = 0;
		for (byte value : data) {
			crc ^= value & 0xFF;
			for (int i = 0; i < 8; i++) {
				crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xFF : (crc << 1) & 0xFF;
			}
		}
		return (byte) crc;
	}
}
