package com.valnetia.roamreaderunifiedapi.magstripereaders;

import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;

/**
 * Manager of the G2x audio jack swiper. Singleton; the only instance is created on the first
 * getInstance call.
 */
public final class G2xDeviceManager extends SwiperReaderManager {
    private static DeviceManager instance;

    private G2xDeviceManager() {
    }

    public static DeviceManager getInstance() {
        if (instance == null) {
            instance = new G2xDeviceManager();
        }
        return instance;
    }

    @Override
    public DeviceType getType() {
        return DeviceType.G2x;
    }
}
