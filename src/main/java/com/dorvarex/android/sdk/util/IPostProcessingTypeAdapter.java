package com.dorvarex.android.sdk.util;

import java.util.HashMap;

/**
 * Implemented by classes that want to finish their own set-up after Gson has read them through
 * PostProcessingTypeAdapterFactory.
 */
public interface IPostProcessingTypeAdapter {

    /**
     * Called after every field has been read.
     */
    void postProcessDeserialization();

    /**
     * Called with the JSON properties that match no field (name to value), when there are any,
     * before postProcessDeserialization.
     */
    void acceptUnknownProperties(HashMap additionalValues);
}
