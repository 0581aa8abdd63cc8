// Stand-in for the BBPOS swiper SDK (com.bbpos.swiper); not part of the library.
package com.bbpos.swiper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * A simulated audio jack swiper, plugged in, with one test card. After startSwiper it waits for
 * the card, which is swiped two seconds later, then reports the encrypted track with a fresh KSN
 * (the KSN counter goes up with each swipe). Callbacks come on the Looper of the thread that
 * created the controller (the main Looper when that thread has none).
 */
public class SwiperController {

    public enum SwiperControllerState {
        STATE_IDLE,
        STATE_WAITING_FOR_DEVICE,
        STATE_RECORDING,
        STATE_DECODING
    }

    public enum DecodeResult {
        DECODE_SWIPE_FAIL,
        DECODE_TAP_FAIL,
        DECODE_CRC_ERROR,
        DECODE_COMM_ERROR,
        DECODE_CARD_NOT_SUPPORTED
    }

    public interface SwiperStateChangedListener {
        void onCardSwipeDetected();

        void onDecodeCompleted(HashMap<String, String> decodeData);

        void onDecodeError(DecodeResult result);

        void onError(String message);

        void onGetKsnCompleted(String ksn);

        void onInterrupted();

        void onNoDeviceDetected();

        void onTimeout();

        void onWaitingForCardSwipe();

        void onWaitingForDevice();

        void onDevicePlugged();

        void onDeviceUnplugged();

        void onSwiperHere(boolean isHere);
    }

    private static final long SWIPE_AFTER_MS = 2000;
    private static final long DECODE_MS = 100;
    private static final String KSN_PREFIX = "FFFF9876543210E";
    private static final String TRACK1 = "%B4761739001010119^TEST/CARD^25122011143804400000?";
    private static final String TRACK2 = ";4761739001010119=25122011143804400000?";

    private static SwiperController instance;
    private static int ksnCounter = 1;

    private final Handler handler;
    private final SwiperStateChangedListener listener;
    private SwiperControllerState state = SwiperControllerState.STATE_IDLE;
    private double swipeTimeoutSeconds = -1;
    private double chargeUpTime;
    private double ksnChargeUpTime;
    private boolean detectDeviceChange;
    private boolean fskRequired;

    private SwiperController(Context context, SwiperStateChangedListener listener) {
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        this.listener = listener;
    }

    public static SwiperController createInstance(Context context, SwiperStateChangedListener listener) {
        if (instance != null) {
            instance.deleteSwiper();
        }
        instance = new SwiperController(context, listener);
        return instance;
    }

    public static SwiperController getInstance() {
        return instance;
    }

    public static String getSwiperAPIVersion() {
        return "3.1.0-standin";
    }

    /**
     * One string holding the format ID, the encrypted track with its byte length in four hex
     * digits, and the partial track; absent parts are empty.
     */
    public static String packEncTrackData(String formatID, String encTrack, String partialTrack) {
        String enc = encTrack == null ? "" : encTrack;
        return (formatID == null ? "" : formatID) + String.format("%04X", enc.length() / 2) + enc
                + (partialTrack == null ? "" : partialTrack);
    }

    public synchronized SwiperControllerState getSwiperControllerState() {
        return state;
    }

    public void isSwiperHere() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onSwiperHere(true);
            }
        }, DECODE_MS);
    }

    /**
     * This stub always answers true, unlike the SDK, which reports whether a swiper is actually
     * plugged into the audio jack.
     */
    public boolean isDevicePresent() {
        return true;
    }

    public synchronized void startSwiper() {
        if (state != SwiperControllerState.STATE_IDLE) {
            throw new IllegalStateException("swiper is not idle");
        }
        state = SwiperControllerState.STATE_RECORDING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onWaitingForCardSwipe();
            }
        });
        if (swipeTimeoutSeconds > 0 && swipeTimeoutSeconds * 1000 < SWIPE_AFTER_MS) {
            handler.postDelayed(timeout, (long) (swipeTimeoutSeconds * 1000));
        } else {
            handler.postDelayed(swipe, SWIPE_AFTER_MS);
        }
    }

    public synchronized void stopSwiper() {
        if (state == SwiperControllerState.STATE_IDLE) {
            throw new IllegalStateException("swiper is idle");
        }
        handler.removeCallbacks(swipe);
        handler.removeCallbacks(decode);
        handler.removeCallbacks(timeout);
        handler.removeCallbacks(ksn);
        state = SwiperControllerState.STATE_IDLE;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInterrupted();
            }
        });
    }

    public synchronized void deleteSwiper() {
        handler.removeCallbacksAndMessages(null);
        state = SwiperControllerState.STATE_IDLE;
        if (instance == this) {
            instance = null;
        }
    }

    public synchronized void getSwiperKsn() {
        if (state != SwiperControllerState.STATE_IDLE) {
            throw new IllegalStateException("swiper is not idle");
        }
        state = SwiperControllerState.STATE_DECODING;
        handler.postDelayed(ksn, (long) (ksnChargeUpTime * 1000) + DECODE_MS);
    }

    public void setSwipeTimeout(double seconds) {
        swipeTimeoutSeconds = seconds;
    }

    public void setDetectDeviceChange(boolean detect) {
        detectDeviceChange = detect;
    }

    public void setFskRequired(boolean required) {
        fskRequired = required;
    }

    public void setChargeUpTime(double seconds) {
        chargeUpTime = seconds;
    }

    public void setKsnChargeUpTime(double seconds) {
        ksnChargeUpTime = seconds;
    }

    public String getSwiperFirmwareVersion() {
        return "G4X-2.06";
    }

    private static String currentKsn() {
        return KSN_PREFIX + String.format("%05X", ksnCounter);
    }

    private final Runnable swipe = new Runnable() {
        @Override
        public void run() {
            synchronized (SwiperController.this) {
                state = SwiperControllerState.STATE_DECODING;
            }
            listener.onCardSwipeDetected();
            handler.postDelayed(decode, DECODE_MS);
        }
    };

    private final Runnable decode = new Runnable() {
        @Override
        public void run() {
            HashMap<String, String> data = new HashMap<String, String>();
            String ksn;
            synchronized (SwiperController.class) {
                ksn = currentKsn();
                ksnCounter++;
            }
            data.put("formatID", "38");
            data.put("ksn", ksn);
            data.put("encTrack", encrypt(TRACK1 + TRACK2, ksn));
            data.put("partialTrack", "");
            data.put("track1Status", "0");
            data.put("track2Status", "0");
            data.put("maskedPAN", "476173XXXXXX0119");
            data.put("cardholderName", "TEST/CARD");
            data.put("expiryDate", "2512");
            synchronized (SwiperController.this) {
                state = SwiperControllerState.STATE_IDLE;
            }
            listener.onDecodeCompleted(data);
        }
    };

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            synchronized (SwiperController.this) {
                state = SwiperControllerState.STATE_IDLE;
            }
            listener.onTimeout();
        }
    };

    private final Runnable ksn = new Runnable() {
        @Override
        public void run() {
            synchronized (SwiperController.this) {
                state = SwiperControllerState.STATE_IDLE;
            }
            listener.onGetKsnCompleted(currentKsn());
        }
    };

    /** Track data XORed with a keystream derived from the KSN, in hex. */
    private static String encrypt(String tracks, String ksn) {
        byte[] plain = tracks.getBytes(StandardCharsets.US_ASCII);
        int seed = ksn.hashCode();
        StringBuilder builder = new StringBuilder();
        for (byte b : plain) {
            seed = seed * 1103515245 + 12345;
            builder.append(String.format("%02X", (b ^ (seed >>> 16)) & 0xFF));
        }
        return builder.toString();
    }
}
