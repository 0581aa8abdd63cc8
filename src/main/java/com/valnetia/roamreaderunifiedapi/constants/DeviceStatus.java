package com.valnetia.roamreaderunifiedapi.constants;

import com.bbpos.swiper.SwiperController.SwiperControllerState;

/**
 * What a present reader is doing.
 */
public enum DeviceStatus {
    Idle,
    WaitingForDevice,
    WaitingForCardSwipe,
    Decoding;

    /**
     * Maps a swiper state; a state this enum does not name counts as Idle.
     */
    public static DeviceStatus getReaderState(SwiperControllerState state) {
        if (state == null) {
            return Idle;
        }
        switch (state) {
            case STATE_WAITING_FOR_DEVICE:
                return WaitingForDevice;
            case STATE_RECORDING:
                return WaitingForCardSwipe;
            case STATE_DECODING:
                return Decoding;
            default:
                return Idle;
        }
    }
}
