package net.galravan.reader;

import android.media.AudioFormat;
import android.media.AudioTrack;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Test helper: a reader on the audio jack. It hears the command played on the AudioTrack and
 * answers on the microphone (AudioRecord) with the reply given for that command code, coded as the
 * reader sends it: F2F at about 2000 bit/s, 40 preamble zeros, per byte a start bit, 8 data bits (LSB
 * first) and odd parity, 8 trailing zeros.
 */
final class FakeReader implements ShadowAudioRecord.AudioRecordSource, ShadowAudioTrack.OnAudioDataWrittenListener {
	// the reader's clock runs 2% slow against the handset's 2000 bit/s
	private static final double SAMPLES_PER_BIT = 44100 / 1960.0;

	private final Map<Integer, short[]> replies = new HashMap<>();
	private final Random noise = new Random(7);
	private short[] pending = new short[0];
	private int position;

	void answer(int commandCode, short[] reply) {
		replies.put(commandCode, reply);
	}

	/** The reader's signal for a frame; flipBit >= 0 inverts that bit on the air. */
	static short[] signal(byte[] frame, int flipBit) {
		int bitCount = 40 + frame.length * 10 + 8;
		boolean[] bits = new boolean[bitCount];
		int index = 40;
		for (byte value : frame) {
			bits[index++] = true;
			int ones = 0;
			for (int i = 0; i < 8; i++) {
				bits[index] = ((value >> i) & 1) == 1;
				ones += bits[index++] ? 1 : 0;
			}
			bits[index++] = ones % 2 == 0;
		}
		if (flipBit >= 0) {
			bits[flipBit] = !bits[flipBit];
		}
		short[] samples = new short[(int) Math.round(bitCount * SAMPLES_PER_BIT)];
		int level = -1;
		for (int bit = 0; bit < bitCount; bit++) {
			int start = (int) Math.round(bit * SAMPLES_PER_BIT);
			int middle = (int) Math.round((bit + 0.5) * SAMPLES_PER_BIT);
			int end = (int) Math.round((bit + 1) * SAMPLES_PER_BIT);
			level = -level;
			for (int i = start; i < end; i++) {
				if (bits[bit] && i == middle) {
					level = -level;
				}
				samples[i] = (short) (level * 8000);
			}
		}
		return samples;
	}

	static byte[] withCrc(byte... body) {
		byte[] frame = new byte[body.length + 1];
		int crc = 0;
		for (int i = 0; i < body.length; i++) {
			frame[i] = body[i];
			crc ^= body[i] & 0xFF;
			for (int b = 0; b < 8; b++) {
				crc = ((crc << 1) ^ ((crc & 0x80) != 0 ? 0x07 : 0)) & 0xFF;
			}
		}
		frame[body.length] = (byte) crc;
		return frame;
	}

	@Override
	public synchronized void onAudioDataWritten(AudioTrack audioTrack, byte[] data, AudioFormat format) {
		// 8-bit stereo: the reader listens on the left channel
		SignalDecoder decoder = new SignalDecoder(DeviceQuirks.createDecoderSettings(false), 2000, 44100, null, null, 0);
		for (int i = 0; i < data.length; i += 2) {
			if (decoder.processSample((short) (((data[i] & 0xFF) - 128) << 8))) {
				byte[] command = decoder.getDecodedBytes();
				short[] reply = replies.get(command[0] & 0xFF);
				if (command.length == 2 && withCrc(command[0])[1] == command[1] && reply != null) {
					// the reply follows the end of the command and 30 ms of silence
					pending = new short[data.length / 2 + 1323 + reply.length];
					System.arraycopy(reply, 0, pending, pending.length - reply.length, reply.length);
					position = 0;
				}
				return;
			}
		}
	}

	@Override
	public synchronized int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
		for (int i = offsetInShorts; i < offsetInShorts + sizeInShorts; i++) {
			int sample = position < pending.length ? pending[position++] : 0;
			audioData[i] = (short) (sample + noise.nextInt(401) - 200);
		}
		return sizeInShorts;
	}
}
