package com.dorvarex.android.sdk.endpoints.worldnet;

import android.text.TextUtils;

import com.dorvarex.android.sdk.MeaningfulError;
import com.elvevo.core.common.enums.CoreDeviceError;
import com.elvevo.core.common.enums.CoreError;

/**
 * An error reported by the core terminal. The core code stays in src; message and detail are the
 * texts from the string resources for that code.
 */
public class WorldnetError extends MeaningfulError {

    public WorldnetError(CoreError error) {
        this(WorldnetUtilities.translateSDKManagerMessageToFriendlyMessage(error));
    }

    /**
     * @param serverMessage the core's own text for this error; when present it replaces the
     *                      generic detail
     */
    public WorldnetError(CoreError error, String serverMessage) {
        this(error);
        if (!TextUtils.isEmpty(serverMessage)) {
            detail = serverMessage;
        }
    }

    public WorldnetError(CoreDeviceError error) {
        this(WorldnetUtilities.translateSDKManagerMessageToFriendlyMessage(error));
    }

    private WorldnetError(MeaningfulError translated) {
        super();
        src = translated.src;
        message = translated.message;
        detail = translated.detail;
    }
}
