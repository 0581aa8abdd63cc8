package com.elvevo.core;

import android.content.Context;

import java.lang.reflect.Constructor;

/**
 * Creates device plugin instances through the constructor found by the plugin manager.
 */
public class AndroidPluginConnector {

    public static Object getPluginInstanceWithContext(Constructor constructor, Context context) throws Exception {
        return constructor.newInstance(context);
    }

    public static Object getPluginInstance(Constructor constructor) throws Exception {
        return constructor.newInstance();
    }
}
