package com.elvevo.core.admin;

import android.os.Build;

import com.elvevo.core.admin.rest.PlatformInterface;

/**
 * Implementation of PlatformInterface. Used to provide platform data to the rest
 * api, while abstracting out other than normal Java libraries.
 */
public class PlatformImpl implements PlatformInterface{

    /**
     * Get name of OS from the Android build info
     * @return OS name
     */
    @Override
    public String getOSName() {
        // On release builds CODENAME is "REL".
        return "Android " + Build.VERSION.CODENAME;
    }

    /**
     * Get OS version from the Android build info
     * @return OS version
     */
    @Override
    public String getOSVersion() {
        return "Android API v" + Build.VERSION.SDK_INT;
    }

    /**
     * Get your OS architecture from the Android build info
     * @return OS Arch
     */
    @Override
    public String getOSArch() {
        return Build.CPU_ABI;
    }

    /**
     * Reports the Java version as the OS language
     * @return Java version
     */
    @Override
    public String getOSLanguage() {
        return System.getProperty("java.version");
    }

    /**
     * Returns the user agent, based on the service used
     * @return the user agent, based on the service used
     */
    @Override
    public String getUserAgent(){
        //Attempt to get system data
        final StringBuilder userAgent = new StringBuilder();
        // For example, "Android REL; Android API v28; arm64-v8a".
        userAgent.append(getOSName()).append("; ").append(getOSVersion());
        userAgent.append("; ").append(getOSArch());

        //Set user agent to string
        return userAgent.toString();
    }
}
