package net.galravan.reader;

import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import java.util.Arrays;
import java.util.Locale;

import net.galravan.reader.DecoderStateMachine.DecodeState;

/**
 * Handset groups and decoder set-up shared by DeviceQuirks. The samsung* flags say whether this
 * handset is in one of the Samsung groups whose headphone output needs the volume lowered by a
 * small, medium or large step.
 */
class DeviceBase {
	private static final String TAG = "DeviceQuirks";
	private static final String baseModel = Build.MODEL.toUpperCase(Locale.ENGLISH);

	// Galaxy S II
	static boolean samsungSmallOffsetFirst = isModel("GT-I9100", "GT-I9105", "SGH-I777", "SCH-R760");
	// Galaxy S III
	static boolean samsungSmallOffsetSecond = isModel("GT-I9300", "GT-I9305", "SGH-I747", "SGH-T999", "SCH-I535");
	// Galaxy Note
	static boolean samsungSmallOffsetThird = isModel("GT-N7000", "GT-N7100", "SGH-I317", "SGH-T889");
	// Galaxy S4
	static boolean samsungSmallOffsetFourth = isModel("GT-I9500", "GT-I9505", "SGH-I337", "SCH-I545");
	// Galaxy Ace and Mini
	static boolean samsungMediumOffset = isModel("GT-S5830", "GT-S5830I", "GT-S6500", "GT-S7500");
	// Galaxy S
	static boolean samsungLargeOffsetFirst = isModel("GT-I9000", "SGH-T959", "SCH-I500", "SPH-D700");
	// Galaxy Tab
	static boolean samsungLargeOffsetSecond = isModel("GT-P1000", "GT-P3100", "GT-P5100", "GT-P6200");

	private static boolean isModel(String... models) {
		return Arrays.asList(models).contains(baseModel);
	}

	/**
	 * The microphone input the reader's reply is recorded from.
	 */
	static int getAudioSource() {
		return MediaRecorder.AudioSource.MIC;
	}

	/**
	 * Decoder tuning. Legacy audio paths deliver a weaker signal and need longer to settle, so
	 * they get a lower level, a shorter preamble and more silence before a signal counts as ended.
	 */
	static SignalDecoder.DecoderSettings createDecoderSettings(boolean legacyAudio) {
		if (legacyAudio) {
			return new SignalDecoder.DecoderSettings(300, 20, 8, 6);
		}
		return new SignalDecoder.DecoderSettings(1000, 30, 16, 4);
	}

	/**
	 * Logs each change of decoder state.
	 */
	static SignalDecoder.DecoderCallback createDecoderCallback() {
		return new SignalDecoder.DecoderCallback() {
			@Override
			public void onDecodeStateChanged(DecodeState state, int byteCount, int errorCount) {
				Log.v(TAG, "decoder " + state + ", " + byteCount + " bytes, " + errorCount + " errors");
			}
		};
	}
}
