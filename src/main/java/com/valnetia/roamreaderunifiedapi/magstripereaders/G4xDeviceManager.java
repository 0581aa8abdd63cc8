package com.valnetia.roamreaderunifiedapi.magstripereaders;

import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;

/**
 * Manager of the G4x audio jack swiper. Singleton; the only instance is created on the first
 * getInstance call.
 */
public final class G4xDeviceManager extends SwiperReaderManager {
    private static DeviceManager instance;

    private G4xDeviceManager() {
    }

    public static DeviceManager getInstance() {
        if (instance == null) {
            instance = new G4xDeviceManager();
        }
        return instance;
    }

    @Override
    public DeviceType getType() {
        return DeviceType.G4x;
    }
}
