/*
 * Classifies the running handset from its build manufacturer and model strings so the audio reader
 * can adapt to it. Both strings are read once when the class loads, and the static initializer
 * then sets two boolean flags. getVolumeOffset and isSpecialDevice are evaluated afresh on each
 * call. SwipeReader adds the offset to the stream maximum to get its target volume, uses
 * lowLatencyDevice to decide whether to flush recorded audio first, and uses isSpecialDevice to
 * pick the default command format.
 */
package net.galravan.reader;

import android.os.Build;

import java.util.Locale;

/**
 * The offset flags used in getVolumeOffset and isSpecialDevice are not declared here and come
 * through the superclass.
 */
final class DeviceQuirks extends DeviceBase {
	/**
	 * Uppercased with Locale.ENGLISH so the result does not depend on the default locale. Most
	 * checks use equalsIgnoreCase anyway, but the case-sensitive contains check in getVolumeOffset
	 * matches only because its literal is also uppercase.
	 */
	private static final String manufacturer = Build.MANUFACTURER.toUpperCase(Locale.ENGLISH);
	private static final String model = Build.MODEL.toUpperCase(Locale.ENGLISH);
	
	static boolean legacyAudioDevice;
	static boolean lowLatencyDevice;
	static {
		model.equalsIgnoreCase("ZTE N881E");

		// True for every model of one manufacturer, or for any of the listed model names.
		legacyAudioDevice = manufacturer.equalsIgnoreCase("HTC")
				|| model.equalsIgnoreCase("ZTE-U V880")
				|| model.equalsIgnoreCase("GT-I9100G")
				|| model.equalsIgnoreCase("GT-I8268")
				|| model.equalsIgnoreCase("Lenovo A60")
				|| model.equalsIgnoreCase("Lenovo A288t")
				|| model.equalsIgnoreCase("ST25i")
				|| model.equalsIgnoreCase("HM NOTE 1TD")
		;
		if (!model.equalsIgnoreCase("HTC One")
				&& !model.equalsIgnoreCase("HTC One S")
				&& !model.equalsIgnoreCase("HTC One X")
				&& !model.equalsIgnoreCase("HTC Wildfire")
				&& !model.equalsIgnoreCase("HTC T328w")
				&& !model.equalsIgnoreCase("HTC T528w")
				&& !model.equalsIgnoreCase("HTC S720t")
				&& !model.equalsIgnoreCase("HTC Z560e")
				&& !model.equalsIgnoreCase("HTC 603e")
				&& !model.equalsIgnoreCase("HTC 802t")
				&& !model.equalsIgnoreCase("HTC X920e")
				&& !model.equalsIgnoreCase("HTC6435LVW")
				&& !model.equalsIgnoreCase("GT-I9082i")) {
			model.equalsIgnoreCase("GT-I9128");
		}
		// Read by SwipeReader.warmUpRecording: when true, one second of microphone input is read
		// and thrown away before the command plays.
		lowLatencyDevice = model.equalsIgnoreCase("HTC Wildfire")
				|| model.equalsIgnoreCase("TOOKY T85")
				|| model.equalsIgnoreCase("TOOKY T1982")
				|| model.equalsIgnoreCase("HYUNDAI H6")
				|| model.equalsIgnoreCase("Lenovo A360")
				|| model.equalsIgnoreCase("Lenovo A680")
				|| model.equalsIgnoreCase("Lenovo A690")
				|| model.equalsIgnoreCase("Lenovo S880")
				|| model.equalsIgnoreCase("HUAWEI C8800")
				|| model.equalsIgnoreCase("HUAWEI C8812")
				|| model.equalsIgnoreCase("P-02D")
				|| model.equalsIgnoreCase("P-07C")
				|| model.equalsIgnoreCase("ACER-A500")
		;
	}

	/**
	 * Returns a volume step adjustment, zero or negative, that SwipeReader adds to the stream
	 * maximum. For example, a maximum of 15 and a result of -3 give a target of 12. The
	 * manufacturer is matched first, then the model, and the first matching branch returns. Models
	 * not listed fall through to 0, except in the first manufacturer group, where they get -3.
	 */
	static int getVolumeOffset() {
		if (manufacturer.equalsIgnoreCase("motorola")
				|| manufacturer.equalsIgnoreCase("moto")
				|| manufacturer.equalsIgnoreCase("mot")) {
			if (model.equalsIgnoreCase("MT620")
					|| model.equalsIgnoreCase("MT680")
					|| model.equalsIgnoreCase("Nexus 6")) {
				return 0;
			}
			else if (model.equalsIgnoreCase("milestone")
					|| model.equalsIgnoreCase("XT702")) {
				return -4;
			}
			else if (model.equalsIgnoreCase("MB525")
					|| model.equalsIgnoreCase("DROIDX")
					|| model.equalsIgnoreCase("MT870")
					|| model.equalsIgnoreCase("XT702")) {
				return -2;
			}
			else return -3;
		} else if (manufacturer.equalsIgnoreCase("samsung")) {
			// Each a ? true : b ? true : c chain means a || b || c and stops at the first true
			// operand.
			if (samsungSmallOffsetFirst
					? true : samsungSmallOffsetSecond
							? true : samsungSmallOffsetThird
									? true : samsungSmallOffsetFourth
											? true : model.equalsIgnoreCase("GT-S7568")
													? true : model.equalsIgnoreCase("SCH-R930")
															? true : model.equalsIgnoreCase("GT-I9082i")) {
				return -1;
			}
			else if (samsungMediumOffset
					? true : model.equalsIgnoreCase("GT-I9103")
							? true : model.equalsIgnoreCase("SGH-T759")
									? true : model.equalsIgnoreCase("GT-I9128")
											? true : model.contains("SM-T530N")) {
				return -2;
			}
			else if (model.equalsIgnoreCase("GT-S5570I")
					? true : samsungLargeOffsetFirst
							? true : samsungLargeOffsetSecond
									? true : model.equalsIgnoreCase("Galaxy Nexus")) {
				return -3;
			}
		} else if (manufacturer.equalsIgnoreCase("HTC")) {
			if (model.equalsIgnoreCase("HTC One")) {
				return -2;
			}
			else if (model.equalsIgnoreCase("HTC 603e")
					? true : model.equalsIgnoreCase("HTC 603e")
							? true : model.equalsIgnoreCase("HTC M8t")) {
				return -3;
			}
		} else if (manufacturer.equalsIgnoreCase("Sony")) {
			if (model.equalsIgnoreCase("S36H")) {
				return -1;
			}
		} else if (manufacturer.equalsIgnoreCase("Lenovo")) {
			if (model.equalsIgnoreCase("Lenovo A288t")
					? true : model.equalsIgnoreCase("Lenovo K900")
							? true : model.equalsIgnoreCase("Lenovo Idea TabA1020-T")) {
				return -3;
			}
		} else {
			// In the branch for the remaining manufacturers, these three models match whatever the
			// manufacturer, before any manufacturer-specific test.
			if (model.equalsIgnoreCase("T9200")
					? true : model.equalsIgnoreCase("U9200")
							? true : model.equalsIgnoreCase("U9500")) {
				return -2;
			} else if (manufacturer.equalsIgnoreCase("MEIZU")) {
				if (model.equalsIgnoreCase("M355"))
					return -8;
			} else if (manufacturer.equalsIgnoreCase("XIAOMI")) {
				if (model.equalsIgnoreCase("HM NOTE 1TD"))
					return -6;
			} else if (manufacturer.equalsIgnoreCase("COOLPAD")) {
				if (model.equalsIgnoreCase("7260A")
						? true : model.equalsIgnoreCase("Coolpad 8297")
								? true : model.equalsIgnoreCase("Coolpad 9080W")) {
					return -6;
				}
			} else if (manufacturer.equalsIgnoreCase("HUAWEI")) {
				if (model.equalsIgnoreCase("HUAWEI T8950"))
					return -6;
			} else if (manufacturer.equalsIgnoreCase("ZTE")
					? true : manufacturer.equalsIgnoreCase("BRCM")) {
				if (model.equalsIgnoreCase("ZTE V768"))
					return -1;
				else if (model.equalsIgnoreCase("X501_USA_Cricket"))
					return -4;
			}
		}

		// Reached when no branch returned, so the target stays at the stream maximum.
		return 0;
	}

	/**
	 * Sets the default alternate command format in SwipeReader's constructor. True for any listed
	 * model or when either superclass flag is set; the leading false only starts the chain.
	 */
	static boolean isSpecialDevice() {
		return false
				|| model.equalsIgnoreCase("MB860")
				|| model.equalsIgnoreCase("MB855")
				|| model.equalsIgnoreCase("MT870")
				|| model.equalsIgnoreCase("DROID2")
				|| model.equalsIgnoreCase("ME722")
				|| model.equalsIgnoreCase("DROIDX")
				|| model.equalsIgnoreCase("DROID X2")
				|| model.equalsIgnoreCase("XT882")
				|| model.equalsIgnoreCase("U9200")
				|| model.equalsIgnoreCase("ST25i")
				|| model.equalsIgnoreCase("LT22i")
				|| model.equalsIgnoreCase("LG-LS970")
				|| samsungLargeOffsetSecond
				|| samsungLargeOffsetFirst
		;
	}
}
